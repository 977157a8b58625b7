/*
 * Reads and builds MQTT control packets. The receiving constructor reads the header byte and the
 * remaining length, leaving the buffer at the body start so reads proceed in order; rewind returns
 * there. An outgoing packet collects its body in a ByteWriter, and toByteArray freezes that body
 * into the buffer before prefixing the header and the encoded length. The flag setters edit the
 * low bits of header in place.
 */
package SyvaZo;

import java.nio.ByteBuffer;

/**
 * An MQTT control packet: a fixed header (type in the high four bits, flags in the low four,
 * then the remaining length as a variable byte integer) and a body. A received packet is read
 * from its body; an outgoing one is written, and toByteArray puts the header before it.
 */
public class MqttPacket {
    private int header;
    private int packetId;
    /**
     * -1 marks an outgoing packet whose body is not frozen yet; toByteArray checks for it.
     */
    private int bodyLength = -1;
    /**
     * Offset of the body in the buffer: just after the fixed header for a received packet, 0 for
     * an outgoing one.
     */
    private int bodyStart = 0;
    private ByteBuffer body;
    private final ByteWriter out = new ByteWriter();

    public MqttPacket(byte[] data) {
        this.body = ByteBuffer.wrap(data);
        // The mask keeps the byte unsigned, so a byte of -110 becomes 146.
        this.header = this.body.get() & 255;
        this.bodyLength = this.readVariableInt();
        this.bodyStart = this.body.position();
    }

    public MqttPacket(int type) {
        // The type goes in the high four bits and all flags start clear; for example, type 3 gives
        // header 48.
        this.header = type << 4;
    }

    public int getQos() {
        // QoS is bits 1 and 2; for example, header 0x34 gives (0x34 >> 1) & 3 = 2.
        return (this.header >> 1) & 3;
    }

    public void setQos(int qos) {
        // Bits 1 and 2 (mask 6) are cleared before the new level is or-ed in. qos is cut to two
        // bits, so 5 becomes 1.
        this.header = (this.header & ~6) | (qos & 3) << 1;
    }

    public boolean hasRetainFlag() {
        return (this.header & 1) != 0;
    }

    public void setRetainFlag(boolean retain) {
        this.header = retain ? this.header | 1 : this.header & ~1;
    }

    public boolean hasDupFlag() {
        return (this.header & 8) != 0;
    }

    public void setDupFlag(boolean dup) {
        this.header = dup ? this.header | 8 : this.header & ~8;
    }

    public int getPacketId() {
        return this.packetId;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    // The remaining length; -1 for an outgoing packet until toByteArray.
    public int getBodyLength() {
        return this.bodyLength;
    }

    public int getPosition() {
        return this.body.position();
    }

    public void rewind() {
        this.body.position(this.bodyStart);
    }

    public int readShort() {
        // Reads two big-endian bytes and masks them to 0..65535.
        return this.body.getShort() & 0xFFFF;
    }

    public byte[] readBytes(int count) {
        byte[] bytes = new byte[count];
        this.body.get(bytes);
        return bytes;
    }

    public String readString() {
        // Reads a two-byte length prefix, then that many bytes as text.
        return Bytes.toText(this.readBytes(this.readShort()));
    }

    public int readVariableInt() {
        int value = 0;
        // Each byte carries seven value bits, lowest group first, for at most four bytes (shifts
        // 0, 7, 14 and 21).
        for (int shift = 0; shift < 28; shift += 7) {
            int digit = this.body.get();
            // For example, bytes 0xC1 0x02 give 65 | 2 << 7 = 321.
            value |= (digit & 127) << shift;
            if ((digit & 128) == 0) {
                return value;
            }
        }
        // Reached only when the fourth byte still has its continuation bit set.
        throw new IllegalArgumentException("Malformed variable byte integer.");
    }

    public void writeShort(int value) {
        this.out.writeShort(value);
    }

    public void writeString(String text) {
        this.out.writeString(text);
    }

    public void writeBytes(byte[] bytes) {
        this.out.writeBytes(bytes);
    }

    // The first call ends an outgoing packet's body; later writes are not sent.
    public byte[] toByteArray() {
        // Only the first call on an outgoing packet freezes the writer's bytes; a received packet
        // keeps its own buffer.
        if (this.bodyLength < 0) {
            this.body = ByteBuffer.wrap(this.out.getBytes());
            this.bodyLength = this.body.limit();
        }
        ByteWriter packet = new ByteWriter();
        packet.write(this.header);
        packet.writeVariableInt(this.bodyLength);
        // For a received packet, this re-emits the original body from bodyStart after a header
        // rebuilt from the current flags.
        packet.write(this.body.array(), this.bodyStart, this.bodyLength);
        return packet.getBytes();
    }
}
