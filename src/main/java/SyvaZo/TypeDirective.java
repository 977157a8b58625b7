package SyvaZo;

/**
 * A directive of a table's type. Providers store and hand these on; nothing reads into one.
 */
class TypeDirective
{
}
