/*
 * Holds the lower and upper text bounds of one key, gathered from its range comparisons.
 */
package SyvaZo;

/**
 * The bounds that comparisons with >, >=, < and <= give one search key.
 */
public class RangeFilter {
    private final String key;
    private String lower;
    private String upper;

    /**
     * sqlType, the column's type code, is not kept: the bounds come already written as text.
     */
    public RangeFilter(String key, int sqlType) {
        this.key = key;
    }

    public static boolean isRangeOperator(ComparisonOperator operator) {
        return operator == ComparisonOperator.BIGGER || operator == ComparisonOperator.BIGGER_EQUAL
                || operator == ComparisonOperator.SMALLER || operator == ComparisonOperator.SMALLER_EQUAL;
    }

    /**
     * value becomes the lower bound for > and >=, else the upper bound.
     */
    public void addBound(String value, ComparisonOperator operator) {
        if (operator == ComparisonOperator.BIGGER || operator == ComparisonOperator.BIGGER_EQUAL) {
            // x > 5 AND x <= 9 gives lower "5" and upper "9". Whether a bound is strict is not
            // kept, and a later bound on the same side replaces the earlier one.
            lower = value;
        } else {
            // Any operator other than > and >= lands here, so callers first check isRangeOperator.
            upper = value;
        }
    }

    public String getKey() {
        return key;
    }

    public String getLower() {
        return lower;
    }

    public String getUpper() {
        return upper;
    }
}
