package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class CachedIndexRecordsTest
{
    /** A record as the index stores it: its length, then its body; -1 leaves out the trailing int. */
    private static byte[] record(int recordVersion, int type, String name, int trailing, String... strings) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(strings.length);
        out.writeShort(name.length());
        out.writeBytes(name);
        for (String s : strings)
        {
            out.writeShort(s.length());
            out.writeBytes(s);
        }
        if (recordVersion != 1)
        {
            out.writeInt(77);
        }
        out.writeInt(0x10);
        out.writeByte(3);
        out.writeShort(type);
        out.writeShort(2);
        out.write(new byte[] { (byte)type, (byte)name.length() });
        if (trailing != -1)
        {
            out.writeInt(trailing);
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        new DataOutputStream(whole).writeInt(body.size());
        body.writeTo(whole);
        return whole.toByteArray();
    }

    private static CachedIndexRecords parsed(int recordVersion, byte[]... records) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(recordVersion);
        out.writeInt(recordVersion);
        for (byte[] r : records)
        {
            out.write(r);
        }
        CachedIndexRecords index = new CachedIndexRecords();
        index.rawBytes.append(Base64.getEncoder().encodeToString(bytes.toByteArray()));
        index.parseEntries();
        return index;
    }

    @Test
    void parsesRecordsOfBothVersionsWithAndWithoutTrailingInt() throws IOException
    {
        CachedIndexRecords one = parsed(1, record(1, 7, "alpha", 99, "a", "bc"), record(1, 9, "beta", -1));
        assertEquals(1, one.headerVersion);
        assertEquals(2, one.entries.size());
        RecordHeader first = (RecordHeader)one.entries.get(0);
        assertTrue(first.nameTable.equalsText("alpha"));
        assertEquals(2, first.entryCount);
        assertEquals("bc", first.stringList.get(1));
        assertEquals(0, first.optionalValue);
        assertEquals(0x10, first.flagsValue);
        assertEquals(3, first.typeCode);
        assertEquals(7, first.reservedShort);
        assertArrayEquals(new byte[] { 7, 5 }, Arrays.copyOf(first.payload.buffer(), first.payload.length()));
        assertEquals(99, first.trailingValue);
        RecordHeader second = (RecordHeader)one.entries.get(1);
        assertEquals(9, second.reservedShort);
        assertEquals(0, second.trailingValue);

        CachedIndexRecords two = parsed(2, record(2, 7, "gamma", -1, "x"), record(2, 8, "delta", 5));
        RecordHeader third = (RecordHeader)two.entries.get(0);
        assertEquals(77, third.optionalValue);
        assertEquals("x", third.stringList.get(0));
        assertEquals(0, third.trailingValue);
        assertEquals(5, ((RecordHeader)two.entries.get(1)).trailingValue);
    }

    @Test
    void findsEntryByTypeNarrowedByName() throws IOException
    {
        CachedIndexRecords index = parsed(2, record(2, 7, "alpha", -1, "a"),
            record(2, 7, "beta", 1, "a", "b", "c"), record(2, 9, "gamma", -1));

        assertTrue(index.findMatchingEntry(7, "beta"));
        assertArrayEquals(new byte[] { 7, 4 }, index.selectedPayload.toByteArray());
        assertTrue(index.selectedName.equalsText("beta"));
        assertTrue(index.selectedPath.equalsText("a/b/c"));

        // No name, or a name none has: the first of the type.
        assertTrue(index.findMatchingEntry(7, ""));
        assertTrue(index.selectedName.equalsText("alpha"));
        assertTrue(index.selectedPath.equalsText("a"));
        assertTrue(index.findMatchingEntry(7, "zeta"));
        assertTrue(index.selectedName.equalsText("alpha"));

        // A single match is taken whatever its name.
        assertTrue(index.findMatchingEntry(9, "other"));
        assertArrayEquals("gamma".getBytes(StandardCharsets.UTF_8), index.selectedName.toByteArray());
        assertEquals(0, index.selectedPath.length());

        assertFalse(index.findMatchingEntry(5, "alpha"));
        assertFalse(new CachedIndexRecords().findMatchingEntry(7, "alpha"));
    }
}
