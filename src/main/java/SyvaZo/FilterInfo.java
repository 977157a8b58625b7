package SyvaZo;

import java.util.List;

/**
 * One side of a WHERE comparison as TableSpecs.parseComparison splits it: the column (with its
 * schema definition) or the value text, or the values of an IN list.
 */
public class FilterInfo {
    ColumnInfo columnRef;
    String text;
    List<String> values;

    public ColumnInfo getColumn() {
        return columnRef;
    }

    public String getText() {
        return text;
    }

    /**
     * The values of an IN list, else null.
     */
    public List<String> getValues() {
        return values;
    }
}
