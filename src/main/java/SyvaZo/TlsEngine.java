package SyvaZo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.security.auth.x500.X500Principal;

/** TLS over javax.net.ssl.SSLEngine: takes the peer's bytes and the data to send, hands the results to its listener. */
final class TlsEngine {
   static final int STORE_PKCS12 = 0;
   static final int STORE_JKS = 1;
   /** Error codes given to the listener's reportError. */
   static final int HANDSHAKE_FAILED = 1;
   static final int RECORD_FAILED = 2;

   private final TlsEngineListener listener;
   private boolean clientMode;
   private boolean verifyPeer;
   private KeyManager[] keyManagers;
   private String[] protocols;
   private String[] cipherSuites;
   private SSLEngine engine;
   private ByteBuffer pending = ByteBuffer.allocate(0);

   /** The channel is the one this engine serves; all it hands back goes through the listener. */
   TlsEngine(SecureChannel channel, TlsEngineListener listener) {
      this.listener = listener;
   }

   void setClientMode(boolean clientMode) {
      this.clientMode = clientMode;
   }

   void setVerifyPeer(boolean verifyPeer) {
      this.verifyPeer = verifyPeer;
   }

   void setProtocols(String[] protocols) {
      this.protocols = protocols;
   }

   void setCipherSuites(String[] cipherSuites) {
      this.cipherSuites = cipherSuites;
   }

   /** Takes the key entry whose certificate has the given subject (any, when null) from the key store file. */
   void setCertificate(int storeType, String storeFile, String password, String subject) {
      try (InputStream in = new FileInputStream(storeFile)) {
         KeyStore store = KeyStore.getInstance(storeType == STORE_JKS ? "JKS" : "PKCS12");
         store.load(in, password.toCharArray());
         KeyStore chosen = KeyStore.getInstance("PKCS12");
         chosen.load(null, null);
         for (String alias : Collections.list(store.aliases())) {
            X509Certificate cert = (X509Certificate)store.getCertificate(alias);
            if (store.isKeyEntry(alias) && (subject == null || new X500Principal(subject).equals(cert.getSubjectX500Principal()))) {
               chosen.setKeyEntry(alias, store.getKey(alias, password.toCharArray()), password.toCharArray(), store.getCertificateChain(alias));
            }
         }
         if (chosen.size() == 0) {
            throw new IllegalArgumentException("no key for " + subject + " in " + storeFile);
         }
         KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
         factory.init(chosen, password.toCharArray());
         this.keyManagers = factory.getKeyManagers();
      } catch (GeneralSecurityException | IOException e) {
         throw new IllegalArgumentException("cannot load the certificate from " + storeFile, e);
      }
   }

   void startHandshake() {
      try {
         SSLContext context = SSLContext.getInstance("TLS");
         context.init(this.keyManagers, null, null);
         this.engine = context.createSSLEngine();
         this.engine.setUseClientMode(this.clientMode);
         this.engine.setNeedClientAuth(this.verifyPeer);
         if (this.protocols != null) {
            this.engine.setEnabledProtocols(this.protocols);
         }
         if (this.cipherSuites != null) {
            this.engine.setEnabledCipherSuites(this.cipherSuites);
         }
         this.engine.beginHandshake();
         this.advance(this.engine.getHandshakeStatus());
      } catch (GeneralSecurityException | SSLException e) {
         throw new IllegalStateException("cannot start TLS", e);
      }
   }

   /** Takes bytes received from the peer; a record split over several calls is kept until it is whole. */
   void processIncoming(byte[] data, int offset, int length) throws TlsException {
      ByteBuffer in = ByteBuffer.allocate(this.pending.remaining() + length);
      in.put(this.pending).put(data, offset, length).flip();
      this.pending = in;
      try {
         ByteBuffer out = ByteBuffer.allocate(this.engine.getSession().getApplicationBufferSize());
         while (in.hasRemaining()) {
            SSLEngineResult result = this.engine.unwrap(in, out);
            if (out.position() > 0) {
               this.listener.deliverToSink(out.array(), 0, out.position());
               out.clear();
            }
            if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
               this.listener.onClose();
            }
            this.advance(result.getHandshakeStatus());
            if (result.getStatus() != SSLEngineResult.Status.OK) {
               break;
            }
         }
      } catch (SSLException e) {
         throw this.fail(e);
      }
   }

   boolean isHandshakeDone() {
      return this.engine.getHandshakeStatus() == HandshakeStatus.NOT_HANDSHAKING;
   }

   /** Encrypts data for the peer; the record flags are the SSLEngine's own to set. */
   void encrypt(byte[] data, int offset, int length, int flags) throws TlsException {
      ByteBuffer src = ByteBuffer.wrap(data, offset, length);
      try {
         while (src.hasRemaining()) {
            SSLEngineResult result = this.wrap(src);
            if (result.bytesConsumed() == 0 && result.bytesProduced() == 0) {
               throw new TlsException("cannot send: " + result.getStatus() + " " + result.getHandshakeStatus(), null);
            }
            this.advance(result.getHandshakeStatus());
         }
      } catch (SSLException e) {
         throw this.fail(e);
      }
   }

   /** Runs the handshake's tasks and sends what it has to send, until it waits for the peer. */
   private void advance(HandshakeStatus status) throws SSLException {
      while (true) {
         if (status == HandshakeStatus.NEED_TASK) {
            for (Runnable task; (task = this.engine.getDelegatedTask()) != null; ) {
               task.run();
            }
            status = this.engine.getHandshakeStatus();
         } else if (status == HandshakeStatus.NEED_WRAP) {
            status = this.wrap(ByteBuffer.allocate(0)).getHandshakeStatus();
         } else {
            if (status == HandshakeStatus.FINISHED) {
               this.listener.logMessage("handshake done: " + this.engine.getSession().getProtocol() + " " + this.engine.getSession().getCipherSuite());
            }
            return;
         }
      }
   }

   private SSLEngineResult wrap(ByteBuffer src) throws SSLException {
      ByteBuffer out = ByteBuffer.allocate(this.engine.getSession().getPacketBufferSize());
      SSLEngineResult result = this.engine.wrap(src, out);
      if (out.position() > 0) {
         this.listener.sendApplicationData(out.array(), 0, out.position());
      }
      return result;
   }

   /** Reports the failure, sends the peer the alert the engine has for it, and gives the exception to throw. */
   private TlsException fail(SSLException e) {
      this.listener.reportError(e instanceof SSLHandshakeException ? HANDSHAKE_FAILED : RECORD_FAILED, e.getMessage());
      try {
         this.engine.closeOutbound();
         this.wrap(ByteBuffer.allocate(0));
      } catch (SSLException ignored) {
         // the alert is only a courtesy to the peer
      }
      return new TlsException(e.getMessage(), e);
   }
}
