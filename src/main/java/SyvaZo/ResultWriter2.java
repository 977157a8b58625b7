/*
 * Declares, on top of ResultWriter, methods that write values by name, code or index, rows and
 * headers with their metadata, flag arrays, blob data and single bits, plus reset, flush and a
 * count. No behaviour is defined here; each implementation decides how these calls are stored or
 * sent on.
 */
package SyvaZo;

public interface ResultWriter2 extends ResultWriter {
    void writeEntry(String name, int code, String value);

    void writeIndexed(int index, String value);

    void writeNamed(int index, String name);

    void flush();

    void writeTagged(int index, String tag);

    void writeMarked(int index, String mark);

    void writeRow(String name, String type, String value, String label, int size, String format, String description, String source, String target, String extra);

    void writeHeader(String name, String type, String value, int size, String label);

    void writeFlags(String name, String value, boolean[] flags);

    void writeOptions(String name, String type, String value, String label, boolean[] flags);

    void reset();

    void writeCount(int count);

    void writeStatement(int index, String name, String type, String value, String label, String[] values, String text, long size, boolean[] flags);

    void writeBlob(int index, String name, String type, long length, int size, byte[] data, boolean[] flags);

    void writeBit(int index, String name, String type, boolean value);
}
