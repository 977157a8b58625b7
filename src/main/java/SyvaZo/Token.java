package SyvaZo;

/**
 * The text of a constant with its kind.
 */
public class Token {

	private final ValueType type;
	private final String text;

	public Token(ValueType type, String text) {
		this.type = type;
		this.text = text;
	}

	public ValueType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	/**
	 * The text as an int, or defaultValue when it is no integer.
	 */
	public int asInt(int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
