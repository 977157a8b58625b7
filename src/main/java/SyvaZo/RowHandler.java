package SyvaZo;

/**
 * Emits metadata rows (schemas, views or columns) for a request into the request's RecordBag.
 */
public interface RowHandler {
	void populateMetadata(ApiConnection connection, ParsedQuery inputSource, RequestContext context) throws ProcessingException;
}
