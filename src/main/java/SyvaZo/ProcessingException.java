package SyvaZo;

/**
 * The library's checked error, raised by a named component.
 */
public class ProcessingException extends Exception {
  private final String component;

  public ProcessingException(String component, String message) {
    super(message);
    this.component = component;
  }

  public ProcessingException(String component, String message, Throwable cause) {
    super(message, cause);
    this.component = component;
  }
}
