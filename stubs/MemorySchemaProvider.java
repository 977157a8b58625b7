/*
 * Keeps every piece of schema metadata in one HashMap, under a key made of a kind prefix, a colon
 * and the key parts joined by a NUL character, so whatever a store or set method puts in is read
 * back only by the matching getter called with the same arguments. flushCache empties the map and
 * raises the version that getCacheVersion reports. executeRaw answers only the count operation,
 * counting the keys that carry the given kind prefix, and throws for any other operation.
 */
package SyvaZo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the schema provider that CachingQueryDelegate decorates: an in-memory store of the
 * service's schema metadata. What is stored under a key is read back under it; flushCache empties
 * the store and counts a new cache version; connect and close set the connected state.
 */
class MemorySchemaProvider extends SchemaProviderBase
{
    private final Map<String, Object> store = new HashMap<>();
    private long version;
    boolean connected;
    String sessionUrl;

    MemorySchemaProvider()
    {
        super(new ProviderOptions());
    }

    private static String key(String kind, String... parts)
    {
        return kind + ":" + String.join("\0", parts);
    }

    @Override
    public void connect()
    {
        connected = true;
    }

    @Override
    public void flushCache()
    {
        store.clear();
        version++;
    }

    @Override
    public void configureSession(String name, String password, String url, String proxyName, String proxyPassword)
    {
        sessionUrl = url;
    }

    @Override
    public void close()
    {
        connected = false;
    }

    /** Operation "count" gives the number of entries stored under the kind named by args. */
    @Override
    public Object executeRaw(String args, String args2, String operation, String other) throws Exception
    {
        if (!"count".equals(operation))
            throw new UnsupportedOperationException(operation);
        return store.keySet().stream().filter(k -> k.startsWith(args + ":")).count();
    }

    /** The fallback reads the entry of any kind under the key parts args, args2, other. */
    @Override
    public Object executeRawFallback(String args, String args2, String operation, String other)
    {
        return store.get(key(operation, args, args2, other));
    }

    @Override
    public long getCacheVersion()
    {
        return version;
    }

    // what is stored under a key is read back under it
    @Override public TypeDefinition[] getTypeDefinitions() { return (TypeDefinition[]) store.get(key("types")); }
    @Override public TypeDirective[] getDirectives(String tableName) { return (TypeDirective[]) store.get(key("directives", tableName)); }
    @Override public QueryRow[] queryCached(String tableName, String queryName, String conditionSQL, String[] requiredColumns) { return (QueryRow[]) store.get(key("rows", tableName, queryName, conditionSQL, String.join(",", requiredColumns))); }
    @Override public InterfaceInfo[] getInterfaces(String tableName, String queryName, String columns) { return (InterfaceInfo[]) store.get(key("interfaces", tableName, queryName, columns)); }
    @Override public ColumnInfo[] getCachedArguments(String tableName, String queryName, String conditionSQL) { return (ColumnInfo[]) store.get(key("arguments", tableName, queryName, conditionSQL)); }
    @Override public UnionInfo[] getUnions(String unionName, String tableName, String remoteTableName) { return (UnionInfo[]) store.get(key("unions", unionName, tableName, remoteTableName)); }
    @Override public FragmentInfo[] getFragments(String fragmentName, String tableName, String remoteTableName) { return (FragmentInfo[]) store.get(key("fragments", fragmentName, tableName, remoteTableName)); }
    @Override public void setTypes(TypeDefinition[] types) { store.put(key("types"), types); }
    @Override public void setDirectives(String tableName, TypeDirective[] directives) { store.put(key("directives", tableName), directives); }
    @Override public void storeQueryResults(String tableName, String queryName, String conditionSQL, String[] columns, QueryRow[] rows) { store.put(key("rows", tableName, queryName, conditionSQL, String.join(",", columns)), rows); }
    @Override public void storeInterfaces(String tableName, String queryName, String columns, InterfaceInfo[] interfacesInfo) { store.put(key("interfaces", tableName, queryName, columns), interfacesInfo); }
    @Override public void storeArguments(String tableName, String queryName, String conditionSQL, ColumnInfo[] arguments) { store.put(key("arguments", tableName, queryName, conditionSQL), arguments); }
    @Override public void storeUnions(String unionName, String tableName, String remoteTableName, UnionInfo[] unions) { store.put(key("unions", unionName, tableName, remoteTableName), unions); }
    @Override public void storeFragments(String fragmentName, String tableName, String remoteTableName, FragmentInfo[] fragments) { store.put(key("fragments", fragmentName, tableName, remoteTableName), fragments); }
}
