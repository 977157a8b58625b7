/*
 * Encrypts or decrypts byte arrays with a keystream and authenticates them with a MAC over the
 * AAD, the data and their lengths. init or reinit stores the key, nonce, AAD and tag. The first
 * encrypt, decrypt or processRange call of a message keys the keystream and MAC and absorbs the
 * padded AAD, and later calls stream more data while state stays 2. processRange ends the message:
 * it pads the data, adds both lengths, finishes the MAC, and then writes the tag on encryption or
 * checks it on decryption. It then resets state and dataLength, so the next call starts over with
 * the stored key, nonce and counter.
 */
package SyvaZo;

import java.security.MessageDigest;
import org.bouncycastle.crypto.CryptoException;

/**
 * Stream cipher with a MAC. keystream produces the keystream and mac computes the tag.
 * state is 0 before setup, 1 after the AAD is absorbed and 2 while data is processed.
 */
public class GcmCipher {
    /**
     * Produces the keystream. initCipher keys it again from key, nonce and counter at the start of
     * each message.
     */
    private KeystreamGenerator keystream = new KeystreamGenerator();
    private MessageAuthenticator mac = new MessageAuthenticator();
    private int state = 0;
    /**
     * Bytes of data in the current message. It grows with every encrypt, decrypt or processRange
     * chunk until the tag is finalised, and then returns to 0.
     */
    private long dataLength = 0L;
    /**
     * Direction used by processRange. init sets it, and after that it follows whichever of encrypt
     * or decrypt ran last.
     */
    private boolean encrypting = true;
    private byte[] tag = new byte[16];
    /**
     * On encryption, tagBits / 8 bytes of the MAC output are copied into tag, so 128 gives 16
     * bytes and 96 gives 12.
     */
    private int tagBits = 128;
    private byte[] aad = null;
    private byte[] nonce = null;
    private byte[] key = null;
    private long counter = 0L;
    /**
     * When true, neither the AAD nor the data is padded to 16 bytes, and the two length blocks are
     * left out of the MAC.
     */
    private boolean skipPadding = false;

    public GcmCipher() {
        this.reset();
    }

    /**
     * Returns 0 in every case.
     */
    public int reset() {
        this.keystream.reset();
        this.mac.reset();
        this.state = 0;
        this.dataLength = 0L;
        this.encrypting = true;
        this.tag = new byte[16];
        this.tagBits = 128;
        this.aad = null;
        this.nonce = null;
        this.key = null;
        this.counter = 0L;
        this.skipPadding = false;
        return 0;
    }

