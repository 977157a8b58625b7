package SyvaZo;

/**
 * Each table entry packs (symbol << 4) | code length. A negative entry points to a subtable:
 * -(entry >> 4) is its start, and the low 4 bits give its index width.
 */
class HuffmanDecoder {
	private short[] lookup;
	
	/** 
	 * Builds the fixed literal tree.
	 * @return the fixed length dictionary
	 */
	static HuffmanDecoder fixedLiteralTree() {
		try {
			// Fixed lengths: symbols 0-143 use 8 bits, 144-255 use 9, 256-279 use 7 and 280-287
			// use 8.
			byte[] literalLengths = new byte[288];
			for (int i=0;   i<144; i++) 	literalLengths[i] = 8;
			for (int i=144; i<256; i++) 	literalLengths[i] = 9;
			for (int i=256; i<280; i++) 	literalLengths[i] = 7;
			for (int i=280; i<288; i++) 	literalLengths[i] = 8;
			return new HuffmanDecoder(literalLengths);
		}catch(BitStreamException e) {
			// Code 101 (lengths that don't add up) gives null; any other error is rethrown.
			if(e.getCode() == 101) {
				return null;
			}
			throw e;
		}
	}
	
	/** 
	 * Builds the fixed distance tree.
	 * @return the fixed length dictionary
	 */
	static HuffmanDecoder fixedDistanceTree() {
		try {
			byte[] distanceLengths = new byte[32];
			for (int i=0;  i<32; i++)	distanceLengths[i] = 5;
			return new HuffmanDecoder(distanceLengths);
		}catch(BitStreamException e) {
			if(e.getCode() == 101) {
				return null;
			}
			throw e;
		}
	}
	
	/**
	 * Constructor to retrieve dictionary from the code lengths
	 * @param codeLengths the bit lengths of the symbols
	 * @throws BitStreamException
	 */
	HuffmanDecoder (byte[] codeLengths) throws BitStreamException {
		buildTable(codeLengths);
	}
	
	/**
	 * Builds the huffman code lookup table.
	 * @param codeLengths
	 * The bit lengths of the symbols
	 * @throws BitStreamException
	 */
	private void buildTable(byte[] codeLengths) throws BitStreamException {
		/* number of codes per bit length */
		int[] blCount = new int[16];
		for ( int i = 0; i < 16; i++) blCount[i] = 0;
				
		/* next code for each bit length */
		int[] nextCode = new int[16];
		for ( int i = 0; i < 16; i++) nextCode[i] = 0;
		
		/* Pass 1: compute length frequencies */
		for ( int i = 0; i < codeLengths.length; i++)
			if (codeLengths[i] > 0)
				blCount[codeLengths[i]]++;														
		
		/* Compute the bit_length codes */
		int code 		= 0;
		// The main table is indexed by the first 9 bits, so it holds 512 entries.
		int treeSize 	= 512;
		for (int bits = 1; bits <= 15; bits++) {
			nextCode[bits] 	 = code;
			// Codes are left-aligned in 16 bits, so each code of length bits takes 1 << (16 -
			// bits) of the 65536 space. For example, 144 codes of 8 bits take 144 * 256.
			code 			 += blCount[bits] << (16 - bits);
			if(bits >= 10) {
				/* We need an extra table for bit lengths >= 10. */
				int start	= nextCode[bits] & 0x1ff80;
				int end		= code & 0x1ff80;
				treeSize	+= (end - start) >> (16 - bits);
			}
		}		
		/** code should be equal to 65536 at the end on success	*/
		if ((code & 0x7fff) != 0) {
			throw new BitStreamException(101, "Code lengths don't add up ");
		}
		
		/** Now create and fill the extra tables from longest to shortest
		* bit len.  This way the sub tables will be correctly sorted. 
		* treeSize is already large enough.
		*/
		this.lookup =  new short[treeSize];
		
		int treePtr		= 512;
		for (int bits 	= 15; bits >= 10; bits--) {
			int end 	= code & 0x1ff80;
			code 		-= blCount[bits] << (16 - bits);
			int start 	= code & 0x1ff80;
			for (int i = start; i < end; i += (1 << 7)) {
				// The main entry holds the negative subtable offset in its high bits and the
				// subtable width (bits - 9 plus the 9 already consumed) in its low 4 bits.
				this.lookup[BitReverser.reverse(i)] = (short) ((-treePtr << 4) | bits);
				treePtr += 1 << (bits-9);
			}
		}
		
		/* Now fill the tree.  Codes of up to 9 bits go into the main table;
		 * longer codes go into the sub tree referenced from it.
		 */
		for ( int i = 0; i < codeLengths.length; i++) {
			int bits = codeLengths[i];
			if (bits != 0) {
				code = nextCode[bits];
				int revcode = BitReverser.reverse(code);
				if (bits <= 9) {
					do {
						// A short code fills every main slot whose low bits match it, stepping by
						// 1 << bits. For example, a 7-bit code fills 4 of the 512 slots.
						lookup[revcode] = (short) ((i << 4) | bits); 
						revcode += 1 << bits;
					} while (revcode < 512);
				} else { /* Follow the branch into the sub tree */
					short subEntry = lookup[revcode & 0x1ff];
					int treeLen = 1 << (subEntry & 0x0f);
					int subTree = -(subEntry >> 4);
					do {
						lookup[subTree | (revcode >> 9)] = (short) ((i << 4) | bits);
						revcode += 1 << bits;
					} while (revcode < treeLen);
				}
				
				// Moves on to the next canonical code of this length.
				nextCode[bits] = code + (1 << (16 - bits));
			}
		}
	}
	
	/**
	 * Reads the next symbol from input.  The symbol is encoded using the
	 * huffman tree.
	 * @param in
	 * the input stream where to read the symbol from.
	 * @return the symbol, or -1 if an end of stream has been reached.
	 */
	public int decodeSymbol(BitInputStream in) {
		int code;
		// A negative peek means fewer than 9 bits remain in the stream.
		if ((code = in.peekBits(9)) >= 0) {
			short entry = lookup[code];
			if (entry >= 0) {
				in.skipBits(entry & 0x0f);
				return entry >> 4;
			} else {
				/* using subtree */
				int subtree = -(entry >> 4);
				int subcode;
				if ((subcode = in.peekBits(entry & 0x0f)) >= 0) {
					/* check there is enough bits in the input stream */
					entry = lookup[subtree | subcode >> 9];
					in.skipBits(entry & 0x0f);
					return entry >> 4;
				} else { /* not enough bits for the full code; try the bits that are left */
					int bits = in.bitCount();
					int lowSubCode = in.peekBits(bits);
					entry = lookup[subtree | lowSubCode >> 9];
					if ((entry & 0x0f) > bits)
						return -1;
					
					in.skipBits(entry & 0x0f);
					return entry >> 4;
				}
			}
		} else { /* less than 9 bits */
			int bits = in.bitCount();
			code = in.peekBits(bits);
			short entry = lookup[code];
			// A short tail can only match a main-table code that fits in the remaining bits;
			// subtable entries are never followed here.
			if(entry >= 0 && (entry & 0x0f) <= bits) {
				in.skipBits(entry & 0x0f);
				return entry >> 4;
			} else {
				return -1;
			}
		}
	}
}
