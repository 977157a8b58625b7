/*
 * Defines schema metadata that can be read and stored. Each read is paired with a store keyed by
 * the same arguments: types as a whole, directives by table, query rows and arguments by table,
 * query and condition, interfaces by table, query and columns, and unions and fragments by name,
 * table and remote table.
 */
package SyvaZo;

/**
 * A store of the service's schema metadata: type definitions, directives, query rows,
 * interfaces, arguments, unions and fragments, read and stored by table and query.
 */
interface SchemaProvider
{
    TypeDefinition[] getTypeDefinitions() throws Exception;

    TypeDirective[] getDirectives(String tableName) throws Exception;

    /**
     * Only the required columns are asked for, while storeQueryResults records which columns the
     * rows hold.
     */
    QueryRow[] queryCached(String tableName, String queryName, String conditionSQL, String[] requiredColumns) throws Exception;

    InterfaceInfo[] getInterfaces(String tableName, String queryName, String columns) throws Exception;

    ColumnInfo[] getCachedArguments(String tableName, String queryName, String conditionSQL) throws Exception;

    UnionInfo[] getUnions(String unionName, String tableName, String remoteTableName) throws Exception;

    FragmentInfo[] getFragments(String fragmentName, String tableName, String remoteTableName) throws Exception;

    void setTypes(TypeDefinition[] types) throws Exception;

    void setDirectives(String tableName, TypeDirective[] directives) throws Exception;

    void storeQueryResults(String tableName, String queryName, String conditionSQL, String[] columns, QueryRow[] rows) throws Exception;

    void storeInterfaces(String tableName, String queryName, String columns, InterfaceInfo[] interfacesInfo) throws Exception;

    void storeArguments(String tableName, String queryName, String conditionSQL, ColumnInfo[] arguments) throws Exception;

    void storeUnions(String unionName, String tableName, String remoteTableName, UnionInfo[] unions) throws Exception;

    void storeFragments(String fragmentName, String tableName, String remoteTableName, FragmentInfo[] fragments) throws Exception;
}
