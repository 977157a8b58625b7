/*
 * Checked exception carrying a numeric code beside its message, read back through getCode.
 */
package SyvaZo;

/**
 * Error of a SocketFileSupport, with a numeric code.
 */
public class SupportException extends Exception
{
  private final int code;

  public SupportException(int code, String message)
  {
      super(message);
      this.code = code;
  }

  public int getCode()
  {
      return code;
  }
}
