/*
 * Column node of the query tree: a name and optional alias kept by NamedExpression, plus an
 * optional table reference; the shorter constructors pass null for whichever of table and alias
 * they omit.
 */
package SyvaZo;

/**
 * A column, optionally qualified by the table (its alias or name) it belongs to.
 */
public class ColumnReference extends NamedExpression {

	private final TableReference table;

	public ColumnReference(String name) {
		this(null, name, null);
	}

	public ColumnReference(String name, String alias) {
		this(null, name, alias);
	}

	public ColumnReference(TableReference table, String name) {
		this(table, name, null);
	}

	public ColumnReference(TableReference table, String name, String alias) {
		super(name, alias);
		this.table = table;
	}

	public TableReference getTable() {
		return table;
	}
}
