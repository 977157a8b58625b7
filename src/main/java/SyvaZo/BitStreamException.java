/*
 * Unchecked exception carrying a numeric code beside its message, read back with getCode.
 */
package SyvaZo;

/**
 * The library's unchecked error with a numeric code.
 */
public class BitStreamException extends RuntimeException {
  private final int code;

  public BitStreamException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
