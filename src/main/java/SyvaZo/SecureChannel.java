/*
 * Callers start the channel, then push outgoing and received bytes through the two process
 * methods, either of which may throw TlsException.
 */
package SyvaZo;

/** A TLS channel over a transport the caller owns: the caller feeds it what it receives and what it wants sent. */
public interface SecureChannel {
   void start();

   void processOutbound(byte[] data, int offset, int length) throws TlsException;

   void processInbound(byte[] data, int offset, int length) throws TlsException;

   void setSink(DataSink sink);
}
