/*
 * Holds the parsed query handed to QueryExecutor.prepare.
 */
package SyvaZo;

/**
 * A parsed query to run, with the most rows its caller reads (the statements the library runs
 * itself give one row).
 */
public class QueryRequest
{
	private ParsedQuery input;

	public QueryRequest(ParsedQuery input, int maxRows)
	{
		this.input = input;
	}

	public ParsedQuery getInput()
	{
		return input;
	}
}
