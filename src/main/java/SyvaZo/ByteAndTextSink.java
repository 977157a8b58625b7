/*
 * A data sink that also takes strings, text and names with a length, and raw byte arrays.
 */
package SyvaZo;

public interface ByteAndTextSink extends DataSink
{
	// Methods
	void putString(int length, String value);
	void putText(int length, String value);
	void putName(int length, String value);
	void putBytes(byte[] value);
	void putData(byte[] value);
}
