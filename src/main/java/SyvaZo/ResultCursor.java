/*
 * Steps through rows held in memory, with a position that starts before the first row and stops
 * one past the last.
 */
package SyvaZo;

import java.util.List;

/**
 * The rows of an executed query, read one at a time: next moves to the first row, then on.
 */
public class ResultCursor
{
	private ColumnInfo[] columns;
	private List<Object[]> rows;
	private int position = -1;

	public ResultCursor(ColumnInfo[] columns, List<Object[]> rows)
	{
		this.columns = columns;
		this.rows = rows;
	}

	public ColumnInfo[] getColumns()
	{
		return columns;
	}

	public boolean next()
	{
		// With 2 rows, next returns true, true, then false, and position stays at 2 from then on.
		if (position < rows.size())
			position++;
		return position < rows.size();
	}

	/**
	 * The value of column in the current row; the rows hold values of their columns' SQL types.
	 */
	public Object getValue(int column, int sqlType)
	{
		// Before the first next, or after the end, the position is out of the list and get throws.
		return rows.get(position)[column];
	}

	public void close()
	{
		// Moves to the end, so later calls to next return false.
		position = rows.size();
	}
}
