package SyvaZo;

/**
 * A node of the SQL text with its token type.
 */
class TokenNode
{
	static final int DEFAULT_TYPE = 0;

	private final int type;

	TokenNode(int type)
	{
		this.type = type;
	}
}
