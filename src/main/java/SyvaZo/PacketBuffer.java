/*
 * Adds a read cursor to a byte output stream, so one buffer can be parsed from the front while new
 * bytes are appended at the end. Variable-length integers are both read and written in their 1, 2,
 * 4 or 8 byte form.
 */
package SyvaZo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

/**
 * Bytes of a QUIC packet or HTTP/3 frame, read from the front and written at the end, with the
 * variable-length integers of RFC 9000 section 16.
 */
class PacketBuffer extends ByteArrayOutputStream {
    /**
     * The read cursor into buf; reads never pass count.
     */
    private int position = 0;

    public PacketBuffer() {
    }

    public PacketBuffer(byte[] received) {
        // Uses the received array itself as the buffer without copying, so count is its full
        // length and reads start at 0.
        this.buf = received;
        this.count = received.length;
    }

    public int available() {
        return this.count - this.position;
    }

    public byte readByte() {
        // Throws IndexOutOfBoundsException when no byte is left.
        Objects.checkIndex(this.position, this.count);
        return this.buf[this.position++];
    }

    public byte[] readBytes(int length) {
        // Checks that length bytes remain before moving the cursor.
        Objects.checkFromIndexSize(this.position, length, this.count);
        this.position += length;
        return Arrays.copyOfRange(this.buf, this.position - length, this.position);
    }

    // The top two bits of the first byte give the length: 1, 2, 4 or 8 bytes.
    public long readVarInt() {
        int first = this.readByte() & 255;
        // The low six bits are the value's top bits, and the top two bits select a total length of
        // 1 << prefix bytes.
        long value = first & 63;
        // For example, bytes 0x40 0x25 have prefix 1, so one more byte follows and the value is 0
        // << 8 | 0x25 = 37.
        for (int i = 1; i < 1 << (first >> 6); i++) {
            value = value << 8 | (this.readByte() & 255);
        }
        return value;
    }

    public void writeByte(int value) {
        this.write(value);
    }

    // Writes the value in the fewest bytes that hold it.
    public void writeVarInt(long value) {
        // Values are limited to 62 bits, because two bits of the first byte hold the length.
        if (value < 0 || value >= 1L << 62) {
            throw new IllegalArgumentException("Not a variable-length integer: " + value);
        }
        // The size is 1, 2, 4 or 8 bytes, using the thresholds 2^6, 2^14 and 2^30.
        int size = value < 1 << 6 ? 1 : value < 1 << 14 ? 2 : value < 1 << 30 ? 4 : 8;
        // numberOfTrailingZeros turns size 1, 2, 4 or 8 into prefix 0 to 3. For example, 300 takes
        // 2 bytes: first 1 | 1 << 6 = 0x41, then 0x2C.
        this.writeByte((int) (value >> 8 * (size - 1)) | Integer.numberOfTrailingZeros(size) << 6);
        // The remaining bytes go out big-endian, and write keeps only the low eight bits of each
        // shifted value.
        for (int i = size - 2; i >= 0; i--) {
            this.writeByte((int) (value >> 8 * i));
        }
    }
}
