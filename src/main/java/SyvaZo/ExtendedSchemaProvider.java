/*
 * Adds one call to SchemaProvider that takes four strings and may return any object.
 */
package SyvaZo;

/**
 * A schema provider that also takes an opaque operation as a fallback.
 */
interface ExtendedSchemaProvider extends SchemaProvider
{
    Object executeRawFallback(String args, String args2, String operation, String other) throws Exception;
}
