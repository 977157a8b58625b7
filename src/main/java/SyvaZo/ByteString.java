/*
 * Holds a byte array that is only ever replaced, never written into: append builds a new joined
 * array, assign shares the other's array and toByteArray hands out a clone.
 */
package SyvaZo;

import java.util.Arrays;

/**
 * A byte string that grows by text and compares with text (UTF-8).
 */
class ByteString
{
    private byte[] bytes = Bytes.EMPTY;

    public void append(String text)
    {
        byte[] added = Bytes.toBytes(text);
        byte[] joined = Arrays.copyOf(this.bytes, this.bytes.length + added.length);
        System.arraycopy(added, 0, joined, this.bytes.length, added.length);
        this.bytes = joined;
    }

    public void assign(ByteString other)
    {
        // Sharing holds because every method replaces the array instead of changing its bytes.
        this.bytes = other.bytes;
    }

    public void clear()
    {
        this.bytes = Bytes.EMPTY;
    }

    public int length()
    {
        return this.bytes.length;
    }

    public void setBytes(byte[] source, int count)
    {
        // A count beyond source.length pads with zero bytes, as Arrays.copyOf does.
        this.bytes = Arrays.copyOf(source, count);
    }

    public byte[] toByteArray()
    {
        return this.bytes.clone();
    }

    public boolean equalsText(String text)
    {
        return Bytes.toText(this.bytes).equals(text);
    }
}
