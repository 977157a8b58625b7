/*
 * Sets a record name from a whole byte array, using the array's own length.
 */
package SyvaZo;

/**
 * The name of a cached index record.
 */
class NameData extends ByteString {
   public void set(byte[] value) {
      this.setBytes(value, value.length);
   }
}
