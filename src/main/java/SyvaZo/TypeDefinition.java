package SyvaZo;

/**
 * A type definition of the service's schema. Providers store and hand these on; nothing reads into one.
 */
class TypeDefinition
{
}
