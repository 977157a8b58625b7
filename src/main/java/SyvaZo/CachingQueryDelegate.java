/*
 * Wraps another schema provider and puts two in-memory caches in front of it, one for row queries
 * and one for argument lookups, keyed by table, query and condition. queryCached and
 * getCachedArguments check their cache under a single lock, call the delegate on a miss, and store
 * what it returns. flushCache empties both caches and forwards the flush. Every other operation,
 * including the store methods, is passed straight to the delegate and leaves the caches untouched.
 */
package SyvaZo;

import java.util.Hashtable;

/**
 * Provide delegate methods that forward operations to another provider and cache
 * query rows and arguments for repeat requests. 
 */
class CachingQueryDelegate extends SchemaProviderBase
{
    /**
     * Some calls cast the delegate to SchemaProviderBase or ExtendedSchemaProvider and are
     * skipped, or fall back to the lock object, when it is not one.
     */
    private SchemaProvider delegate;
    /**
     * One monitor guards both caches. The two cached lookups hold it across the delegate call, so
     * concurrent requests are serialized and a missed key is fetched only once.
     */
    private Object lock = new Object();

    /** Map containing rows read by queries */
    private Hashtable<String, QueryRow[]> rowCache;
    /** Map containing arguments by query */
    private Hashtable<String, ColumnInfo[]> argumentCache;

    /**
     * Create a new caching delegate, decorating an existing delegate
     * @param delegate the delegate to intercept
     * @param options settings for the delegate
     */
    public CachingQueryDelegate(SchemaProvider delegate, ProviderOptions options)
    {
        super(options);
        this.delegate = delegate;

        // Hashtable rejects null values, which is why the put helpers skip null results. A null
        // from the delegate is still returned but not cached, so the next call asks the delegate
        // again.
        this.rowCache = new Hashtable<String, QueryRow[]>();
        this.argumentCache= new Hashtable<String, ColumnInfo[]>();
    }
    
    /**
     * Connect through the delegate. 
     * @throws Exception if the delegate fails
     */
    @Override
    public void connect() throws Exception
    {
        ((SchemaProviderBase)this.delegate).connect();
    }

    /**
     * Clear the cached rows and arguments and flush the delegate, if it supports it. 
     * @throws Exception if the delegate fails
     */
    @Override
    public void flushCache() throws Exception
    {
        synchronized (lock)
        {
            this.rowCache.clear();
            this.argumentCache.clear();
      
            // Only the delegate flush depends on this check; the local caches are cleared in every
            // case.
            if (this.delegate instanceof SchemaProviderBase)
            ((SchemaProviderBase)this.delegate).flushCache();
        }
    }

    /**
     * Pass the session configuration to the delegate, if it supports it. 
     * @throws Exception if configuration fails
     */
    @Override
    public void configureSession(String name, String password, String url, String proxyName, String proxyPassword) throws Exception
    {
        if (this.delegate instanceof SchemaProviderBase)
        ((SchemaProviderBase)this.delegate).configureSession(name, password, url, proxyName, proxyPassword);
    }

    /**
     * Close the delegate, if it supports it. 
     * @throws Exception if closing the delegate fails
     */
    @Override
    public void close() throws Exception
    {
        if (this.delegate instanceof SchemaProviderBase)
        ((SchemaProviderBase)this.delegate).close();
    }

    /**
     * Retrieve the type definitions from the wrapped delegate. 
     * @return a collection of type definitions
     * @throws Exception if the delegate fails
     */
    @Override
    public TypeDefinition[] getTypeDefinitions() throws Exception
    {
        return delegate.getTypeDefinitions();
    }

    /**
     * Retrieve the directives defined for the provided table
     * @param tableName the table of interest
     * @return a list of directives
     * @throws Exception if the delegate fails
     */
    @Override
    public TypeDirective[] getDirectives(String tableName) throws Exception
    {
        return delegate.getDirectives(tableName);
    }
    
