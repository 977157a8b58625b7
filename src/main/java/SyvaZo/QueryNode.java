/*
 * Adds LIMIT and OFFSET expressions to a statement and reads them as ints only when they are
 * constants.
 */
package SyvaZo;

/**
 * A statement that returns rows, with its LIMIT and OFFSET.
 */
public abstract class QueryNode extends Statement {

	protected Expression limit;
	protected Expression offset;

	protected QueryNode(SqlContext context) {
		super(context);
	}

	/**
	 * The LIMIT as a number, -1 when there is none or it is not a constant.
	 */
	public int getLimit() {
		// LIMIT 10 gives 10, and a parameter or other non-constant gives -1.
		return toInt(limit);
	}

	public int getOffset() {
		return toInt(offset);
	}

	public void setLimit(Expression limit) {
		this.limit = limit;
	}

	public void setOffset(Expression offset) {
		this.offset = offset;
	}

	private static int toInt(Expression e) {
		// A missing or non-constant expression gives -1, and -1 is also the fallback passed to
		// asInt.
		return e == null || e.getConstantValue() == null ? -1 : e.getConstantValue().asInt(-1);
	}

	@Override
	protected void copyFrom(Statement statement) {
		super.copyFrom(statement);
		// The cast fails unless statement is a QueryNode. The same expression objects are then
		// shared by both statements.
		limit = ((QueryNode) statement).limit;
		offset = ((QueryNode) statement).offset;
	}
}
