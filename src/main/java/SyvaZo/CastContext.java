package SyvaZo;

/**
 * What a ValueCast is given beside the value; the casts read nothing from it.
 */
class CastContext {
}
