/*
 * Defines a QUIC frame that reads its body and writes itself with its type.
 */
package SyvaZo;

/**
 * A QUIC frame (RFC 9000 section 12.4). read starts after the frame type, which the reader of
 * the packet has taken to pick the frame; write writes the type too.
 */
abstract class QuicFrame {
    protected int frameType;

    public abstract void read(PacketBuffer buffer);

    public abstract void write(PacketBuffer buffer);
}
