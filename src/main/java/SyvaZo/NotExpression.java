/*
 * Negates one condition. Visiting passes the visitor on to the operand only.
 */
package SyvaZo;

/**
 * NOT condition.
 */
public class NotExpression extends Condition {

	private final Condition operand;

	public NotExpression(Condition operand) {
		this.operand = operand;
	}

	public Condition getOperand() {
		return operand;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		operand.accept(visitor);
	}
}
