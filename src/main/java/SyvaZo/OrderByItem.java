/*
 * Pairs an ORDER BY expression with its sort direction.
 */
package SyvaZo;

/**
 * An expression of ORDER BY with its direction.
 */
public class OrderByItem {

	private final Expression expression;
	private final SortDirection direction;

	public OrderByItem(Expression expression, SortDirection direction) {
		this.expression = expression;
		this.direction = direction;
	}

	public Expression getExpression() {
		return expression;
	}

	/**
	 * The name of the ordered column (or function), null for other expressions.
	 */
	public String getColumnName() {
		// Delegates to the expression's getName, so for a NamedExpression the result is its name
		// rather than its alias.
		return expression.getName();
	}

	public SortDirection getDirection() {
		return direction;
	}
}
