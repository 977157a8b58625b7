/*
 * Gathers the bytes of one packet, with helpers for text and fixed-width decimal fields.
 */
package SyvaZo;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of one protocol packet.
 */
class PacketWriter extends ByteArrayOutputStream {

	@Override
	public void write(byte[] value) {
		// Goes through writeBytes, which writes the whole array without declaring IOException.
		writeBytes(value);
	}

	public void write(String value) {
		writeBytes(Bytes.toBytes(value));
	}

	/** Writes value as zero-padded decimal of exactly width digits. */
	public void writeNumber(int value, int width, String name) {
		String digits = Integer.toString(value);
		// Negative values and values with too many digits are rejected.
		if (value < 0 || digits.length() > width)
			throw new IllegalArgumentException(name + " " + value + " does not fit in " + width + " digits");
		// For example, value 42 with width 5 writes "00042", while 123456 with width 5 throws.
		write("0".repeat(width - digits.length()) + digits);
	}
}
