/*
 * Runs a table-valued iterator as a SQL query on the source's connection. initialize must run
 * first: it reads the select count, the column count and the iterator name from the parameters and
 * builds the SELECT text. prepareQuery parses that text again on each call, replaces its select
 * list with the row's column parameters and prepares it. readColumns runs the query in schema-only
 * mode to describe the columns, and openCursor runs it for data.
 */
package SyvaZo;

// Cross apply function is implemented using SQL code to call table valued Iterator function
// Iterator function must have following characteristics
//       CA_TABLEVALUE(select_item_count, ... select items ..., column_item_count, ...all column items that CA_TABLEVALUE returns..., iterator_function_name)

public class CrossApplyTable extends TableValuedFunction
{
	public static String tableValueMarker = "CA_TABLEVALUE";
	public static String errorMessage = "Cross apply function error";
	
	private String sql;
	private QueryExecutor executor;
	private ExecutionContext context;
	private int columnCount;
	private int selectCount;
    private DataConnection connection;
    private QuerySource source;

	/**
	 * The executor is bound to psource's connection; prepareQuery relies on sql, selectCount and
	 * columnCount set later by initialize.
	 */
	public CrossApplyTable(String iterator, ExpressionItem iteratorParams, QuerySource psource) throws Exception
	{
		super(iterator, iteratorParams);
		
        connection = psource.getConnection();
        source = psource;
        executor = new ConnectionQueryExecutor(connection, new ExecutionHandler());
	}

	/**
	 * Returns the parameter at paramIndex, throwing the shared error message when the index is
	 * past the end or the item is not a value.
	 */
	private ValueItem fetchParameter(int paramIndex) throws Exception
	{
		if (size() <= paramIndex)
			throw new Exception(errorMessage);

		ExpressionItem item = get(paramIndex);
		if(!item.isValue())
			throw new Exception(errorMessage);

		return (ValueItem)item;
	}
	
	private PreparedQuery prepareQuery() throws Exception
	{
		// Column items come after the select count, the select items and the column count, so
		// column k sits at k + selectCount + 2; with selectCount 2, the first column is at index
		// 4.
		ItemRow myRow = getRow(null);
		ValueItem[] outParams = new ValueItem[columnCount];
		for (int loop = 0; loop < columnCount; loop++)
			outParams[loop] = myRow.getValueAt(loop + selectCount + 2);
		
		// Build select from function
		ParsedQuery sqlStatement = ParsedQuery.parse(sql);
		
		if (outParams != null)
		{
			// Replace star with out params (column items)
			NodeList<Expression> selColumns = sqlStatement.getStatement().getColumns();
			// The parsed select list is thrown away and rebuilt from the column parameters, one
			// parameter value per output column.
			selColumns.clear();
			for (int loop = 0; loop < outParams.length; loop++)
			{
				ValueItem param = outParams[loop];
				selColumns.add(new ValueExpression(new ParameterValue(param.getName(), param.getValue(), null)));
			}
		}
		
		// Create query and process it using executor
		ParseOptions options = ParseOptions.of(ParseOptions.defaults);
	    MetadataResolver resolver = new MetadataResolver(connection);
	    ParsedQuery.resolve(sqlStatement, connection, resolver, options);
		return executor.prepare(new QueryRequest(sqlStatement, 1));
	}

	@Override
	protected void initialize(QuerySource psource) throws Exception
	{
		context = psource.getContext();

		// Parameters are laid out as a count, its items, a count, its items, then the name; for
		// CA_TABLEVALUE(2, a, b, 1, c, f), selectCount is 2, columnCount is read at index 3 and is
		// 1, and the name is read at index 5.
		int paramIndex = 0;
		selectCount = ((Integer)fetchParameter(paramIndex).getValue()).intValue();
		paramIndex = paramIndex + selectCount + 1;
		columnCount = ((Integer)fetchParameter(paramIndex).getValue()).intValue();
		paramIndex = paramIndex + columnCount + 1;
		String tvfName = (String)fetchParameter(paramIndex).getValue();
		
		// Build select from function
		StringBuilder selFromTvf = new StringBuilder();
		selFromTvf.append("SELECT "); 
		for (int loop = 0; loop < selectCount; loop++)
		{
			if (loop > 0)
				selFromTvf.append(",");
			String colName = (String)fetchParameter(loop + 1).getValue();
			selFromTvf.append(colName);
		}
		// With the example above, this gives SELECT a,b FROM, then ExecutionHandler.dummyTable,
		// then the iterator name, with nothing between the last two.
		selFromTvf.append(" FROM ").append(ExecutionHandler.dummyTable);
		selFromTvf.append(tvfName);
		sql = selFromTvf.toString();
	}

	@Override
	protected ColumnInfo[] readColumns() throws Exception
	{
		PreparedQuery sqlStatement = prepareQuery();
		String tableName = sqlStatement.getRequest().getInput().getStatement().getTable().getName();
		ResultCursor result = executor.execute(sqlStatement, context, ExecutionHandler.schemaOnlyMode);
		
		// A null cursor or a null column array gives an empty column list instead of an error; the
		// finally block closes any cursor that was returned.
		if (result == null)
			return(new ColumnInfo[] {});
		
		try
		{
			ColumnInfo[] schemaRowSet = result.getColumns();
			if (schemaRowSet == null)
				return(new ColumnInfo[] {});
		
			ColumnInfo[] outputRowSet = new ColumnInfo[schemaRowSet.length];
			for (int loop = 0; loop < schemaRowSet.length; loop++)
			{
				ColumnInfo oldDesc = schemaRowSet[loop];
				outputRowSet[loop] = ColumnFactory.create(oldDesc.getName(), tableName, tableName, oldDesc.getLength(), oldDesc.getScale(), oldDesc);
			}
			return(outputRowSet);
		}
		finally
		{
			result.close();
		}
	}

	@Override
	protected ResultCursor openCursor(CursorOptions p) throws Exception
	{
		PreparedQuery sqlStatement = prepareQuery();
		
		return executor.execute(sqlStatement, context, 0);
	}

	@Override
	protected ValueItem createValue(ResultCursor reader, int column) throws Exception
	{
        int sqlType = reader.getColumns()[column].getSqlType();
        return new ColumnValue(reader.getValue(column, sqlType), sqlType, source.getOptions());
	}

}
