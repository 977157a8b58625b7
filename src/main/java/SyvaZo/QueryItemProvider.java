/*
 * Exposes parts of a parsed statement, such as its columns, table, criteria, ordering and paging,
 * as named string items to look up by key. getItems resolves a name through resolveItem and wraps
 * the text in a one-element Vector, and it rewraps any failure as a ProcessingException. Keys
 * match without regard to case. A key with no branch, or one that does not apply to the statement
 * kind, gives an empty string.
 */
package SyvaZo;

import java.util.Vector;

public class QueryItemProvider implements ItemProvider{

	private static String queryKey = "Query";
	private static String selectColumnsKey = "SelectColumns";
	private static String tableKey = "Table";
	private static String isJoinKey = "Isjoin";
	private static String joinTableKey = "Jointable";
	private static String criteriaKey = "Criteria";
	private static String resolvedCriteriaKey = "ResolvedCriteria";
	private static String orderByKey = "Orderby";
	private static String groupByKey = "Groupby";
	private static String limitKey = "Limit";
	private static String offsetKey = "Offset";
	private static String insertSelectKey = "Insertselect";
	private static String updateSelectKey = "Updateselect";
	private static String upsertSelectKey="Upsertselect";
	private static String deleteSelectKey="Deleteselect";
	private static String bulkOperationColumnsKey = "Bulkoperationcolumns";
	private static String tempTableColumnsKey = "Temptablecolumns";
	private static String nullUpdatesKey = "Nullupdates";
	private static String isSchemaOnlyKey = "Isschemaonly";

	private int mode; //mode 2 is schemaOnlyMode
	private ParsedQuery query;
	private ExecutionContext context;


	public QueryItemProvider(ParsedQuery query, ExecutionContext context, int mode) {
		this.query = query;
		this.context = context;
		this.mode = mode;
	}

	@Override
	public Vector getItems(String item) throws ProcessingException {
		try
		{
			String value = resolveItem(item);
			if (null == value)
			{
				// A null result is passed on as null, not as an empty Vector.
				return null;
			}
			Vector v = new Vector();
			v.add(value);
			return v;
		}
		catch (Exception ex)
		{
			throw( new ProcessingException("ADOQueryItem", StringHelper.describe(ex), ex));
		}
	}

	@Override
	public String getDefaultValue(String key, String value) throws ProcessingException {
		// Every key defaults to the empty string, whatever value is passed.
		return "";
	}

	@Override
	public String[] getItemNames() {
		return new String[] { queryKey, selectColumnsKey, tableKey, isJoinKey, joinTableKey, criteriaKey, orderByKey, groupByKey, limitKey, offsetKey, insertSelectKey, updateSelectKey, upsertSelectKey, deleteSelectKey, bulkOperationColumnsKey, tempTableColumnsKey, nullUpdatesKey, isSchemaOnlyKey };
	}

	@Override
	public String getNameSuffix() {
		return "_query";
	}

