/*
 * Comparison node of the condition tree; both sides and the operator go to OperatorCondition.
 */
package SyvaZo;

/**
 * left operator right; for IN the right side is a SubqueryExpression or a ValueList.
 */
public class Comparison extends OperatorCondition<ComparisonOperator> {

	public Comparison(Expression left, ComparisonOperator operator, Expression right) {
		super(left, operator, right);
	}
}
