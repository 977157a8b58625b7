/*
 * Checks GcmCipher against a fixed key, nonce, associated data, ciphertext and tag. Encryption is
 * tested as one call and in pieces, decryption with tag checking, and init and reinit as the start
 * of a new message. The cipher keeps running state between calls: encrypt continues the current
 * message, while processRange finishes it. After processRange the cipher is ready to start the
 * same message over, because a second whole call yields the same tag.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import org.bouncycastle.crypto.CryptoException;
import org.junit.jupiter.api.Test;

class GcmCipherTest {
    // RFC 8439 section 2.8.2
    static final byte[] KEY = HexFormat.of().parseHex("808182838485868788898a8b8c8d8e8f909192939495969798999a9b9c9d9e9f");
    static final byte[] NONCE = HexFormat.of().parseHex("070000004041424344454647");
    static final byte[] AAD = HexFormat.of().parseHex("50515253c0c1c2c3c4c5c6c7");
    static final byte[] TEXT = Bytes.toBytes("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future, sunscreen would be it.");
    static final String CIPHER = "d31a8d34648e60db7b86afbc53ef7ec2a4aded51296e08fea9e2b5a736ee62d63dbea45e8ca9671282fafb69da92728b"
            + "1a71de0a9e060b2905d6a5b67ecd3b3692ddbd7f2d778b8c9803aee328091b58fab324e4fad675945585808b4831d7bc3ff4def08e4b7a9de576d26586cec64b6116";
    static final String TAG = "1ae10b594f09e26a7e902ecbd0600691";

    /**
     * A tag is passed only when decrypting, where it is the value to check against; 128 matches
     * the 16-byte tag that getTag returns.
     */
    static GcmCipher cipher(byte[] tag, boolean encrypt) {
        GcmCipher c = new GcmCipher();
        c.init(KEY, NONCE, AAD, tag, 128, 0, encrypt);
        return c;
    }

    @Test
    void encryptsTheRfcVectorWholeAndInPieces() throws Exception {
        GcmCipher c = cipher(null, true);
        // A fresh copy of TEXT for each call keeps the constant unchanged, whatever processRange
        // does with its buffer.
        assertEquals(CIPHER, HexFormat.of().formatHex(c.processRange(TEXT.clone(), 0, TEXT.length)));
        assertEquals(TAG, HexFormat.of().formatHex(c.getTag()));
        c.processRange(TEXT.clone(), 0, TEXT.length); // the same message again
        assertEquals(TAG, HexFormat.of().formatHex(c.getTag()));

        c = cipher(null, true);
        byte[] out = new byte[TEXT.length];
        // Pieces of 7 and 63 bytes go through encrypt, and the rest through processRange. The rest
        // sits at offset 5 of a larger buffer, so offset and length must be honoured for the bytes
        // and tag to match one whole call.
        System.arraycopy(c.encrypt(Arrays.copyOfRange(TEXT, 0, 7)), 0, out, 0, 7);
        System.arraycopy(c.encrypt(Arrays.copyOfRange(TEXT, 7, 70)), 0, out, 7, 63);
        byte[] padded = new byte[TEXT.length + 10];
        System.arraycopy(TEXT, 70, padded, 5, TEXT.length - 70);
        System.arraycopy(c.processRange(padded, 5, TEXT.length - 70), 0, out, 70, TEXT.length - 70);
        assertEquals(CIPHER, HexFormat.of().formatHex(out));
        assertEquals(TAG, HexFormat.of().formatHex(c.getTag()));
    }

    @Test
    void initStartsANewMessage() throws Exception {
        GcmCipher c = new GcmCipher();
        // Two rounds on one object show that init clears whatever the previous message left.
        for (int i = 0; i < 2; i++) {
            c.init(KEY, NONCE, AAD, null, 128, 0, true);
            assertEquals(CIPHER, HexFormat.of().formatHex(c.processRange(TEXT.clone(), 0, TEXT.length)));
            assertEquals(TAG, HexFormat.of().formatHex(c.getTag()));
        }
    }

    @Test
    void decryptsAndChecksTheTag() throws Exception {
        byte[] cipherText = HexFormat.of().parseHex(CIPHER);
        byte[] tag = HexFormat.of().parseHex(TAG);
        assertArrayEquals(TEXT, cipher(tag, false).processRange(cipherText.clone(), 0, cipherText.length));

        byte[] badTag = tag.clone();
        // Flipping the last bit of the tag, or a single ciphertext bit, makes the check fail with
        // BitStreamException code 2001.
        badTag[15] ^= 1;
        BitStreamException e = assertThrows(BitStreamException.class,
                () -> cipher(badTag, false).processRange(cipherText.clone(), 0, cipherText.length));
        assertEquals(2001, e.getCode());
        byte[] badText = cipherText.clone();
        badText[40] ^= 1;
        assertEquals(2001, assertThrows(BitStreamException.class,
                () -> cipher(tag, false).processRange(badText, 0, badText.length)).getCode());
        // Decrypting without a tag fails with the library's CryptoException instead of the 2001
        // error.
        assertThrows(CryptoException.class, () -> cipher(null, false).processRange(cipherText.clone(), 0, cipherText.length));
        // Starting at offset 10 with the full length runs past the end of the array and must
        // throw.
        assertThrows(Exception.class, () -> cipher(tag, false).processRange(cipherText, 10, cipherText.length));
    }

    @Test
    void reinitStartsANewMessageUnderTheSameKey() throws Exception {
        byte[] nonce2 = HexFormat.of().parseHex("000000000000000000000001");
        GcmCipher c = cipher(null, true);
        c.processRange(TEXT.clone(), 0, TEXT.length);
        // reinit keeps the key but takes a new nonce, so its output must match a fresh cipher set
        // up with that nonce and differ from the first message.
        c.reinit(nonce2, AAD, null, 128);
        byte[] second = c.processRange(TEXT.clone(), 0, TEXT.length);

        GcmCipher fresh = new GcmCipher();
        fresh.init(KEY, nonce2, AAD, null, 128, 0, true);
        assertArrayEquals(fresh.processRange(TEXT.clone(), 0, TEXT.length), second);
        assertArrayEquals(fresh.getTag(), c.getTag());
        assertNotEquals(CIPHER, HexFormat.of().formatHex(second));
    }
}
