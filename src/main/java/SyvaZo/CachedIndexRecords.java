/*
 * Holds a Base64 encoded list of index records and picks one of them by entity type and name.
 * parseEntries decodes rawBytes into entries, and findMatchingEntry then copies the chosen
 * record's payload, name and slash-joined path into the selected fields. parseEntries must run
 * before findMatchingEntry, which checks only rawBytes and not whether entries were filled.
 */
package SyvaZo;

import java.util.Base64;
import java.util.Vector;

class CachedIndexRecords
{
    public int headerVersion;
    public int recordVersion;

    public Vector entries = new Vector();

    public ByteString rawBytes = new ByteString();
    public ByteString selectedPayload = new ByteString();
    public ByteString selectedName = new ByteString();
    public ByteString selectedPath = new ByteString();

    /**
     * Reads two header ints and then whole records until no bytes remain. Records are appended to
     * entries without clearing it first, so a second call adds the same records again.
     */
    public void parseEntries()
    {
        byte[] bytes = Base64.getDecoder().decode(this.rawBytes.toByteArray());
        ByteReader inStream = new ByteReader(bytes);
        this.headerVersion = inStream.readInt();
        this.recordVersion = inStream.readInt();

        while (inStream.remaining() > 0)
        {
            RecordHeader recordHeader = new RecordHeader();
            recordHeader.read(this.recordVersion, inStream);
            this.entries.add(recordHeader);
        }
    }

    /**
     * A record matches when its reservedShort equals matchEntityType. Names narrow the result only
     * when more than one record matches and a name is given. The loop removes from the end and
     * stops once one index is left, so for matches [2, 5, 7] where no name fits, 7 and 5 are
     * removed and 2 is selected anyway.
     */
    public boolean findMatchingEntry(int matchEntityType, String matchName)
    {
        if (this.rawBytes.length() <= 0)
        {
            return false;
        }

        Vector matchingIndexes = new Vector();
        for (int i = 0; i < this.entries.size(); ++i)
        {
            if (matchEntityType == ((RecordHeader)this.entries.get(i)).reservedShort)
            {
                matchingIndexes.add(Integer.valueOf(i));
            }
        }

        if (matchingIndexes.size() > 1 && !StringHelper.isNullOrEmpty(matchName))
        {
            for (int i = matchingIndexes.size() - 1; i >= 0 && matchingIndexes.size() > 1; --i)
            {
                ByteString name = ((RecordHeader)this.entries.get(((Integer)matchingIndexes.get(i)).intValue())).nameTable;
                if (!name.equalsText(matchName))
                {
                    matchingIndexes.removeElementAt(i);
                }
            }
        }

        if (matchingIndexes.size() > 0)
        {
            RecordHeader recordHeader = (RecordHeader)this.entries.get(((Integer)matchingIndexes.get(0)).intValue());
            this.selectedPayload.setBytes(recordHeader.payload.buffer(), recordHeader.payload.length());
            this.selectedName.assign(recordHeader.nameTable);
            // The path is rebuilt from the first entryCount strings; for strings "a", "b" with
            // entryCount 2 it becomes "a/b".
            this.selectedPath.clear();
            for (int i = 0; i < recordHeader.entryCount; ++i)
            {
                if (i != 0)
                {
                    this.selectedPath.append("/");
                }
                this.selectedPath.append(recordHeader.stringList.get(i));
            }
            return true;
        }
        // Also reached when nothing has the requested type; the selected fields then keep their
        // earlier values.
        return false;
    }
}
