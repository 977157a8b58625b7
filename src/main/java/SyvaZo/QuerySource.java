/*
 * Bundles the connection, the execution context and the cursor options that a table-valued
 * function reads, fixed at construction.
 */
package SyvaZo;

/**
 * What a table-valued function reads from: the connection, the query's context and the options of
 * its cursors.
 */
public class QuerySource
{
	private DataConnection connection;
	private ExecutionContext context;
	private CursorOptions options;

	public QuerySource(DataConnection connection, ExecutionContext context, CursorOptions options)
	{
		this.connection = connection;
		this.context = context;
		this.options = options;
	}

	public DataConnection getConnection()
	{
		return connection;
	}

	public ExecutionContext getContext()
	{
		return context;
	}

	public CursorOptions getOptions()
	{
		return options;
	}
}
