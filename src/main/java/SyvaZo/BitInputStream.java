/*
 * Reads bits least-significant first from a window of a byte array, holding not-yet-consumed bits
 * in the integer accumulator bitBuffer, whose valid bit count is bitCount. peekBits tops the
 * accumulator up from the array, readBits and readBitsOrEof consume from it, and readBytes drains
 * whole bytes before copying directly from the array. appendInput installs a new array, carrying
 * over any unread bytes, so callers may feed input in chunks.
 */
package SyvaZo;

public class BitInputStream {

	private byte[] buffer;
	private int position = 0;
	private int limit = 0;

	private int bitBuffer = 0;
	private int bitCount = 0;

	/**
	 * Returns the low n bits without consuming them, or -1 when too few remain; it refills at most
	 * once, with one or two bytes. For example, bitCount 3 and n 9 loads two bytes, giving
	 * bitCount 19 and the low 9 bits.
	 */
	public int peekBits(int n) {
		if (bitCount < n) {
			if (position == limit)
				return -1;
			if (position == limit - 1) {
				if (bitCount + 8 < n)
					return -1;
				bitBuffer |= (buffer[position++] & 0xff) << bitCount;
				bitCount += 8;
			} else {
				bitBuffer |= ((buffer[position++] & 0xff) | ((buffer[position++] & 0xff) << 8)) << bitCount;
				bitCount += 16;
			}
		}
		return bitBuffer & ((1 << n) - 1);
	}

	public void skipBits(int n) {
		bitBuffer >>= n;
		bitCount -= n;
	}

	public int readBits(int n) throws BitStreamException {
		int bits = peekBits(n);
		if (bits == -1)
			throw new BitStreamException(100, "Unexpected end of input");
		skipBits(n);
		return bits;
	}

	public int readBitsOrEof(int n) {
		int bits = peekBits(n);
		if (bits != -1)
			skipBits(n);
		return bits;
	}

	public int bitCount() {
		return bitCount;
	}

	/**
	 * Counts unread array bytes plus whole bytes still held in the accumulator.
	 */
	public int bytesRemaining() {
		return limit - position + (bitCount >> 3);
	}

	/**
	 * Drops the bits of a partly consumed byte; for example, bitCount 13 shifts out 5 bits and
	 * leaves 8.
	 */
	public void alignToByte() {
		bitBuffer >>= bitCount & 7;
		bitCount &= 0xfff8;
	}

	public boolean isExhausted() {
		return position == limit;
	}

	public int readBytes(byte[] output, int offset, int length) {
		// Returns number of bytes read (the rest was eof)
		int bytesRead = 0;
		// Accumulator bytes come first so that output keeps stream order.
		while (bitCount > 0 && length > 0) {
			output[offset++] = (byte) bitBuffer;
			bitBuffer >>= 8;
			bitCount -= 8;
			length--;
			bytesRead++;
		}
		if (length == 0)
			return bytesRead;
		int inputRemaining = limit - position;
		if (length > inputRemaining)
			length = inputRemaining;
		System.arraycopy(buffer, position, output, offset, length);
		position += length;
		// If an odd number of array bytes remains, one byte moves into the accumulator, as
		// appendInput also does.
		if (((position - limit) & 1) != 0) {
			bitBuffer = buffer[position++] & 0xff;
			bitCount = 8;
		}
		return bytesRead + length;
	}

	public void appendInput(byte[] input, int offset, int length) throws BitStreamException {
		if (this.position < limit) {
			// Unread bytes go in front of the new chunk so that none are lost.
			byte[] newInput = new byte[length + limit - this.position];
			System.arraycopy(this.buffer, this.position, newInput, 0, limit - this.position);
			System.arraycopy(input, offset, newInput, limit - this.position, length);
			input = newInput;
			offset = 0;
			length = newInput.length;
		}
		int end = offset + length;
		if (offset < 0 || end > input.length || offset > end)
			throw new BitStreamException(199, "Argument out of range");
		// For an odd length, the first byte goes into the accumulator, leaving an even count in
		// the array.
		if ((length & 1) != 0) {
			bitBuffer |= (input[offset++] & 0xff) << bitCount;
			bitCount += 8;
		}
		this.buffer = input;
		this.position = offset;
		this.limit = end;
	}

}
