/*
 * An HTTP/3 frame whose payload is a variable-length push ID followed by the encoded field
 * section; writePayload and readPayload convert between these fields and the payload bytes.
 */
package SyvaZo;

class PushPromiseFrame extends Http3Frame
{
	private long pushId = -1;
	private byte[] encodedFieldSection;
	
	public PushPromiseFrame()
	{
		encodedFieldSection = Bytes.EMPTY;
		type = 5L;
	}
	
	public byte[] getEncodedFieldSection()
	{
		return encodedFieldSection;
	}
	
	@Override
	protected void writePayload()
	{
		PacketBuffer body = new PacketBuffer();
		body.writeVarInt(pushId);
		body.writeBytes(encodedFieldSection);
		
		setPayload(body.toByteArray());
	}
	
	@Override
	protected void readPayload()
	{
		PacketBuffer body = new PacketBuffer(payload);
		pushId = body.readVarInt();
		// The field section takes every byte left after the push ID, so it carries no length of
		// its own.
		encodedFieldSection = body.readBytes(body.available());
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[Http3.PushPromiseFrame]");
		sb.append(" Length(" + payload.length + ")");
		sb.append(", PushId(" + pushId + ")");
		sb.append(", EncodedFieldSection(" + Bytes.toHex(encodedFieldSection) + ")");
		
		return sb.toString();
	}
}
