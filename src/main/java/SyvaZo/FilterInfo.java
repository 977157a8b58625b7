/*
 * The fields are package-private and have only getters, so code in this package fills them. Each
 * getter returns null for a part that was not set, such as values outside an IN list.
 */
package SyvaZo;

import java.util.List;

/**
 * One side of a WHERE comparison as TableSpecs.parseComparison splits it: the column (with its
 * schema definition) or the value text.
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
     * The texts of the values of an IN list, or null for any other comparison.
     */
    public List<String> getValues() {
        return values;
    }
}
