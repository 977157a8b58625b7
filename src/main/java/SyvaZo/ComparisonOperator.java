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
}
