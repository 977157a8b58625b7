/*
 * Builds packet bytes on a ByteArrayOutputStream; a string goes out as its UTF-8 byte length
 * followed by the bytes.
 */
package SyvaZo;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of an MQTT packet: 2-byte big-endian integers, strings with a 2-byte length
 * and variable byte integers (MQTT 5.0 section 1.5).
 */
public class ByteWriter extends ByteArrayOutputStream {
    public void writeShort(int value) {
        // write keeps only the low 8 bits, so 300 is written as 0x01 0x2C.
        this.write(value >> 8);
        this.write(value);
    }

    public void writeString(String text) {
        byte[] bytes = Bytes.toBytes(text);
        this.writeShort(bytes.length);
        this.writeBytes(bytes);
    }

    // Seven bits a byte, low first; the top bit says another byte follows.
    public void writeVariableInt(int value) {
        do {
            // For 300: 300 & 127 = 44, sent with the top bit as 0xAC, then 300 >>> 7 = 2 as 0x02;
            // the do-while writes 0 as one zero byte.
            int digit = value & 127;
            value >>>= 7;
            this.write(value > 0 ? digit | 128 : digit);
        } while (value > 0);
    }

    public byte[] getBytes() {
        return this.toByteArray();
    }
}
