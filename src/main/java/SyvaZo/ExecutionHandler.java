/*
 * Answers a query without any data source. prepare admits only a SELECT from one table, not a
 * join, whose name starts with #DUMMY in any case, and whose selected columns are all
 * ValueExpressions. execute then turns those parameters into one result row. Call prepare first:
 * execute casts every column to ValueExpression and relies on that check.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the queries the library answers itself: a SELECT of parameter values FROM a #DUMMY table
 * gives one row of those values, each column named as its parameter.
 */
public class ExecutionHandler
{
	static final String dummyTable = "#DUMMY";
	/**
	 * The mode for which execute returns the columns but no row.
	 */
	static final int schemaOnlyMode = 2;

	public PreparedQuery prepare(QueryRequest request) throws ProcessingException
	{
		Statement statement = request.getInput().getStatement();
		TableReference table = statement.getTable();
		// Upper-casing makes the prefix test ignore case, so #dummy and #Dummy_1 both pass, while
		// a table with a join is refused.
		boolean dummy = table != null && table.isPlainTable() && !table.isJoin()
				&& table.getName().toUpperCase().startsWith(dummyTable);
		if (!(statement instanceof SelectStatement) || !dummy)
			throw new ProcessingException("ExecutionHandler", "Only a SELECT FROM a " + dummyTable + " table runs here: " + request.getInput().getQueryText());
		for (Expression column : statement.getColumns())
			if (!(column instanceof ValueExpression))
				throw new ProcessingException("ExecutionHandler", "Only parameter values are selected FROM a " + dummyTable + " table: " + column);
		return new PreparedQuery(request);
	}

	public ResultCursor execute(PreparedQuery query, int mode)
	{
		Statement statement = query.getRequest().getInput().getStatement();
		List<Expression> items = statement.getColumns();
		ColumnInfo[] columns = new ColumnInfo[items.size()];
		Object[] values = new Object[items.size()];
		for (int loop = 0; loop < columns.length; loop++)
		{
			ParameterValue parameter = ((ValueExpression) items.get(loop)).getParameter();
			values[loop] = parameter.getValue();
			// Each column takes its parameter's name and a type derived from the value. For
			// example, a Long value gives double and a null value gives string.
			columns[loop] = new ColumnInfo(parameter.getName(), typeName(values[loop]), null, 0, 0);
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		// In schema-only mode the cursor keeps the full column list and an empty row list.
		if (mode != schemaOnlyMode)
			rows.add(values);
		return new ResultCursor(columns, rows);
	}

	/**
	 * The schema files' name of the type of value; string for text and null.
	 */
	private static String typeName(Object value)
	{
		if (value instanceof Integer)
			return "int";
		if (value instanceof Number)
			return "double";
		if (value instanceof Boolean)
			return "boolean";
		return "string";
	}
}
