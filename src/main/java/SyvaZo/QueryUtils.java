/*
 * Lists, as formatted column text, the columns that a modifying statement sets to a NULL literal,
 * for a template to use.
 */
package SyvaZo;

import java.util.List;

/**
 * What a template reads of a statement beside its clauses.
 */
public class QueryUtils
{
	/**
	 * The columns a statement sets to NULL, as a column list: those UPDATE's SET gives NULL, or
	 * those to which the select of an INSERT, UPDATE or UPSERT gives NULL. "" for none.
	 */
	public String getNullUpdates(Statement statement)
	{
		NodeList<Expression> nullColumns = new NodeList<Expression>();
		if (statement instanceof ModifyStatement && !(statement instanceof DeleteStatement))
		{
			ModifyStatement modify = (ModifyStatement) statement;
			// The select's columns take precedence. An UPDATE without a select uses its SET
			// values, and anything else has no values.
			List<Expression> values = modify.getSelect() != null ? modify.getSelect().getColumns()
					: modify instanceof UpdateStatement ? ((UpdateStatement) modify).getValues() : new NodeList<Expression>();
			// Values pair with target columns by position, up to the shorter list. UPDATE t SET a
			// = NULL, b = 1 yields a, and NULL passed in a parameter is not a constant.
			for (int loop = 0; loop < Math.min(values.size(), modify.getColumns().size()); loop++)
			{
				Token value = values.get(loop).getConstantValue();
				if (value != null && value.getType() == ValueType.NULL)
					nullColumns.add(modify.getColumns().get(loop));
			}
		}
		return SqlFormatter.getDefault().formatColumns(nullColumns);
	}
}
