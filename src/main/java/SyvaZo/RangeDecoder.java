/*
 * Decodes bits from an LZMA range-coded stream using adaptive probabilities that the caller owns
 * and indexes.
 */
package SyvaZo;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * LZMA range decoder over a stream of range-coded bytes. Probabilities are 11-bit: the chance
 * that the next bit is 0, out of 2048.
 */
public class RangeDecoder
{
	private final InputStream stream;

	/**
	 * -1 is 0xFFFFFFFF, the full 32-bit range treated as unsigned.
	 */
	private int range = -1;

	private int code;

	/** Starts decoding: the first five bytes fill the code. */
	public RangeDecoder(InputStream stream) throws IOException
	{
		this.stream = stream;
		// The int holds 32 bits, so the first of the five bytes is shifted out.
		for (int i = 0; i < 5; i++)
			code = (code << 8) | nextByte();
	}

	public static void initProbabilities(short[] probs)
	{
		// 1024 of 2048 makes 0 and 1 equally likely at the start.
		java.util.Arrays.fill(probs, (short) 1024);
	}

	public int decodeBit(short[] probs, int index) throws IOException
	{
		int prob = probs[index];
		// With a full range and prob 1024, this is 2097151 * 1024 = 2147482624, about half the
		// range, so 0 takes the lower half.
		int bound = (range >>> 11) * prob;
		int bit;
		// Unsigned compare: the code lies below the bound for a 0 bit.
		if ((code ^ 0x80000000) < (bound ^ 0x80000000))
		{
			range = bound;
			// Moves prob 1/32 of the way toward certainty of 0: 1024 becomes 1056. A 1 bit moves
			// it the other way, so 1024 becomes 992.
			probs[index] = (short) (prob + ((2048 - prob) >>> 5));
			bit = 0;
		}
		else
		{
			range -= bound;
			code -= bound;
			probs[index] = (short) (prob - (prob >>> 5));
			bit = 1;
		}
		// Once range falls below 2^24, one more input byte is shifted into code and range is
		// scaled up to keep precision.
		if ((range & 0xff000000) == 0)
		{
			code = (code << 8) | nextByte();
			range <<= 8;
		}
		return bit;
	}

	private int nextByte() throws IOException
	{
		int b = stream.read();
		if (b < 0)
			throw new EOFException("Range-coded input ended");
		return b;
	}
}
