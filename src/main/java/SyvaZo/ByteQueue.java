package SyvaZo;

import java.util.Arrays;

/**
 * A growable run of bytes.
 */
class ByteQueue
{
	private byte[] data = new byte[32];

	private int size = 0;

	// Appends buf[start] up to, not including, buf[end].
	public void append(byte[] buf, int start, int end)
	{
		int n = end - start;
		if (size + n > data.length)
			data = Arrays.copyOf(data, Math.max(2 * data.length, size + n));

		System.arraycopy(buf, start, data, size, n);
		size += n;
	}

	public void clear()
	{
		size = 0;
	}

	public int size()
	{
		return size;
	}

	public byte[] toArray()
	{
		return Arrays.copyOf(data, size);
	}

	public byte[] bytesFrom(int index)
	{
		return Arrays.copyOfRange(data, index, size);
	}

	public void truncate(int length)
	{
		size = length;
	}

	// Whether data begins with prefix.
	public static boolean startsWith(byte[] data, byte[] prefix)
	{
		return prefix.length <= data.length && Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
	}
}
