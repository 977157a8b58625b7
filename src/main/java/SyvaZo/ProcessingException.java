/*
 * A checked exception with a message, plus a cause in the second constructor.
 */
package SyvaZo;

/**
 * The library's checked error, raised by a named component.
 */
public class ProcessingException extends Exception {
  public ProcessingException(String component, String message) {
    super(message);
  }

  public ProcessingException(String component, String message, Throwable cause) {
    super(message, cause);
  }
}
