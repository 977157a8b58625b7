/*
 * A DELETE statement, with everything it holds coming from ModifyStatement.
 */
package SyvaZo;

public class DeleteStatement extends ModifyStatement {

	public DeleteStatement(SqlContext context) {
		super(context);
	}
}
