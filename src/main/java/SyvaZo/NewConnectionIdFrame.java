/*
 * Reads and writes a QUIC NEW_CONNECTION_ID frame of type 24. It holds a sequence number and a
 * retire-prior-to value as variable-length integers, a one-byte id length, the connection id, and
 * a 16-byte stateless reset token.
 */
package SyvaZo;

class NewConnectionIdFrame extends QuicFrame {
    public long sequenceNumber;
    public long retirePriorTo;
    public byte[] connectionId;
    public byte[] statelessResetToken;

    public NewConnectionIdFrame() {
        this.frameType = 24;
    }

    @Override
    public void read(PacketBuffer buffer) {
        // read starts after the type byte, whereas write emits that byte first.
        this.sequenceNumber = buffer.readVarInt();
        this.retirePriorTo = buffer.readVarInt();
        // Masking with 255 reads the length as unsigned, 0 to 255.
        int length = buffer.readByte() & 255;
        this.connectionId = buffer.readBytes(length);
        this.statelessResetToken = buffer.readBytes(16);
    }

    @Override
    public void write(PacketBuffer buffer) {
        buffer.writeByte(24);
        buffer.writeVarInt(this.sequenceNumber);
        buffer.writeVarInt(this.retirePriorTo);
        buffer.writeByte(this.connectionId.length);
        buffer.writeBytes(this.connectionId);
        buffer.writeBytes(this.statelessResetToken);
    }

    @Override
    public String toString() {
        return "NEW_CONN_ID: (SeqNum: " + this.sequenceNumber + ", RetirePriorTo: " + this.retirePriorTo + ", ConnId: " + Bytes.toHex(this.connectionId) + ")";
    }
}