    /**
     * Retrieve a set of rows. The rows are cached against a key built from the
     * query details and returned from the cache on later requests. 
     * @return an array of rows
     * @throws Exception if the query fails.
     */
    @Override
    public QueryRow[] queryCached(final String tableName, final String queryName, final String conditionSQL, final String[] requiredColumns) throws Exception
    {
        // The private helpers take the same lock again, which works because Java monitors are
        // reentrant.
        synchronized (lock)
        {
            // Required columns are part of the key, so the same query with a different column list
            // is cached separately.
            QueryRow[] rows = this.getQueryResults(tableName, queryName, conditionSQL, requiredColumns);
            
            // Unable to locate cached rows, so call the delegate
            if (rows == null)
            {
                rows = this.delegate.queryCached(tableName, queryName, conditionSQL, requiredColumns);
                
                // cache the results
                this.putQueryResults(tableName, queryName, conditionSQL, requiredColumns, rows);
            }
            
            return rows;
        }
    }

    /**
     * Retrieve the interfaces from the delegate. 
     * @return implemented interfaces
     * @throws Exception if the delegate fails
     */
    @Override
    public InterfaceInfo[] getInterfaces(String tableName, String queryName, String columns) throws Exception
    {
        return this.delegate.getInterfaces(tableName, queryName, columns);
    }
    
    /**
     * Get the list of arguments for the named table. Non-empty results are cached. 
     * @return the argument information
     * @throws Exception if the argument lookup fails
     */
    @Override
    public ColumnInfo[] getCachedArguments(final String tableName, final String queryName, final String conditionSQL) throws Exception
    {
        synchronized (lock)
        {
            ColumnInfo[] columns = this.getArgumentsFromCache(tableName, queryName, conditionSQL);
            // unable to retrieve columns, so get them and add to the cache
            if (columns == null || columns.length == 0)
            {
                // An empty argument array counts as a miss, so it is fetched again on every call
                // and overwrites the stored entry at 447.
                columns = this.delegate.getCachedArguments(tableName, queryName, conditionSQL);
                this.putCachedArguments(tableName, queryName, conditionSQL, columns);
            }
            return columns;
        }
    }


    /**
     * Retrieve the union definitions from the delegate. 
     * @return a list of union definitions
     * @throws Exception if the delegate fails
     */
    @Override
    public UnionInfo[] getUnions(String unionName, String tableName, String remoteTableName) throws Exception
    {
        return this.delegate.getUnions(unionName, tableName, remoteTableName);
    }

    /**
     * Retrieve the fragments from the delegate.
     * @return a list of fragment entries
     * @throws Exception if the delegate fails
     */
    @Override
    public FragmentInfo[] getFragments(String fragmentName, String tableName, String remoteTableName) throws Exception
    {
        return this.delegate.getFragments(fragmentName, tableName, remoteTableName);
    }

    /**
     * Set the types information in the delegate
     * @param types The array of type information
     * @throws Exception if the delegate fails
     */
    @Override
    public void setTypes(TypeDefinition[] types) throws Exception
    {
        this.delegate.setTypes(types);
    }

    /**
     * Set the directives for a table in the delegate
     * @throws Exception if the delegate fails
     */
    @Override
    public void setDirectives(String tableName, TypeDirective[] directives) throws Exception
    {
        this.delegate.setDirectives(tableName, directives);
    }

    /**
     * Store the rows in the delegate. 
     * @throws Exception if the delegate fails
     */
    @Override
    public void storeQueryResults(String tableName, String queryName, String conditionSQL, String[] columns, QueryRow[] rows) throws Exception
    {
        this.delegate.storeQueryResults(tableName, queryName, conditionSQL, columns, rows);
    }

    /**
     * Store the interfaces in the delegate
     * @throws Exception if the delegate fails
     */
    @Override
    public void storeInterfaces(String tableName, String queryName, String columns, InterfaceInfo[] interfacesInfo) throws Exception
    {
        this.delegate.storeInterfaces(tableName, queryName, columns, interfacesInfo);
    }

    /**
     * Store the arguments in the delegate
     * @throws Exception if the delegate fails
     */
    @Override
    public void storeArguments(String tableName, String queryName, String conditionSQL, ColumnInfo[] arguments) throws Exception
    {
        this.delegate.storeArguments(tableName, queryName, conditionSQL, arguments);
    }

    /**
     * Store the unions in the delegate
     * @throws Exception if the delegate fails
     */
    @Override
    public void storeUnions(String unionName, String tableName, String remoteTableName, UnionInfo[] unions) throws Exception
    {
        this.delegate.storeUnions(unionName, tableName, remoteTableName, unions);
    }

