package SyvaZo;

/**
 * UPDATE table SET column = value, ... WHERE ..., or UPDATE table (columns) SELECT ....
 */
public class UpdateStatement extends ModifyStatement {

	protected NodeList<Expression> values = new NodeList<>();

	public UpdateStatement(SqlContext context) {
		super(context);
	}

	/**
	 * The values SET assigns, one for each column.
	 */
	public NodeList<Expression> getValues() {
		return values;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		super.accept(visitor);
		for (Expression value : values) {
			value.accept(visitor);
		}
	}

	@Override
	protected void copyFrom(Statement statement) {
		super.copyFrom(statement);
		values = new NodeList<>(((UpdateStatement) statement).values);
	}
}
