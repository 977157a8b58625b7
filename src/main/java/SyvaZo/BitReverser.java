/*
 * Mirrors the low 16 bits of a code, so 1 becomes 0x8000.
 */
package SyvaZo;

/**
 * Bit order reversal for Huffman codes.
 */
class BitReverser {
	/** Reverses the low 16 bits of code: bit 15 becomes bit 0. */
	static int reverse(int code) {
		return Integer.reverse(code) >>> 16;
	}
}
