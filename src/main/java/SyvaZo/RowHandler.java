package SyvaZo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Emits metadata rows (schemas, views or columns) for a request into the request's RecordBag.
 */
public interface RowHandler {
	void populateMetadata(ApiConnection connection, ParsedQuery inputSource, RequestContext context) throws ProcessingException;

	/**
	 * The rows emitted for a request naming catalog, schema and table (null names none).
	 */
	default ArrayList<HashMap<String, Object>> collect(ApiConnection connection, String catalog, String schema, String table) throws ProcessingException {
		RecordBag bag = new RecordBag();
		bag.setString("CatalogName", catalog);
		bag.setString("SchemaName", schema);
		bag.setString("TableName", table);
		bag.setObject("connection", connection);
		populateMetadata(connection, null, new RequestContext(bag));
		return bag.getRows();
	}
}
