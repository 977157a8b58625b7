/*
 * Each feed call judges one chunk and, when it returns true, publishes through the output getters
 * the slice to pass on; drain is called once input ends. The first bytes are matched against the
 * begin marker, possibly across several feeds. Inside the block, content is emitted up to a
 * trailing end marker, which is held in buffer for drain to check.
 */
package SyvaZo;

/**
 * Feeds bytes through and strips the CMS PEM begin and end markers;
 * data that does not start with the begin marker is passed through.
 */
class PemDecoder
{
	public static final byte[] beginMarker = Bytes.toBytes("-----BEGIN CMS-----");

	public static final byte[] endMarker = Bytes.toBytes("-----END CMS-----");

	/**
	 * Both flags start with the header pending; a full begin marker sets inBlock, and any other
	 * start clears expectingHeader for good.
	 */
	private boolean expectingHeader = true, inBlock = false;

	private byte[] output = null;

	private int outputOffset = 0;

	private int outputLength = 0;

	private ByteQueue buffer = new ByteQueue();

	public byte[] getOutput()
	{
		return output;
	}

	public int getOutputOffset()
	{
		return outputOffset;
	}

	public int getOutputLength()
	{
		return outputLength;
	}

	public boolean isInBlock()
	{
		return inBlock;
	}

	public byte[] drain()
	{
		// Inside a block, whatever is buffered must be exactly the end marker
		if (inBlock && !Bytes.equal(buffer.toArray(), endMarker))
			throw new BitStreamException(10000, "Invalid PEM data.");

		// A stream that ended while its bytes still matched a begin-marker prefix, such as just
		// five dashes, is given back as plain data.
		if (expectingHeader && !inBlock && buffer.size() > 0)
		{
			byte[] data = buffer.toArray();
			buffer.clear();

			inBlock = false;
			expectingHeader = false;

			return data;
		}

		return null;
	}

	public boolean feed(byte[] buf, int offset, int length)
	{
		boolean result = false;

		if (expectingHeader)
		{
			// Only enough bytes to finish the 19-byte begin marker are taken here.
			int remaining = beginMarker.length - buffer.size();
			if (length < remaining)
				remaining = length;

			buffer.append(buf, offset, offset + remaining);

			if (ByteQueue.startsWith(beginMarker, buffer.toArray()))
			{
				// A partial match returns before the clear below, which keeps the prefix buffered
				// for the next feed.
				if (buffer.size() != beginMarker.length)
				{
					output = Bytes.EMPTY;
					outputLength = 0;
					outputOffset = 0;
					return true;
				}

				inBlock = true;
				expectingHeader = false;

				buffer.clear();

				offset += remaining;
				length -= remaining;

				output = buf;
				outputOffset = offset;
				outputLength = length;
				result = true;
			}
			else
			{
				expectingHeader = false;

				// If all buffered bytes came from this chunk, output is left unset and false is
				// returned; otherwise bytes held from earlier feeds and the rest of this chunk are
				// emitted together.
				if (remaining == buffer.size())
					result = false;
				else
				{
					buffer.append(buf, offset + remaining, offset + length);

					output = buffer.toArray();
					outputOffset = 0;
					outputLength = output.length;
					result = true;
				}
			}

			buffer.clear();
		}

		if (inBlock)
		{
			// Part of the end marker is already buffered
			if (buffer.size() > 0)
			{
				buffer.append(buf, offset, offset + length);

				if (buffer.size() > endMarker.length)
				{
					byte[] trailing = buffer.bytesFrom(endMarker.length);

					for (int i = 0; i < trailing.length; i++)
					{
						if (trailing[i] != ' ' && trailing[i] != '\t' && trailing[i] != '\r' && trailing[i] != '\n')
							throw new BitStreamException(
								10000,
								"Invalid PEM data.");
					}

					buffer.truncate(endMarker.length);
				}

				output = Bytes.EMPTY;

				outputOffset = 0;
				outputLength = 0;
				return true;
			}
			else
			{
				// The end marker's first dash is searched for only in the last 25 bytes, which is
				// the marker length plus 8.
				int maxTrailingLength = endMarker.length + 8;
				int start = Math.max(offset, offset + length - maxTrailingLength);

				for (int i = start; i < offset + length; i++)
				{
					if (buf[i] == '-')
					{
						// From the dash on, bytes are held for drain; anything past the marker
						// length must be whitespace and is cut off.
						buffer.append(buf, i, offset + length);

						if (buffer.size() > endMarker.length)
						{
							byte[] trailing = buffer.bytesFrom(endMarker.length);

							for (int j = 0; j < trailing.length; j++)
							{
								if (trailing[j] != ' ' && trailing[j] != '\t' && trailing[j] != '\r' && trailing[j] != '\n')
									throw new BitStreamException(
										10000,
										"Invalid PEM data.");
							}

							buffer.truncate(endMarker.length);
						}

						output = buf;
						outputOffset = offset;
						outputLength = (i - offset);
						result = true;
						
						break;
					}
				}
			}
		}

		return result;
	}
}
