/*
 * Decodes fixed-width symbols bit by bit through a RangeDecoder, walking a binary tree of adaptive
 * probabilities in which node m has children 2m and 2m+1.
 */
package SyvaZo;

public class BitTreeDecoder
{

	short[] probs;

	int numBits;

	public BitTreeDecoder(int numBits)
	{

		this.numBits = numBits;
		probs = new short[1 << numBits];

	}

	public void reset()
	{
		RangeDecoder.initProbabilities(probs);
	}

	public int decode(RangeDecoder rangeDecoder) throws java.io.IOException
	{
		int m = 1;
		for (int bitIndex = numBits; bitIndex != 0; bitIndex--)
			m = (m << 1) + rangeDecoder.decodeBit(probs, m);
		// m keeps a leading 1 above the decoded bits: numBits 3 and bits 1,0,1 give m = 3, 6, 13,
		// and 13 - 8 = 5.
		return m - (1 << numBits);
	}

	public int decodeReverse(RangeDecoder rangeDecoder) throws java.io.IOException
	{
		int m = 1;
		int symbol = 0;
		for (int bitIndex = 0; bitIndex < numBits; bitIndex++)
		{
			int bit = rangeDecoder.decodeBit(probs, m);
			m <<= 1;
			m += bit;
			// In reverse order, the first bit decoded becomes the lowest bit of symbol.
			symbol |= (bit << bitIndex);
		}
		return symbol;
	}

	public static int decodeReverseAt(short[] probs, int index, RangeDecoder rangeDecoder, int numBits)
		throws java.io.IOException
	{
		int m = 1;
		int symbol = 0;
		for (int bitIndex = 0; bitIndex < numBits; bitIndex++)
		{
			int bit = rangeDecoder.decodeBit(probs, index + m);
			m <<= 1;
			m += bit;
			symbol |= (bit << bitIndex);
		}
		return symbol;
	}
}
