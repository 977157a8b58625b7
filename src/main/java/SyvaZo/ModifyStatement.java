/*
 * Adds an optional source select to a statement. The visitor walk and copyFrom both carry this
 * select along with the base statement's parts.
 */
package SyvaZo;

/**
 * A statement that changes the rows of its table; with a select, the rows (and for DELETE the
 * keys) come from that query.
 */
public abstract class ModifyStatement extends Statement {

	protected SelectStatement select;

	protected ModifyStatement(SqlContext context) {
		super(context);
	}

	public SelectStatement getSelect() {
		return select;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		super.accept(visitor);
		// The base parts are visited first and the select last; when there is no select, only the
		// base parts are visited.
		if (select != null) {
			visitor.visit(select);
		}
	}

	@Override
	protected void copyFrom(Statement statement) {
		super.copyFrom(statement);
		// The reference is assigned, so both statements hold the same select object. The cast
		// throws unless statement is a ModifyStatement.
		select = ((ModifyStatement) statement).select;
	}
}
