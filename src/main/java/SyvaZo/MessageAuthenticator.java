/*
 * Computes a 16-byte Poly1305 tag. Call init with a keystream block, update with the data, then
 * finish, and read the result from getTag.
 */
package SyvaZo;

import java.util.Arrays;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The one-time Poly1305 MAC of RFC 8439, keyed by the first 32 bytes of a keystream block.
 */
public class MessageAuthenticator {
    private final Poly1305 mac = new Poly1305();
    private final byte[] tag = new byte[16];

    public void init(byte[] block) {
        // Only bytes 0 to 31 of block become the key, so block must hold at least 32 bytes.
        this.mac.init(new KeyParameter(block, 0, 32));
    }

    public void update(byte[] data, int offset, int length) {
        this.mac.update(data, offset, length);
    }

    public void finish() {
        this.mac.doFinal(this.tag, 0);
    }

    public byte[] getTag() {
        // The same array is returned each time and is overwritten by the next finish or clear, so
        // copy it to keep it.
        return this.tag;
    }

    public void reset() {
        this.mac.reset();
    }

    // Wipes the last tag.
    public void clear() {
        Arrays.fill(this.tag, (byte) 0);
    }
}
