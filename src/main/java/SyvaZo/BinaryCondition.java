/*
 * Logical node of the condition tree; both sides and the operator go to OperatorCondition.
 */
package SyvaZo;

/**
 * Two conditions joined by AND or OR.
 */
public class BinaryCondition extends OperatorCondition<LogicalOperator> {

	public BinaryCondition(Expression left, LogicalOperator operator, Expression right) {
		super(left, operator, right);
	}
}
