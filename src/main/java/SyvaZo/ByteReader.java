/*
 * Reads in sequence through the wrapped array with a ByteBuffer, whose default big-endian order
 * gives the number layout; every read advances one shared position.
 */
package SyvaZo;

import java.nio.ByteBuffer;

/**
 * Reads big-endian numbers and byte runs from a byte array.
 */
class ByteReader {
   private final ByteBuffer buffer;

   public ByteReader(byte[] bytes) {
      this.buffer = ByteBuffer.wrap(bytes);
   }

   public int readInt() {
      return this.buffer.getInt();
   }

   public short readShort() {
      return this.buffer.getShort();
   }

   public byte readByte() {
      return this.buffer.get();
   }

   public byte[] readBytes(int count) {
      byte[] bytes = new byte[count];
      // Throws BufferUnderflowException when fewer than count bytes remain, leaving the position
      // where it was.
      this.buffer.get(bytes);
      return bytes;
   }

   public int position() {
      return this.buffer.position();
   }

   public int remaining() {
      return this.buffer.remaining();
   }
}
