/*
 * Lists the four arithmetic operators; a higher precedence binds tighter, so MULTIPLY (2) groups
 * before ADD (1).
 */
package SyvaZo;

/**
 * Arithmetic operators, with their SQL symbols and how tightly they bind.
 */
public enum BinaryOperator {
	ADD("+", 1), SUBTRACT("-", 1), MULTIPLY("*", 2), DIVIDE("/", 2);

	final String symbol;
	final int precedence;

	BinaryOperator(String symbol, int precedence) {
		this.symbol = symbol;
		this.precedence = precedence;
	}
}
