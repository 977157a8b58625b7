package SyvaZo;

/**
 * Turns a value into its string form.
 */
interface ValueCast {
   Object castToString(Object value, CastContext context) throws Exception;
}
