/*
 * A named function call node holding its argument list.
 */
package SyvaZo;

/**
 * A call of a function by name; COUNT(*) has a ColumnWildcard as its argument.
 */
public class FunctionCall extends NamedExpression {

	private final ExpressionList arguments;

	public FunctionCall(String name, ExpressionList arguments) {
		// A null alias means the call has no AS name.
		this(name, null, arguments);
	}

	public FunctionCall(String name, String alias, ExpressionList arguments) {
		super(name, alias);
		this.arguments = arguments;
	}

	public ExpressionList getArguments() {
		return arguments;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		// Visits the nested queries of each argument in order, so the argument list must not be
		// null.
		for (Expression argument : arguments) {
			argument.accept(visitor);
		}
	}
}
