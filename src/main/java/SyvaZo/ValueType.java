package SyvaZo;

/**
 * The kind of a constant.
 */
public enum ValueType {
	STRING, NUMBER, DATETIME, NULL, BOOLEAN
}