    /**
     * Returns the stored array itself, not a copy; on encryption the computed tag is copied into
     * this same array.
     */
    public byte[] getTag() {
        return this.tag;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public void setSkipPadding(boolean skipPadding) {
        this.skipPadding = skipPadding;
    }

    /**
     * key and counter are set only here and by reset; reinit changes only nonce, AAD, tag and
     * tagBits.
     */
    public void init(byte[] key, byte[] nonce, byte[] aad, byte[] tag, int tagBits, long counter, boolean encrypt) {
        this.key = key;
        this.counter = counter;
        this.encrypting = encrypt;
        // A new message: the keystream is set up again on the next processBytes call.
        this.reinit(nonce, aad, tag, tagBits);
        this.mac.clear();
    }

    public void reinit(byte[] nonce, byte[] aad, byte[] tag, int tagBits) {
        this.nonce = nonce;
        this.aad = aad;
        this.tag = tag;
        this.tagBits = tagBits;
        this.keystream.reset();
        this.mac.reset();
        this.dataLength = 0L;
        this.state = 0;
    }

    /**
     * The data is processed before encrypting is set, so the flag only affects a later
     * processRange call.
     */
    public byte[] encrypt(byte[] input) throws Exception {
        byte[] output = this.processBytes(input, true);
        this.encrypting = true;
        return output;
    }

    public byte[] decrypt(byte[] input) throws Exception {
        byte[] output = this.processBytes(input, false);
        this.encrypting = false;
        return output;
    }

    /**
     * Ends the current message: the range is processed as its last chunk, then the stored tag and
     * direction are used to write or check the tag.
     */
    public byte[] processRange(byte[] data, int offset, int length) throws Exception {
        return this.doProcessRange(data, offset, length, this.tag, this.encrypting);
    }

    /**
     * Order matters: the keystream is initialised before it processes the 64-byte zero block, and
     * mac.init receives that same block afterwards.
     */
    private void initCipher(byte[] key, byte[] nonce, long counter) throws Exception {
        byte[] blankBlock = new byte[64];
        this.keystream.init(key, nonce, counter);
        this.keystream.process(blankBlock);
        this.mac.init(blankBlock);
        this.state = 0;
    }

    /**
     * Example: a 20-byte AAD gives 20 % 16 = 4, so 12 zero bytes follow it, while a 32-byte AAD
     * gets none. aad must be non-null, and reset leaves it null until init or reinit supplies one.
     */
    private void updateAad(byte[] aad) {
        int paddingLength = aad.length % 16;
        this.mac.update(aad, 0, aad.length);
        if (paddingLength > 0 && !this.skipPadding) {
            byte[] padding = new byte[16 - paddingLength];
            this.mac.update(padding, 0, padding.length);
        }

        this.state = 1;
    }

    private byte[] processBytes(byte[] data, boolean encrypting) throws Exception {
        // Setup runs only while state is not 2, which is at the start of a message; later chunks
        // continue the same keystream and MAC.
        if (this.state != 2) {
            this.initCipher(this.key, this.nonce, this.counter);
            this.updateAad(this.aad);
        }

        if (this.state == 1) {
            this.state = 2;
        }

        if (this.state != 2) {
            throw new CryptoException("Invalid arguments.");
        } else {
            if (data == null) {
                data = new byte[0];
            }

            this.dataLength += (long) data.length;
            // Encryption feeds the MAC after the keystream step and decryption feeds it before.
            // With the array changed in place, both directions give the MAC the ciphertext.
            if (encrypting) {
                this.keystream.process(data);
                this.mac.update(data, 0, data.length);
            } else {
                this.mac.update(data, 0, data.length);
                this.keystream.process(data);
            }

            // Returns the same array it was given, or the new empty array when the input was null.
            return data;
        }
    }

    private byte[] doProcessRange(byte[] data, int offset, int length, byte[] tag, boolean encrypting) throws Exception {
        // Example: offset 4 with length 10 needs an array of at least 14 bytes.
        if (offset + length > data.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        } else {
            // The range is copied first, so the caller's array is not passed on and the result is
            // a new array of exactly length bytes.
            byte[] block = new byte[length];
            System.arraycopy(data, offset, block, 0, length);
            byte[] resultBlock = this.processBytes(block, encrypting);
            if (this.state != 2) {
                throw new CryptoException("Invalid arguments");
            } else {
                if (!this.skipPadding) {
                    byte[] lengthBlock = new byte[8];
                    // dataLength covers every chunk since setup, including earlier encrypt or
                    // decrypt calls. For 37 bytes in all, 37 % 16 = 5, so 11 zero bytes are added.
                    int paddingLength = (int) (this.dataLength % 16L);
                    if (paddingLength > 0) {
                        byte[] padding = new byte[16 - paddingLength];
                        this.mac.update(padding, 0, padding.length);
                    }

                    // The AAD length comes first and the data length second, each as an 8-byte
                    // count of bytes.
                    writeLengthBlock(lengthBlock, this.aad.length);
                    this.mac.update(lengthBlock, 0, lengthBlock.length);
                    writeLengthBlock(lengthBlock, this.dataLength);
                    this.mac.update(lengthBlock, 0, lengthBlock.length);
                }

                this.mac.finish();
                if (encrypting) {
                    // A null tag is created with tagBits / 8 bytes; an existing tag array shorter
                    // than that makes the copy throw.
                    if (this.tag == null) {
                        this.tag = new byte[this.tagBits / 8];
                    }

                    System.arraycopy(this.mac.getTag(), 0, this.tag, 0, this.tagBits / 8);
                } else {
                    // The given tag is compared with the whole computed MAC tag.
                    // MessageDigest.isEqual returns false when the lengths differ, so a shortened
                    // tag is rejected.
                    if (tag == null || tag.length == 0) {
                        throw new CryptoException("tag not exists.");
                    }

                    if (!MessageDigest.isEqual(tag, this.mac.getTag())) {
                        throw new BitStreamException(2001, "Failed to decrypt: invalid cipher/tag.");
                    }
                }

                // Resetting state and the data count makes the next call start a new message.
                this.state = 0;
                this.dataLength = 0L;
                return resultBlock;
            }
        }
    }

    // Writes the value as 8 little-endian bytes.
    private static void writeLengthBlock(byte[] buffer, long number) {
        int upperHalf = (int) (number >> 32);
        if (buffer == null || buffer.length < 8) {
            buffer = new byte[8];
        }

        int i;
        // Example: 300 is 0x12C, which gives the bytes 2C 01 00 00, followed by four zero bytes
        // taken from upperHalf.
        for (i = 0; i < 4; ++i) {
            buffer[i] = (byte) ((int) (number >> i * 8));
        }

        for (i = 0; i < 4; ++i) {
            buffer[4 + i] = (byte) (upperHalf >> i * 8);
        }

    }
}
