package SyvaZo;

/** A TLS session failed or could not send. */
public class TlsException extends ProcessingException {
   public TlsException(String message, Throwable cause) {
      super("TLS", message, cause);
   }
}
