package SyvaZo;

import java.util.List;

/**
 * One side of a WHERE comparison as TableSpecs.parseComparison splits it: the column (with its
 * schema definition) or the value text.
 */
public class FilterInfo {
    ColumnInfo columnRef;
    String text;

    public ColumnInfo getColumn() {
        return columnRef;
    }

    public String getText() {
        return text;
    }

    /**
     * The values of an IN list: always null, as the tree's IN takes a subquery, not a list.
     */
    public List<String> getValues() {
        return null;
    }
}
