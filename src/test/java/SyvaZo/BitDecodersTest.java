package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.rangecoder.RangeCoder;
import org.tukaani.xz.rangecoder.RangeEncoderToStream;

class BitDecodersTest {
  @Test
  void bitInputInPieces() {
    BitInputStream in = new BitInputStream();
    in.appendInput(new byte[] {(byte) 0xB5, 1, 2}, 0, 3);
    assertEquals(3, in.bytesRemaining());
    assertEquals(5, in.peekBits(3));
    assertEquals(5, in.readBits(3));
    in.alignToByte();
    assertEquals(1, in.readBits(8));
    assertTrue(in.isExhausted());
    assertEquals(1, in.bytesRemaining());
    assertEquals(100, assertThrows(BitStreamException.class, () -> in.readBits(9)).getCode());
    assertEquals(-1, in.readBitsOrEof(9));
    assertEquals(2, in.readBits(8));
    in.appendInput(new byte[] {9, 3, 4, 5, 6, 9}, 1, 4);
    assertEquals(3, in.readBits(8));
    in.appendInput(new byte[] {7}, 0, 1); // 5 and 6 are still unread
    byte[] out = new byte[3];
    assertEquals(3, in.readBytes(out, 0, 3));
    assertArrayEquals(new byte[] {4, 5, 6}, out);
    assertEquals(7, in.readBits(8));
    assertThrows(BitStreamException.class, () -> in.readBits(1));
    assertEquals(199, assertThrows(BitStreamException.class, () -> in.appendInput(new byte[2], 1, 2)).getCode());
  }

  /** Packs {code, length} pairs, each code most significant bit first, as deflate does. */
  private static BitInputStream bits(int... codes) {
    byte[] out = new byte[64];
    int n = 0;
    for (int i = 0; i < codes.length; i += 2)
      for (int b = codes[i + 1] - 1; b >= 0; b--, n++)
        out[n >> 3] |= ((codes[i] >> b) & 1) << (n & 7);
    BitInputStream in = new BitInputStream();
    in.appendInput(out, 0, (n + 7) / 8);
    return in;
  }

  @Test
  void huffmanSymbols() {
    HuffmanDecoder literals = HuffmanDecoder.fixedLiteralTree();
    BitInputStream in = bits(0x30 + 'A', 8, 0x190 + 200 - 144, 9, 0xC0 + 285 - 280, 8, 0, 7);
    for (int symbol : new int[] {'A', 200, 285, 256, -1})
      assertEquals(symbol, literals.decodeSymbol(in));
    in = bits(17, 5, 3, 5);
    assertEquals(17, HuffmanDecoder.fixedDistanceTree().decodeSymbol(in));
    assertEquals(3, HuffmanDecoder.fixedDistanceTree().decodeSymbol(in));

    // symbol k < 10 has k + 1 bits (k ones, then a zero); 10 and 11 have 11 bits
    HuffmanDecoder tree = new HuffmanDecoder(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11});
    in = bits(0x7FF, 11, 0x3FE, 10, 0, 1, 0x7FE, 11, 0xE, 4);
    for (int symbol : new int[] {11, 9, 0, 10, 3})
      assertEquals(symbol, tree.decodeSymbol(in));
    assertEquals(101, assertThrows(BitStreamException.class, () -> new HuffmanDecoder(new byte[] {2, 2, 2})).getCode());
  }

  @Test
  void bitTreeSymbols() throws Exception {
    ByteArrayOutputStream coded = new ByteArrayOutputStream();
    RangeEncoderToStream encoder = new RangeEncoderToStream(coded);
    short[] forward = new short[8], reverse = new short[16], shared = new short[22];
    RangeCoder.initProbs(forward);
    RangeCoder.initProbs(reverse);
    RangeCoder.initProbs(shared);
    for (int i = 0; i < 40; i++) {
      encoder.encodeBitTree(forward, i * 5 % 8);
      encoder.encodeReverseBitTree(reverse, i * 3 % 16);
      for (int b = 0, m = 1; b < 4; b++) {
        int bit = (i * 7 % 16 >> b) & 1;
        encoder.encodeBit(shared, 6 + m, bit);
        m = (m << 1) | bit;
      }
    }
    encoder.finish();

    RangeDecoder decoder = new RangeDecoder(new ByteArrayInputStream(coded.toByteArray()));
    BitTreeDecoder forwardTree = new BitTreeDecoder(3), reverseTree = new BitTreeDecoder(4);
    forwardTree.reset();
    reverseTree.reset();
    short[] probs = new short[22];
    RangeDecoder.initProbabilities(probs);
    for (int i = 0; i < 40; i++) {
      assertEquals(i * 5 % 8, forwardTree.decode(decoder));
      assertEquals(i * 3 % 16, reverseTree.decodeReverse(decoder));
      assertEquals(i * 7 % 16, BitTreeDecoder.decodeReverseAt(probs, 6, decoder, 4));
    }
    assertThrows(EOFException.class, () -> new RangeDecoder(new ByteArrayInputStream(new byte[4])));
  }
}
