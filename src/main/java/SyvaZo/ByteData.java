package SyvaZo;

/**
 * A byte buffer of which the first length() bytes hold the data.
 */
class ByteData {
   private byte[] buffer = Bytes.EMPTY;
   private int length = 0;

   public void set(byte[] data, int length) {
      this.buffer = data;
      this.length = length;
   }

   public byte[] buffer() {
      return this.buffer;
   }

   public int length() {
      return this.length;
   }
}
