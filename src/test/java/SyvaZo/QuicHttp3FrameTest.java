/*
 * Round-trips two QUIC/HTTP3 frame types and the variable-length integer through PacketBuffer,
 * comparing the bytes with fixed hex strings. A NEW_CONNECTION_ID frame writes its own type but is
 * read after the caller has consumed that type. A PUSH_PROMISE frame reads and writes its type and
 * length itself. Truncated input shows up as IndexOutOfBoundsException.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class QuicHttp3FrameTest {
    static final HexFormat HEX = HexFormat.of();

    @Test
    void newConnectionIdFrameFollowsRfc9000() {
        NewConnectionIdFrame frame = new NewConnectionIdFrame();
        frame.sequenceNumber = 15293;
        frame.retirePriorTo = 37;
        frame.connectionId = HEX.parseHex("c0ffee01");
        frame.statelessResetToken = HEX.parseHex("00112233445566778899aabbccddeeff");
        PacketBuffer out = new PacketBuffer();
        frame.write(out);
        byte[] bytes = out.toByteArray();
        // The type 0x18 is one byte. Sequence 15293 takes two bytes: 0x40 marks the two-byte form,
        // and 0x3bbd = 15293. Then come 37, the id length 04, the four id bytes and the 16-byte
        // token.
        assertEquals("18" + "7bbd" + "25" + "04" + "c0ffee01" + "00112233445566778899aabbccddeeff", HEX.formatHex(bytes));

        PacketBuffer in = new PacketBuffer(bytes);
        // read() starts after the frame type, so the test consumes the type 24 itself before
        // handing over the buffer.
        assertEquals(24, in.readVarInt());
        NewConnectionIdFrame read = new NewConnectionIdFrame();
        read.read(in);
        assertEquals(15293, read.sequenceNumber);
        assertEquals(37, read.retirePriorTo);
        assertArrayEquals(frame.connectionId, read.connectionId);
        assertArrayEquals(frame.statelessResetToken, read.statelessResetToken);
        assertEquals(0, in.available());
        assertEquals("NEW_CONN_ID: (SeqNum: 15293, RetirePriorTo: 37, ConnId: c0ffee01)", read.toString());

        // Sequence 1, retire-prior-to 2 and id length 4 parse, but only two id bytes remain, so
        // the read runs off the end.
        assertThrows(IndexOutOfBoundsException.class, () -> new NewConnectionIdFrame().read(new PacketBuffer(HEX.parseHex("0102040a0b"))));
    }

    @Test
    void varIntsTakeOneTwoFourOrEightBytes() {
        long[] values = { 37, 15293, 494878333, 151288809941952652L };
        // The top two bits of the first byte pick the length: 00 means 1 byte, 01 means 2, 10
        // means 4 and 11 means 8, as in 0x25, 0x7b, 0x9d and 0xc2.
        String[] encoded = { "25", "7bbd", "9d7f3e7d", "c2197c5eff14e88c" };
        for (int i = 0; i < values.length; i++) {
            PacketBuffer out = new PacketBuffer();
            out.writeVarInt(values[i]);
            assertEquals(encoded[i], HEX.formatHex(out.toByteArray()));
            assertEquals(values[i], new PacketBuffer(HEX.parseHex(encoded[i])).readVarInt());
        }
        // A two-byte encoding of a value that fits in one byte is still accepted on read.
        assertEquals(37, new PacketBuffer(HEX.parseHex("4025")).readVarInt());
        // 2^62 and negative numbers are rejected because eight bytes leave only 62 value bits.
        assertThrows(IllegalArgumentException.class, () -> new PacketBuffer().writeVarInt(1L << 62));
        assertThrows(IllegalArgumentException.class, () -> new PacketBuffer().writeVarInt(-1));
    }

    @Test
    void pushPromiseFrameReadsAndWritesTheSameBytes() {
        // Type 05, then length 06, which counts the two-byte push id 0x412c (0x012c = 300) plus
        // the four field-section bytes.
        byte[] bytes = HEX.parseHex("0506" + "412c" + "0000d1d7");
        PushPromiseFrame frame = new PushPromiseFrame();
        frame.read(new PacketBuffer(bytes));
        assertArrayEquals(HEX.parseHex("0000d1d7"), frame.getEncodedFieldSection());
        assertEquals("[Http3.PushPromiseFrame] Length(6), PushId(300), EncodedFieldSection(0000d1d7)", frame.toString());

        PacketBuffer out = new PacketBuffer();
        frame.write(out);
        assertArrayEquals(bytes, out.toByteArray());

        // A frame that was never read has no push id to write.
        assertThrows(IllegalArgumentException.class, () -> new PushPromiseFrame().write(new PacketBuffer()));
        // The frame claims length 9 but only two bytes follow.
        assertThrows(IndexOutOfBoundsException.class, () -> frame.read(new PacketBuffer(HEX.parseHex("0509412c"))));
    }
}
