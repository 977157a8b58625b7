/*
 * Server-side TLS wrapper for one host. Outbound data is sent in clear while idle, held during the
 * handshake, and encrypted once the handshake is done. Inbound data moves the handshake through
 * its states and is then decrypted by the engine. The engine calls back into this object to send
 * raw bytes through the config, deliver plaintext to the sink, and log or report errors. start
 * begins the handshake, and setSink must be called before any data is delivered.
 */
package SyvaZo;

final class SecureSession implements SecureChannel, TlsEngineListener {
   private HandshakeState state;
   // Data the application sends while the handshake runs, sent once it is done.
   private final ByteData held = new ByteData();
   private DataSink sink;
   private final TlsEngine engine;
   private final String host;
   private final SessionConfig config;

   public SecureSession(String host, SessionConfig config) {
      this.state = HandshakeState.IDLE_STATE;
      this.host = host;
      this.engine = new TlsEngine(this, this);
      // Server mode: the session waits for the client's hello.
      this.engine.setClientMode(false);
      if (config.getCertificate() != null) {
         // The certificate array is read as an integer followed by three strings, all passed to
         // the engine.
         this.engine.setCertificate(((Integer)config.getCertificate()[0]).intValue(), (String)config.getCertificate()[1], (String)config.getCertificate()[2], (String)config.getCertificate()[3]);
      }

      this.engine.setProtocols(config.getProtocols());
      this.engine.setCipherSuites(config.getCipherSuites());
      // Peer certificates are not verified, and acceptCertificate accepts whatever the engine
      // presents.
      this.engine.setVerifyPeer(false);
      this.config = config;
      this.state = HandshakeState.IDLE_STATE;
   }

   @Override
   public void start() {
      this.engine.startHandshake();
      this.state = HandshakeState.WAIT_CLIENT_HELLO_STATE;
   }

   @Override
   public void processOutbound(byte[] data, int offset, int length) throws TlsException {
      if (this.state == HandshakeState.HAND_SHAKE_DONE_STAGE) {
         this.engine.encrypt(data, offset, length, 1);
      } else if (this.state == HandshakeState.IDLE_STATE) {
         this.config.sendData(this.host, data, offset, length);
      } else {
         // Held data is not traced now; it is traced when it is flushed after the handshake.
         this.held.write(data, offset, length);
         return;
      }

      if (this.config.traceListener != null) {
         this.config.traceListener.onDataSent(this.host, data, offset, length);
      }

   }

   @Override
   public void processInbound(byte[] data, int offset, int length) throws TlsException {
      // The first inbound read is treated as the client hello; the RECV states are visible only to
      // engine callbacks made during processIncoming.
      if (this.state == HandshakeState.WAIT_CLIENT_HELLO_STATE) {
         this.state = HandshakeState.RECV_CLIENT_HELLO_STATE;
         this.engine.processIncoming(data, offset, length);
         this.state = HandshakeState.SENT_SERVER_HELLO_STATE;
      } else if (this.state == HandshakeState.SENT_SERVER_HELLO_STATE) {
         this.state = HandshakeState.RECV_KEY_CHANGE_STATE;
         this.engine.processIncoming(data, offset, length);
         // The peer's handshake may take more reads than this one.
         this.state = this.engine.isHandshakeDone() ? HandshakeState.HAND_SHAKE_DONE_STAGE : HandshakeState.SENT_SERVER_HELLO_STATE;
         // The held bytes go through processOutbound, which encrypts them now that the state is
         // done, and the buffer is emptied afterwards.
         if (this.state == HandshakeState.HAND_SHAKE_DONE_STAGE && this.held.size() > 0) {
            this.processOutbound(this.held.toByteArray(), 0, this.held.size());
            this.held.reset();
         }
      } else if (this.state == HandshakeState.HAND_SHAKE_DONE_STAGE) {
         this.engine.processIncoming(data, offset, length);
      } else if (this.state == HandshakeState.IDLE_STATE) {
         // Before start, inbound bytes go straight to the sink without decryption.
         this.sink.deliver(data, offset, length);
      }

   }

   @Override
   public void setSink(DataSink sink) {
      this.sink = sink;
   }

   @Override
   public void sendApplicationData(byte[] data, int offset, int length) {
      // Engine output is sent unchanged through the config, and any failure is rethrown wrapped in
      // a RuntimeException.
      try {
         this.config.sendData(this.host, data, offset, length);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public void deliverToSink(byte[] data, int offset, int length) {
      this.sink.deliver(data, offset, length);
   }

   @Override
   public void logMessage(String message) {
      this.config.onLog(this.host, message);
   }

   @Override
   public void reportError(int code, String message) {
      this.config.onError(this.host, code, message);
   }

   @Override
   public void acceptCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
      accept[0] = true;
   }

   @Override
   public void onCertificateChecked(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
   }

   @Override
   public void onClose() {
   }

   @Override
   public void onDisconnect() {
   }
}
