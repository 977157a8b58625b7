/*
 * Literal node of the expression tree wrapping one token; the type-and-text constructor builds the
 * token itself, and the token is returned as the node's constant value.
 */
package SyvaZo;

/**
 * A literal: a string, a number, a datetime, a boolean or NULL.
 */
public class ConstantExpression extends Expression {

	private final Token token;

	public ConstantExpression(Token token) {
		this.token = token;
	}

	public ConstantExpression(ValueType type, String text) {
		this(new Token(type, text));
	}

	public ValueType getValueType() {
		return token.getType();
	}

	@Override
	public Token getConstantValue() {
		return token;
	}
}
