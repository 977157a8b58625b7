/*
 * A column reference whose name is the literal *.
 */
package SyvaZo;

/**
 * The * of a select list or of COUNT(*), optionally qualified by a table.
 */
public class ColumnWildcard extends ColumnReference {

	public ColumnWildcard(TableReference table) {
		super(table, "*");
	}
}
