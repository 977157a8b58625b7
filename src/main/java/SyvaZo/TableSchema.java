/*
 * Column list of a table, filled from its JSON schema file, with lookup by name ignoring case.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a table, as its schema file lists them.
 */
public class TableSchema {
    private List<ColumnInfo> columns = new ArrayList<>();

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    /**
     * The column of that name, ignoring case, or null.
     */
    public ColumnInfo getColumn(String name) {
        for (ColumnInfo column : columns) {
            // Linear scan: the first column matching ignoring case wins, and a null name matches
            // none.
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    public boolean isKeyColumn(String name) {
        ColumnInfo column = getColumn(name);
        // An unknown column counts as not a key.
        return column != null && column.isKey();
    }
}
