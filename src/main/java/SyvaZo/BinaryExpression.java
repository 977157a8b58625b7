/*
 * Arithmetic node of the expression tree; a visitor pass walks the left operand and then the
 * right.
 */
package SyvaZo;

/**
 * Arithmetic on two operands.
 */
public class BinaryExpression extends Expression {

	final BinaryOperator operator;
	final Expression left;
	final Expression right;

	public BinaryExpression(BinaryOperator operator, Expression left, Expression right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		left.accept(visitor);
		right.accept(visitor);
	}
}
