/*
 * A binary condition whose operator type is chosen by the subclass. The two operands and the
 * operator are stored unchanged.
 */
package SyvaZo;

/**
 * A condition of two operands joined by an operator.
 */
public abstract class OperatorCondition<O> extends Condition {

	private final Expression left;
	private final O operator;
	private final Expression right;

	protected OperatorCondition(Expression left, O operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public O getOperator() {
		return operator;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		// The left operand is visited before the right; the operator itself is not visited.
		left.accept(visitor);
		right.accept(visitor);
	}
}
