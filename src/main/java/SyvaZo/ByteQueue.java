/*
 * A ByteArrayOutputStream with range append, copying out from an index and shrinking in place.
 */
package SyvaZo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A growable run of bytes.
 */
class ByteQueue extends ByteArrayOutputStream
{
	// Appends data[start] up to, not including, data[end].
	public void append(byte[] data, int start, int end)
	{
		write(data, start, end - start);
	}

	public void clear()
	{
		reset();
	}

	public byte[] toArray()
	{
		return toByteArray();
	}

	public byte[] bytesFrom(int index)
	{
		// Copies from index up to the current count; an index beyond the count throws.
		return Arrays.copyOfRange(buf, index, count);
	}

	public void truncate(int length)
	{
		// Only moves the count, so length must lie between 0 and the current count; the dropped
		// bytes stay in the buffer until overwritten.
		count = length;
	}

	// Whether data begins with prefix.
	public static boolean startsWith(byte[] data, byte[] prefix)
	{
		return prefix.length <= data.length && Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
	}
}
