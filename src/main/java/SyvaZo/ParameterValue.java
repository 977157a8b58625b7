package SyvaZo;

/**
 * A named query parameter and its value (null until one is given).
 */
public class ParameterValue {

	private final String name;
	private final Object value;
	private final ValueType type;

	public ParameterValue(String name, Object value, ValueType type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public ValueType getType() {
		return type;
	}
}
