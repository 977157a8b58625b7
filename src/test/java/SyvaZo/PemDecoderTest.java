/*
 * Drives PemDecoder the way a streaming reader would, handing it data chunk by chunk. When feed
 * returns true, the decoder has taken over the chunk and the caller copies the decoder's output
 * window instead; when it returns false, the raw chunk passes through untouched. After the last
 * chunk, drain hands back any bytes still held, or null. The tests check that the armour lines are
 * stripped at any chunk size, that unarmoured or partial data survives unchanged, and that
 * trailing junk or a missing end marker raises code 10000.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class PemDecoderTest {
    /**
     * The expected result keeps every newline inside the markers, including the one right after
     * the begin line.
     */
    static final String INNER = "\nTUlJQmlqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FZOEFNSUlCaWdLQ0FZRUF0\nQQ==\n";
    static final String ARMOURED = "-----BEGIN CMS-----" + INNER + "-----END CMS-----\r\n";

    // Feeds each chunk from offset 3 of its own array, as a reader would.
    static String decode(String text, int chunk) {
        byte[] data = Bytes.toBytes(text);
        PemDecoder decoder = new PemDecoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int pos = 0; pos < data.length; pos += chunk) {
            int n = Math.min(chunk, data.length - pos);
            // Padding with '#' on both sides makes any read outside offset 3 and length n show up
            // in the output and fail the comparison.
            byte[] buf = new byte[n + 6];
            Arrays.fill(buf, (byte) '#');
            System.arraycopy(data, pos, buf, 3, n);
            // Only one of the two windows is copied per chunk: either the decoder's output or the
            // original bytes, never both.
            if (decoder.feed(buf, 3, n))
                out.write(decoder.getOutput(), decoder.getOutputOffset(), decoder.getOutputLength());
            else
                out.write(buf, 3, n);
        }
        // Bytes held back while the decoder decides whether a prefix is a marker are returned
        // here; null means nothing is pending.
        byte[] rest = decoder.drain();
        if (rest != null)
            out.writeBytes(rest);
        return out.toString();
    }

    @Test
    void stripsTheArmourFedWholeOrInPieces() {
        // Chunk sizes of 1, 5, 7, 11 and 30 split the begin and end markers at different points,
        // so every resumption path is exercised.
        for (int chunk : new int[] { ARMOURED.length(), 1, 5, 7, 11, 30 })
            assertEquals(INNER, decode(ARMOURED, chunk), "chunk " + chunk);
        PemDecoder decoder = new PemDecoder();
        byte[] data = Bytes.toBytes(ARMOURED);
        // The begin line is 19 bytes, so 25 bytes reach into the body and the decoder must report
        // that it is inside the block.
        decoder.feed(data, 0, 25);
        assertTrue(decoder.isInBlock());
    }

    @Test
    void passesUnarmouredDataThrough() {
        // A PGP header passes through untouched, and "-----BEG" is a marker prefix that never
        // completes.
        for (String text : new String[] { "plain text, no armour", "-----BEGIN PGP-----\nabc\n", "-----BEG" })
            for (int chunk : new int[] { text.length(), 1, 4, 11 })
                assertEquals(text, decode(text, chunk), text + " / " + chunk);

        PemDecoder decoder = new PemDecoder();
        // The partial marker is accepted but held back with no output until drain returns it, so a
        // caller that skips drain loses those bytes.
        assertTrue(decoder.feed(Bytes.toBytes("-----BEG"), 0, 8));
        assertEquals(0, decoder.getOutputLength());
        assertArrayEquals(Bytes.toBytes("-----BEG"), decoder.drain());
    }

    @Test
    void rejectsJunkAfterTheEndMarkerOrAMissingEnd() {
        // Code 10000 is raised whether the stray "x" arrives in the same chunk as the end marker
        // or on its own.
        for (int chunk : new int[] { 200, 1, 7 }) {
            BitStreamException e = assertThrows(BitStreamException.class, () -> decode(ARMOURED + "x", chunk));
            assertEquals(10000, e.getCode());
        }
        assertEquals(10000, assertThrows(BitStreamException.class,
                () -> decode("-----BEGIN CMS-----\nQQ==\n", 4)).getCode());
    }
}
