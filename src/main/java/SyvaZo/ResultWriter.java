/*
 * An OutputHandler extension for writing results. It covers single and named values, labels at a
 * depth, tags, names, table columns with flag arrays, binary blobs with or without flags, ranges
 * with size, width and index bounds, comments, and start and end markers for named sections.
 */
package SyvaZo;

public interface ResultWriter extends OutputHandler {

    public void writeValue(int columnIndex, String variableName);

    public void writeNamedValue(String variableName, int dataType, String sizeSpec);

    public void writeLabel(int depth, String path);

    public void writeTag(int tagIndex, String value);

    public void writeName(String name);

    public void writeBlob(String columnName, byte[] blobValue);

    public void endSection(String sectionName);

    public void writeColumn(String tableName, String columnName, String variableName, int dataType, String sizeSpec, int depth, boolean[] columnFlags);

    public void writeBinaryColumnFlagged(String columnName, String variableName, byte[] blobValue, boolean[] columnFlags);

    public void writeBinaryColumn(String columnName, String variableName, byte[] blobValue);

    public void startSection(String sectionName);

    public void writeRange(String startSize, int maxSize, int variableWidth, int dataType, int columnWidth, int offset, int startIndex, int limitIndex, boolean[] skipFlags);

    public void writeComment(String comment);
}