	private String resolveItem(String item) throws Exception
	{
		// qb formats most items with the default options, while queryBuilder is a copy with
		// resolve-parameters switched on and is used only for ResolvedCriteria, so Criteria and
		// ResolvedCriteria differ only in that option.
		SqlFormatter qb = SqlFormatter.getDefault();
		SqlFormatter queryBuilder = qb.copy();
		FormatOptions sqlOptions = queryBuilder.getOptions();
		sqlOptions.setResolveParameters(true);
		queryBuilder.setOptions(sqlOptions);
		Statement root = query.getStatement();
		// With no statement root, every key falls through to the empty string.
		if (root != null)
		{
			if (StringHelper.equalsIgnoreCase(queryKey, item))
			{
				if (query != null)
				{
					return query.getQueryText();
				}
			}
			else if (StringHelper.equalsIgnoreCase(selectColumnsKey, item))
			{
				return qb.formatColumns(root.getColumns());
			}
			else if (StringHelper.equalsIgnoreCase(tableKey, item))
			{
				return qb.formatTable(root.getTable());
			}
			else if (StringHelper.equalsIgnoreCase(isJoinKey, item))
			{
				// IsJoin and IsSchemaOnly return the strings True or False, not booleans.
				return root.getTable().isJoin() ? "True" : "False";
			}
			else if (StringHelper.equalsIgnoreCase(joinTableKey, item))
			{
				TableReference js = root.getTable();
				// JoinTable needs both the join flag and a join object; otherwise it falls through
				// to the empty string.
				if (js.isJoin() && js.getJoin() != null)
				{
					return qb.formatTable(js.getJoin().getTable());
				}
			}
			else if (StringHelper.equalsIgnoreCase(criteriaKey, item))
			{
				return qb.formatCriteria(root.getWhere());
			}
			else if (StringHelper.equalsIgnoreCase(resolvedCriteriaKey, item))
			{
				return queryBuilder.formatCriteria(root.getWhere());
			}
			else if (StringHelper.equalsIgnoreCase(orderByKey, item))
			{
				// OrderBy and GroupBy apply only to SELECT statements, and Limit and Offset only
				// to QueryNode roots; other roots give an empty string.
				if (root instanceof SelectStatement)
					return qb.formatOrderBy(((SelectStatement) root).getOrderBy());
			}
			else if (StringHelper.equalsIgnoreCase(groupByKey, item))
			{
				if (root instanceof SelectStatement)
					return qb.formatGroupBy(((SelectStatement) root).getGroupBy());
			}
			else if (StringHelper.equalsIgnoreCase(limitKey, item))
			{
				if (root instanceof QueryNode)
					return qb.formatLimit(((QueryNode) root).getLimit());
			}
			else if (StringHelper.equalsIgnoreCase(offsetKey, item))
			{
				if (root instanceof QueryNode)
					return qb.formatLimit(((QueryNode) root).getOffset());
			}
			else if (StringHelper.equalsIgnoreCase(insertSelectKey, item))
			{
				// Each of the four select keys returns the whole formatted statement, and only
				// when the root is that statement kind and has a nested select; for example, an
				// INSERT with a select answers InsertSelect but gives an empty string for
				// UpdateSelect.
				if (root instanceof InsertStatement)
					if (((InsertStatement) root).getSelect() != null)
						return qb.formatStatement(root);
			}
			else if (StringHelper.equalsIgnoreCase(updateSelectKey, item))
			{
				if (root instanceof UpdateStatement)
					if (((UpdateStatement) root).getSelect() != null)
						return qb.formatStatement(root);
			}
			else if (StringHelper.equalsIgnoreCase(upsertSelectKey, item))
			{
				if (root instanceof UpsertStatement)
					if (((UpsertStatement) root).getSelect() != null)
						return qb.formatStatement(root);
			}
			else if (StringHelper.equalsIgnoreCase(deleteSelectKey, item))
			{
				if (root instanceof DeleteStatement)
					if (((DeleteStatement) root).getSelect() != null)
						return qb.formatStatement(root);
			}
			else if (StringHelper.equalsIgnoreCase(bulkOperationColumnsKey, item))
			{
				// BulkOperationColumns gives the outer statement's columns for an insert, update
				// or upsert with a select, but the nested select's columns for a delete.
				if (root instanceof InsertStatement && ((InsertStatement) root).getSelect() != null)
					return qb.formatColumns(root.getColumns());
				else if (root instanceof UpdateStatement && ((UpdateStatement) root).getSelect() != null)
					return qb.formatColumns(root.getColumns());
				else if (root instanceof UpsertStatement && ((UpsertStatement) root).getSelect() != null)
					return qb.formatColumns(root.getColumns());
				else if (root instanceof DeleteStatement && ((DeleteStatement) root).getSelect() != null)
					return qb.formatColumns(((DeleteStatement) root).getSelect().getColumns());
			}
			else if (StringHelper.equalsIgnoreCase(tempTableColumnsKey, item))
			{
				// TempTableColumns always takes the nested select's columns, for any of the four
				// statement kinds that has one.
				if (root instanceof InsertStatement && ((InsertStatement) root).getSelect() != null)
					return qb.formatColumns(((InsertStatement) root).getSelect().getColumns());
				else if (root instanceof DeleteStatement && ((DeleteStatement) root).getSelect() != null)
					return qb.formatColumns(((DeleteStatement) root).getSelect().getColumns());
				else if (root instanceof UpdateStatement && ((UpdateStatement) root).getSelect() != null)
					return qb.formatColumns(((UpdateStatement) root).getSelect().getColumns());
				else if (root instanceof UpsertStatement && ((UpsertStatement) root).getSelect() != null)
					return qb.formatColumns(((UpsertStatement) root).getSelect().getColumns());
			}
			else if (StringHelper.equalsIgnoreCase(nullUpdatesKey, item))
			{
				return new QueryUtils().getNullUpdates(root);
			}
			else if (StringHelper.equalsIgnoreCase(isSchemaOnlyKey, item))
			{
				// Compares the stored mode with ExecutionHandler.schemaOnlyMode, the same constant
				// CrossApplyTable passes for its schema-only run.
				return mode == ExecutionHandler.schemaOnlyMode ? "True" : "False";
			}
		}
		// Reached for unknown keys, a missing root, and branches whose conditions fail.
		return "";
	}
}
