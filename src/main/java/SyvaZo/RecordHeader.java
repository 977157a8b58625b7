/*
 * Holds one record header read field by field from a ByteReader. The fields come in a fixed order:
 * total length, entry count, a length-prefixed name table, that many length-prefixed strings, an
 * integer skipped for version 1, flags, type code, a short, and a length-prefixed payload. A final
 * integer is read only if the record length leaves room for it.
 */
package SyvaZo;

class RecordHeader {
   public int length;
   public int entryCount;
   public int optionalValue;
   public int flagsValue;
   public int typeCode;
   public int trailingValue;
   public int reservedShort;
   public NameData nameTable;
   public StringList stringList;
   public ByteData payload;

   public RecordHeader() {
      this.nameTable = new NameData();
      this.stringList = new StringList();
      this.payload = new ByteData();
      this.length = 0;
      this.entryCount = 0;
      this.optionalValue = 0;
      this.flagsValue = 0;
      this.typeCode = 0;
      this.trailingValue = 0;
      this.reservedShort = 0;
   }

   public void read(int version, ByteReader reader) {
      this.length = reader.readInt();
      // start marks the position just after the length field, and the length is measured from
      // there.
      int start = reader.position();
      this.entryCount = reader.readShort();
      this.nameTable.set(reader.readBytes(reader.readShort()));

      for(int index = 0; index < this.entryCount; ++index) {
         // Strings are appended to the existing list, so reading twice into one header accumulates
         // entries.
         this.stringList.add(Bytes.toText(reader.readBytes(reader.readShort())));
      }

      if (version != 1) {
         this.optionalValue = reader.readInt();
      }

      this.flagsValue = reader.readInt();
      this.typeCode = reader.readByte();
      this.reservedShort = reader.readShort();
      short payloadLength = reader.readShort();
      this.payload.set(reader.readBytes(payloadLength), payloadLength);
      // The trailing value is present only if at least four bytes of the record remain.
      if (this.length - reader.position() + start >= 4) {
         // For example, a length of 40 with 36 bytes read since start leaves 4, so the value is
         // read; with 37 bytes read only 3 remain and it is skipped.
         this.trailingValue = reader.readInt();
      }

   }
}
