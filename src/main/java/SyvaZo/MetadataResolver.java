/*
 * Looks up the tables a query names against one connection's schema files, through TableSpecs.
 */
package SyvaZo;

/**
 * Finds the tables a query names in its connection's schema files.
 */
public class MetadataResolver
{
	private DataConnection connection;

	public MetadataResolver(DataConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * The table's definition; a table the connection does not have throws.
	 */
	public ColumnSource resolve(TableReference table, ParseOptions options) throws ProcessingException
	{
		// The catalog, schema and name come from the reference, and the parse options decide
		// whether defaults are resolved.
		return TableSpecs.getTable(connection, table.getCatalog(), table.getSchema(), table.getName(), true, options.isResolveDefaults());
	}
}
