/*
 * Extends ByteArrayOutputStream to expose its internal buffer and count directly.
 */
package SyvaZo;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer of which the first length() bytes hold the data.
 */
class ByteData extends ByteArrayOutputStream {
   public void append(byte[] data) {
      this.writeBytes(data);
   }

   public void set(byte[] data, int length) {
      // Adopts data without copying, so later writes land in the caller's array until it grows;
      // length must not exceed data.length.
      this.buf = data;
      this.count = length;
   }

   public void clear() {
      this.reset();
   }

   public byte[] buffer() {
      return this.buf;
   }

   public int length() {
      return this.count;
   }
}
