/*
 * Extends DataReader with column filters, source entries, a readiness check and finish.
 */
package SyvaZo;

import java.util.List;

interface RowSource extends DataReader {
    void setFilters(ColumnInfo[] columns);

    void setEntries(List<ReadableSource> entries);

    boolean isReady();

    void finish();
}
