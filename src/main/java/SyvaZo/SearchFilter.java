/*
 * Holds one parsed search term as an immutable key, value and comparison operator; the getters
 * only read fields that a constructor sets once.
 */
package SyvaZo;

/**
 * A key:value term of a search string, with the operator of the comparison it came from.
 */
public class SearchFilter {
    private final String key;
    private final String value;
    private final ComparisonOperator operator;

    public SearchFilter(String key, String value) {
        // The two-argument form stands for a plain key:value term, so its operator is always EQUAL
        // and no column is given.
        this(key, value, ComparisonOperator.EQUAL, null);
    }

    /**
     * column, the filtered column, is not kept: the key already names the term.
     */
    public SearchFilter(String key, String value, ComparisonOperator operator, ColumnInfo column) {
        this.key = key;
        this.value = value;
        this.operator = operator;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }
}
