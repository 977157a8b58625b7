package SyvaZo;

/**
 * A union type of the service's schema. Providers store and hand these on; nothing reads into one.
 */
class UnionInfo
{
}
