/*
 * Fills a request's RecordBag with metadata rows. collect builds that request from plain names and
 * returns the rows.
 */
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
		// The handler reads these keys through RecordBag.getObject.
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CatalogName", catalog);
		request.put("SchemaName", schema);
		request.put("TableName", table);
		request.put("connection", connection);
		RecordBag bag = new RecordBag(request);
		// No parsed query is passed, so the handler works from the bag's restrictions alone.
		populateMetadata(connection, null, new RequestContext(bag));
		return bag.getRows();
	}
}
