/*
 * Passes queries to an ExecutionHandler fixed at construction: prepare forwards the request, and
 * execute forwards the query and mode.
 */
package SyvaZo;

/**
 * Runs a connection's queries through its handler. The handler runs them on the library's side, so
 * no call goes to the connection itself.
 */
public class ConnectionQueryExecutor implements QueryExecutor
{
	private ExecutionHandler handler;

	public ConnectionQueryExecutor(DataConnection connection, ExecutionHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public PreparedQuery prepare(QueryRequest request) throws ProcessingException
	{
		return handler.prepare(request);
	}

	@Override
	public ResultCursor execute(PreparedQuery query, ExecutionContext context, int mode) throws ProcessingException
	{
		return handler.execute(query, mode);
	}
}
