/*
 * A token node set to the DEFAULT_TYPE token type, with no other state.
 */
package SyvaZo;

class DefaultSqlNode extends TokenNode
{
	// Constructors
	public DefaultSqlNode()
	{
		super(DEFAULT_TYPE);
	}
}
