/*
 * Reads and writes one frame through a PacketBuffer, leaving what the payload means to subclasses.
 */
package SyvaZo;

/**
 * An HTTP/3 frame (RFC 9114 section 7.1): a varint type, a varint payload length and the
 * payload. Subclasses turn their fields into the payload and back in the two hooks.
 */
abstract class Http3Frame
{
	protected long type;
	/**
	 * Starts empty, so write sends a zero length when a subclass sets no payload.
	 */
	protected byte[] payload = Bytes.EMPTY;

	protected void setPayload(byte[] payload)
	{
		this.payload = payload;
	}

	protected abstract void writePayload();

	protected abstract void readPayload();

	public void read(PacketBuffer buffer)
	{
		type = buffer.readVarInt();
		// The length varint is read before the bytes and narrowed to int to size the read.
		payload = buffer.readBytes((int) buffer.readVarInt());
		readPayload();
	}

	public void write(PacketBuffer buffer)
	{
		// writePayload runs first so the length written matches the payload it sets.
		writePayload();
		buffer.writeVarInt(type);
		buffer.writeVarInt(payload.length);
		buffer.writeBytes(payload);
	}
}
