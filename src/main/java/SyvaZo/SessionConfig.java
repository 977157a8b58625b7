/*
 * Subclassed by the caller to supply a session's certificate, allowed protocols and cipher suites,
 * to carry the session's bytes out, and to receive its log and error reports, each tagged with the
 * host it concerns. Every method except the trace hook is abstract, so a subclass must answer all
 * of them, using null where it has nothing to give.
 */
package SyvaZo;

/** What the caller gives a SecureSession: its key material, what it may negotiate, and the transport. */
public abstract class SessionConfig {
   /** Sees the data handed to the session for sending; null for none. */
   public TraceListener traceListener;

   /** {store type (TlsEngine.STORE_*), store file, password, certificate subject}, or null for none. */
   public abstract Object[] getCertificate();

   /** Protocols the handshake may use, or null for the JDK's. */
   public abstract String[] getProtocols();

   /** Cipher suites the handshake may use, or null for the JDK's. */
   public abstract String[] getCipherSuites();

   /** Carries the session's bytes to the host over the caller's transport. */
   public abstract void sendData(String host, byte[] data, int offset, int length) throws TlsException;

   public abstract void onLog(String host, String message);

   public abstract void onError(String host, int code, String message);

   public interface TraceListener {
      void onDataSent(String host, byte[] data, int offset, int length);
   }
}
