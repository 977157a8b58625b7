/*
 * Base for parsed statements: it holds the table chain, condition and column list that subclasses
 * share, and walks them for a SqlVisitor. accept goes through the FROM chain, then the condition,
 * then each column. It hands over only the queries nested directly, so a visitor that wants deeper
 * levels calls accept again on what it receives. clone gives a copy with its own column list but
 * the same table and condition objects.
 */
package SyvaZo;

/**
 * A parsed SQL statement: its table, its condition and its columns (the select list, or the
 * columns an INSERT, UPDATE or UPSERT writes).
 */
public abstract class Statement implements Cloneable {

	protected SqlContext context;
	protected TableReference table;
	protected Condition where;
	/**
	 * Starts empty, so a statement with no columns walks none in accept instead of failing.
	 */
	protected NodeList<Expression> columns = new NodeList<>();

	protected Statement(SqlContext context) {
		this.context = context;
	}

	public TableReference getTable() {
		return table;
	}

	public void setTable(TableReference table) {
		this.table = table;
	}

	public Condition getWhere() {
		return where;
	}

	public void setWhere(Condition where) {
		this.where = where;
	}

	public NodeList<Expression> getColumns() {
		return columns;
	}

	public void setColumns(NodeList<Expression> columns) {
		this.columns = columns;
	}

	/**
	 * Hands each query nested in this statement to the visitor; the visitor goes deeper itself.
	 */
	public void accept(SqlVisitor visitor) throws Exception {
		acceptTable(table, visitor);
		acceptExpression(where, visitor);
		for (Expression column : columns) {
			column.accept(visitor);
		}
	}

	protected static void acceptExpression(Expression expression, SqlVisitor visitor) throws Exception {
		if (expression != null) {
			expression.accept(visitor);
		}
	}

	protected static void acceptTable(TableReference table, SqlVisitor visitor) throws Exception {
		// Follows the join chain in a loop: t moves to the joined table until a reference has no
		// join, so a JOIN b JOIN c visits a, b, c in that order.
		for (TableReference t = table; t != null; t = t.isJoin() ? t.getJoin().getTable() : null) {
			if (t.hasSubquery()) {
				visitor.visit(t.getSubquery());
			}
			// Recursion covers items in parentheses, whose own chains can hold further subqueries.
			acceptTable(t.getNested(), visitor);
			if (t.isJoin()) {
				acceptExpression(t.getJoin().getCondition(), visitor);
			}
		}
	}

	/**
	 * A copy of the same class whose lists can be changed without changing this statement.
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone cannot throw here because the class implements Cloneable; the catch
			// exists only for the checked signature.
			Statement copy = (Statement) super.clone();
			copy.copyFrom(this);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void copyFrom(Statement statement) {
		context = statement.context;
		// table and where are shared with the source, not copied.
		table = statement.table;
		where = statement.where;
		columns = new NodeList<>(statement.columns);
	}

	@Override
	public String toString() {
		return SqlFormatter.getDefault().formatStatement(this);
	}
}
