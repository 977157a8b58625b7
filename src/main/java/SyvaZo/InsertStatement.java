/*
 * An INSERT statement, built on ModifyStatement with its parsing context.
 */
package SyvaZo;

public class InsertStatement extends ModifyStatement {

	public InsertStatement(SqlContext context) {
		super(context);
	}
}
