/*
 * Lists comparison operators with their SQL symbols and maps each ordering and equality comparison
 * to its negation.
 */
package SyvaZo;

/**
 * Comparison operators, with their SQL symbols.
 */
public enum ComparisonOperator {
	EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="), LIKE("LIKE"), IN("IN");

	final String symbol;

	ComparisonOperator(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * The operator of the comparison's negation, or null for LIKE and IN, which have none here.
	 */
	ComparisonOperator negated() {
		switch (this) {
			case EQUAL: return NOT_EQUAL;
			case NOT_EQUAL: return EQUAL;
			// NOT (a > b) is a <= b, so BIGGER maps to SMALLER_EQUAL rather than SMALLER.
			case BIGGER: return SMALLER_EQUAL;
			case BIGGER_EQUAL: return SMALLER;
			case SMALLER: return BIGGER_EQUAL;
			case SMALLER_EQUAL: return BIGGER;
			default: return null;
		}
	}
}
