/*
 * Plain int constants rather than an enum; JsonWriter treats any other value as a string.
 */
package SyvaZo;

/**
 * How JsonWriter writes a value given as text.
 */
public final class JsonValueType {
    public static final int STRING = 0;
    public static final int NUMBER = 1;
    public static final int BOOLEAN = 2;

    private JsonValueType() {
    }
}
