package SyvaZo;

import java.util.Arrays;

/**
 * A growable byte buffer of which the first length() bytes hold the data.
 */
class ByteData {
   private byte[] buffer = Bytes.EMPTY;
   private int length;

   public void append(byte[] data) {
      if (this.length + data.length > this.buffer.length) {
         this.buffer = Arrays.copyOf(this.buffer, Math.max(this.buffer.length * 2, this.length + data.length));
      }

      System.arraycopy(data, 0, this.buffer, this.length, data.length);
      this.length += data.length;
   }

   public void set(byte[] data, int length) {
      this.buffer = data;
      this.length = length;
   }

   public void clear() {
      this.length = 0;
   }

   public byte[] buffer() {
      return this.buffer;
   }

   public int length() {
      return this.length;
   }

   public byte[] toByteArray() {
      return Arrays.copyOf(this.buffer, this.length);
   }
}
