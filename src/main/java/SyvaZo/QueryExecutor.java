/*
 * Prepares a query once, then executes it for a context, with a mode choosing what to read.
 */
package SyvaZo;

/**
 * Prepares and runs queries. Mode 2 reads only the result's columns, 0 its rows too.
 */
public interface QueryExecutor
{
	PreparedQuery prepare(QueryRequest request) throws ProcessingException;

	ResultCursor execute(PreparedQuery query, ExecutionContext context, int mode) throws ProcessingException;
}
