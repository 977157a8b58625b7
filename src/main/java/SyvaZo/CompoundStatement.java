/*
 * A set-operation node holding two select statements and whether duplicates are kept; visiting
 * goes to the left statement and then the right.
 */
package SyvaZo;

/**
 * left UNION [ALL] right; its ORDER BY, LIMIT and OFFSET apply to the union.
 */
public class CompoundStatement extends SelectStatement {

	private SelectStatement left;
	private SelectStatement right;
	private final boolean all;

	public CompoundStatement(SqlContext context, SelectStatement left, SelectStatement right, boolean all) {
		super(context);
		this.left = left;
		this.right = right;
		this.all = all;
	}

	public SelectStatement getLeft() {
		return left;
	}

	public SelectStatement getRight() {
		return right;
	}

	public boolean isAll() {
		return all;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		visitor.visit(left);
		visitor.visit(right);
	}

	@Override
	protected void copyFrom(Statement statement) {
		super.copyFrom(statement);
		// Both sides are cloned after the superclass copy, so the copy holds its own clones;
		// statement must be a CompoundStatement or the cast throws.
		left = (SelectStatement) ((CompoundStatement) statement).left.clone();
		right = (SelectStatement) ((CompoundStatement) statement).right.clone();
	}
}
