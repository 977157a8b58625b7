/*
 * Casts a byte array to a string of "0x" followed by its hex form, passes null through, and
 * rejects every other type with a ProcessingException.
 */
package SyvaZo;

class HexStringValueCast implements ValueCast {
   @Override
   public Object castToString(Object value, CastContext context) throws Exception {
      if (value == null) {
         return null;
      } else if (value instanceof byte[]) {
         try {
            return "0x" + Bytes.toHex((byte[]) value);
         } catch (Exception e) {
            // Conversion failures are rethrown as a ProcessingException that keeps only the
            // original message.
            throw new ProcessingException("NumberValueCast", e.getMessage());
         }
      } else {
         throw new ProcessingException("NumberValueCast", "Could not cast the value to string with \"" + value.getClass().getName() + "\".");
      }
   }
}
