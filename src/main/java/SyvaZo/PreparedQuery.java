/*
 * Wraps one QueryRequest and returns it unchanged from getRequest.
 */
package SyvaZo;

/**
 * A request an executor has checked and can run.
 */
public class PreparedQuery
{
	private QueryRequest request;

	public PreparedQuery(QueryRequest request)
	{
		this.request = request;
	}

	public QueryRequest getRequest()
	{
		return request;
	}
}
