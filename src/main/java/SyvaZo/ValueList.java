package SyvaZo;

/**
 * The values of x IN (a, b, ...).
 */
public class ValueList extends Expression {

	private final ExpressionList values;

	public ValueList(ExpressionList values) {
		this.values = values;
	}

	public ExpressionList getValues() {
		return values;
	}
}
