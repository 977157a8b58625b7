package SyvaZo;

/**
 * A parameter in an expression: @name, or ? for an unnamed one.
 */
public class ValueExpression extends Expression {

	private final ParameterValue parameter;

	public ValueExpression(ParameterValue parameter) {
		this.parameter = parameter;
	}

	public ParameterValue getParameter() {
		return parameter;
	}
}
