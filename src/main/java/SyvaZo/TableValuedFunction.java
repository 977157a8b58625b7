/*
 * Base for functions in FROM that produce a table. The arguments are held as this object's own
 * items. getColumns and getRows both call initialize first, so a subclass's initialize runs again
 * on every call. Rows come from a cursor, with createValue building each column value.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.List;

/**
 * A function in FROM that gives a table, with its arguments as its items. A subclass reads its
 * arguments in initialize, gives its columns in readColumns and its rows through openCursor, each
 * value made by createValue.
 */
public abstract class TableValuedFunction extends ExpressionItem
{
	private String name;

	public TableValuedFunction(String name, ExpressionItem arguments)
	{
		this.name = name;
		// Copies the argument items into this list, so get and size see the arguments.
		addAll(arguments);
	}

	protected abstract void initialize(QuerySource source) throws Exception;

	protected abstract ColumnInfo[] readColumns() throws Exception;

	protected abstract ResultCursor openCursor(CursorOptions options) throws Exception;

	protected abstract ValueItem createValue(ResultCursor reader, int column) throws Exception;

	/**
	 * The function's columns, once it has read its arguments from source.
	 */
	public ColumnInfo[] getColumns(QuerySource source) throws Exception
	{
		initialize(source);
		return readColumns();
	}

	/**
	 * Every row the function gives for source.
	 */
	public List<ItemRow> getRows(QuerySource source) throws Exception
	{
		initialize(source);
		List<ItemRow> rows = new ArrayList<ItemRow>();
		// All rows are read into memory before the method returns.
		ResultCursor reader = openCursor(source.getOptions());
		try
		{
			while (reader.next())
				rows.add(getRow(reader));
		}
		finally
		{
			// The cursor is closed even when next or createValue throws.
			reader.close();
		}
		return rows;
	}

	/**
	 * The current row of reader; with no reader, the values of the function's arguments.
	 */
	public ItemRow getRow(ResultCursor reader) throws Exception
	{
		if (reader != null)
		{
			// One value per cursor column, in column order.
			ValueItem[] values = new ValueItem[reader.getColumns().length];
			for (int loop = 0; loop < values.length; loop++)
				values[loop] = createValue(reader, loop);
			return new ItemRow(values);
		}
		ValueItem[] values = new ValueItem[size()];
		for (int loop = 0; loop < values.length; loop++)
		{
			if (!get(loop).isValue())
				throw new ProcessingException(name, "The argument " + (loop + 1) + " of " + name + " is not a value.");
			values[loop] = (ValueItem) get(loop);
		}
		return new ItemRow(values);
	}
}
