/*
 * Adds connecting, session setup, cache flushing and version, closing and a raw operation call to
 * an extended schema provider.
 */
package SyvaZo;

/**
 * The base of a schema provider that connects to its store, with its session, cache and opaque
 * operations.
 */
abstract class SchemaProviderBase implements ExtendedSchemaProvider
{
    protected SchemaProviderBase(ProviderOptions options)
    {
    }

    public abstract void connect() throws Exception;

    public abstract void flushCache() throws Exception;

    public abstract void configureSession(String name, String password, String url, String proxyName, String proxyPassword) throws Exception;

    public abstract void close() throws Exception;

    public abstract Object executeRaw(String args, String args2, String operation, String other) throws Exception;

    /**
     * Reports the version of the provider's cache as a long.
     */
    public abstract long getCacheVersion();
}