    /**
     * Store the fragments in the delegate. 
     * @throws Exception if the delegate fails
     */
    @Override
    public void storeFragments(String fragmentName, String tableName, String remoteTableName, FragmentInfo[] fragments) throws Exception
    {
        this.delegate.storeFragments(fragmentName, tableName, remoteTableName, fragments);
    }
    
    /**
     * Pass an opaque operation through to the delegate 
     * @return the result of the delegate operation, or the lock object if the delegate does not support it
     * @throws Exception if the delegate raises an exception. 
     */
    @Override
    public Object executeRaw(String args, String args2, String operation, String other) throws Exception
    {
        if(this.delegate instanceof SchemaProviderBase)
            return ((SchemaProviderBase)this.delegate).executeRaw(args, args2, operation, other);
        return lock;
    }

    /**
     * Pass an opaque operation through to the delegate 
     * @return the result of the delegate operation, or the lock object if the delegate does not support it
     * @throws Exception if the delegate raises an exception. 
     */
    @Override
    public Object executeRawFallback(String args, String args2, String operation, String other) throws Exception
    {
        // This check is against ExtendedSchemaProvider, whereas executeRaw checks
        // SchemaProviderBase.
        if(this.delegate instanceof ExtendedSchemaProvider)
            return ((ExtendedSchemaProvider)this.delegate).executeRawFallback(args, args2, operation, other);
        return lock;
    }
    
    /**
     * Get the cache version. The delegate is called, but this always returns 0. 
     * @return the cache version
     */
    @Override
    public long getCacheVersion()
    {
        // The delegate's version value is read and discarded.
        if(this.delegate instanceof SchemaProviderBase)
            ((SchemaProviderBase)this.delegate).getCacheVersion();
        return 0;
    }
        
    /**
     * Store the query results in the row cache. 
     */
    private void putQueryResults(final String tableName, final String queryName, final String conditionSQL, final String[] requiredColumns, final QueryRow[] rows)
    {
        synchronized (this.lock)
        {
            if (rows != null)
            {
                // This key must be built exactly as in getQueryResults, or stored rows are never
                // found.
                String key = CacheKeys.build(tableName, queryName, conditionSQL);
                if (requiredColumns != null && requiredColumns.length > 0)
                {
                    // For columns {"Id", "Name"} this appends Id, a NUL character and Name
                    // straight after the base key. A null or empty column array adds nothing, so
                    // that query shares the key of one with no column list.
                    key += StringHelper.join("\0", requiredColumns);
                }
                this.rowCache.put(key, rows);
            }
        }
    }

    /**
     * Store the arguments in the argument cache. 
     */
    private void putCachedArguments(final String tableName, final String queryName, final String conditionSQL, final ColumnInfo[] cachedArguments) throws Exception
    {
        synchronized (this.lock)
        {
            if (cachedArguments != null)
            {
                String key = CacheKeys.build(tableName, queryName, conditionSQL);
                this.argumentCache.put(key, cachedArguments);
            }
        }
    }

    /**
     * Attempt to retrieve a previous set of rows
     * @return The rows found in the cache
     */
    private QueryRow[] getQueryResults(final String tableName, final String queryName, final String conditionSQL, final String[] requiredColumns)
    {
        // Takes no lock itself; it is only called from queryCached, which already holds the lock.
        String key = CacheKeys.build(tableName, queryName, conditionSQL);
        if (requiredColumns != null && requiredColumns.length > 0)
        {
            key += StringHelper.join("\0", requiredColumns);
        }

        if (this.rowCache.containsKey(key))
        {
            // The stored array instance itself is returned, so callers share it with the cache and
            // a change to it alters the cached rows.
            return this.rowCache.get(key);
        }
        
        // No rows found, so return null
        return null;
    }

    /**
     * Unlike row keys, argument keys never include a column list.
     */
    private ColumnInfo[] getArgumentsFromCache(final String tableName, final String queryName, final String conditionSQL)
    {
        final String key = CacheKeys.build(tableName, queryName, conditionSQL);
        if (this.argumentCache.containsKey(key))
        {
            return this.argumentCache.get(key);
        }
        // no arguments available, so return null
        return null;
    }
}
