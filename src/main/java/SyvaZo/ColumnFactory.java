/*
 * Makes result columns that copy only the type of a base column and take everything else from the
 * arguments.
 */
package SyvaZo;

/**
 * Makes the columns of a query's result.
 */
final class ColumnFactory
{
	private ColumnFactory()
	{
	}

	/**
	 * A column of base's type under another name, with that length and scale. table is the result's
	 * table and baseTable the one its values come from; the column keeps table.
	 */
	static ColumnInfo create(String name, String table, String baseTable, int length, int scale, ColumnInfo base)
	{
		return new ColumnInfo(name, base.type, table, length, scale);
	}
}
