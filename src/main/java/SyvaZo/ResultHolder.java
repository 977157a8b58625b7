package SyvaZo;

/**
 * Holds the result code and error for a source.
 *
 */
class ResultHolder
{
	/**
	 * code starts at 0 and error stays null until set.
	 */
	private ParsedQuery source;

	private int code;

	private Exception error;

	public ResultHolder(ParsedQuery source)
	{
		this.source = source;
		this.code = 0;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public void setError(Exception error)
	{
		this.error = error;
	}

	public int getCode()
	{
		return code;
	}

	public Exception getError()
	{
		return error;
	}
}
