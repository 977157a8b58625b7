/*
 * Wraps a ChaCha20 engine. Callers set the key, nonce and starting block in init, then XOR data
 * with the keystream through process.
 */
package SyvaZo;

import org.bouncycastle.crypto.engines.ChaCha7539Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The ChaCha20 keystream of RFC 8439 (32-byte key, 12-byte nonce, 32-bit block counter).
 */
public class KeystreamGenerator {
    private final ChaCha7539Engine engine = new ChaCha7539Engine();

    public void init(byte[] key, byte[] nonce, long counter) {
        this.engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        // Each block is 64 bytes, so counter 1 starts at byte 64 and leaves block 0 unused by
        // process.
        this.engine.skip(counter * 64L);
    }

    // XORs the keystream into data in place.
    public void process(byte[] data) {
        this.engine.processBytes(data, 0, data.length, data, 0);
    }

    public void reset() {
        this.engine.reset();
    }
}
