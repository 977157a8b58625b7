/*
 * Pairs a parameter name with its value; the value may be null.
 */
package SyvaZo;

/**
 * A named query parameter and its value (null until one is given).
 */
public class ParameterValue {

	private final String name;
	private final Object value;

	// type: the kind of the value; the formatter tells a number by the value itself.
	public ParameterValue(String name, Object value, ValueType type) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
