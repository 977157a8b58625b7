package SyvaZo;

import java.util.Base64;
import java.util.Vector;

class CachedIndexRecords
{
    public int headerVersion;
    public int fieldCount;

    public Vector entries = new Vector();

    public ByteString rawBytes = new ByteString();
    public ByteString selectedKeyRange = new ByteString();
    public ByteString selectedHeader = new ByteString();
    public ByteString selectedTail = new ByteString();

    public void parseEntries()
    {
        byte[] bytes = Base64.getDecoder().decode(this.rawBytes.toByteArray());
        ByteReader inStream = new ByteReader(bytes);
        this.headerVersion = inStream.readInt();
        this.fieldCount = inStream.readInt();

        while (inStream.remaining() > 0)
        {
            RecordHeader recordHeader = new RecordHeader();
            recordHeader.read(this.fieldCount, inStream);
            this.entries.add(recordHeader);
        }
    }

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
            this.selectedKeyRange.setBytes(recordHeader.payload.buffer(), recordHeader.payload.length());
            this.selectedHeader.assign(recordHeader.nameTable);
            this.selectedTail.clear();
            for (int i = 0; i < recordHeader.entryCount; ++i)
            {
                if (i != 0)
                {
                    this.selectedTail.append("/");
                }
                this.selectedTail.append(recordHeader.stringList.get(i));
            }
            return true;
        }
        return false;
    }
}
