package SyvaZo;

/**
 * An interface a table's type implements. Providers store and hand these on; nothing reads into one.
 */
class InterfaceInfo
{
}
