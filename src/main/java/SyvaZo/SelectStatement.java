/*
 * Models a SELECT as its first FROM item, held in the inherited table field, plus a separate list
 * of the remaining items, with each other clause in its own field. getTables and setTables
 * translate between that split and a flat FROM list. accept visits what the base class visits,
 * then each further FROM item, then HAVING.
 */
package SyvaZo;

/**
 * SELECT [DISTINCT] columns FROM tables WHERE ... GROUP BY ... HAVING ... ORDER BY ... LIMIT ...
 * OFFSET .... The first FROM item is the statement's table; the joins are the items after it.
 */
public class SelectStatement extends QueryNode {

	protected boolean distinct;
	protected NodeList<TableReference> joins = new NodeList<>();
	protected Condition having;
	protected NodeList<Expression> groupBy = new NodeList<>();
	protected String groupByOption;
	protected NodeList<OrderByItem> orderBy = new NodeList<>();

	public SelectStatement(SqlContext context) {
		super(context);
	}

	/**
	 * A new list of the FROM items; setTables writes a changed list back.
	 */
	public NodeList<TableReference> getTables() {
		// The list is built fresh on each call, so adding to or removing from it leaves the
		// statement unchanged until it is passed to setTables.
		NodeList<TableReference> tables = new NodeList<>();
		if (table != null) {
			tables.add(table);
		}
		tables.addAll(joins);
		return tables;
	}

	public void setTables(NodeList<TableReference> tables) {
		table = tables.isEmpty() ? null : tables.get(0);
		// Math.min keeps subList in range for an empty list, giving subList(0, 0) instead of
		// subList(1, 0); for [a, b, c], table becomes a and joins becomes [b, c].
		joins = new NodeList<>(tables.subList(Math.min(1, tables.size()), tables.size()));
	}

	public void setJoins(NodeList<TableReference> joins) {
		this.joins = joins;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setSelectList(NodeList<Expression> columns, boolean distinct) {
		this.columns = columns;
		this.distinct = distinct;
	}

	public Condition getHaving() {
		return having;
	}

	public void setHaving(Condition having) {
		this.having = having;
	}

	public NodeList<Expression> getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(NodeList<Expression> groupBy) {
		this.groupBy = groupBy;
	}

	/**
	 * option is written after the GROUP BY list, as in WITH ROLLUP.
	 */
	public void setGroupBy(NodeList<Expression> groupBy, String option) {
		this.groupBy = groupBy;
		this.groupByOption = option;
	}

	public String getGroupByOption() {
		return groupByOption;
	}

	public NodeList<OrderByItem> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(NodeList<OrderByItem> orderBy) {
		this.orderBy = orderBy;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		super.accept(visitor);
		for (TableReference join : joins) {
			acceptTable(join, visitor);
		}
		acceptExpression(having, visitor);
	}

	@Override
	protected void copyFrom(Statement statement) {
		super.copyFrom(statement);
		// Throws ClassCastException unless statement is a SelectStatement; the lists go into new
		// NodeLists so later adds on either statement stay apart, while their elements and having
		// are shared.
		SelectStatement select = (SelectStatement) statement;
		distinct = select.distinct;
		joins = new NodeList<>(select.joins);
		having = select.having;
		groupBy = new NodeList<>(select.groupBy);
		groupByOption = select.groupByOption;
		orderBy = new NodeList<>(select.orderBy);
	}

	/**
	 * The name the columns of its table are qualified by: the table's alias, or its name.
	 */
	public String getAlias() {
		// For a table t with alias x this gives "x"; without an alias it gives "t"; with no FROM
		// item it gives null.
		return table == null ? null : table.hasAlias() ? table.getAlias() : table.getName();
	}
}
