/*
 * Runs a SecureSession as the TLS server against a JDK SSLEngine client, moving bytes by hand
 * instead of over a socket. The session sends its records to the client through the config's
 * sendData into toClient. clientFlight drains toClient into the client engine and returns the
 * client's reply, which the test feeds back with processInbound. Decrypted data from both sides
 * lands in `received`, and callbacks and traces go to `log`, so one test checks content, order and
 * errors together.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class SecureSessionTest {
   @TempDir
   static Path dir;
   static String store;

   final ByteArrayOutputStream toClient = new ByteArrayOutputStream();
   final ByteArrayOutputStream received = new ByteArrayOutputStream();
   final List<String> log = new ArrayList<>();
   SSLEngine client;

   @BeforeAll
   static void makeKey() throws Exception {
      store = dir.resolve("server.p12").toString();
      // A fresh EC key and self-signed certificate for CN=localhost are created once per class
      // with the running JDK's keytool, in a PKCS12 store under the temp directory.
      Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
         "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=localhost",
         "-validity", "2", "-storetype", "PKCS12", "-keystore", store, "-storepass", "secret").inheritIO().start();
      assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, keytool.exitValue());
   }

   /**
    * Protocols and suites are returned as given, so null leaves the choice to the session.
    */
   SecureSession session(String[] protocols, String[] suites) {
      SessionConfig config = new SessionConfig() {
         public Object[] getCertificate() { return new Object[] {TlsEngine.STORE_PKCS12, store, "secret", "CN=localhost"}; }
         public String[] getProtocols() { return protocols; }
         public String[] getCipherSuites() { return suites; }
         public void sendData(String host, byte[] data, int offset, int length) { toClient.write(data, offset, length); }
         public void onLog(String host, String message) { log.add("log " + message); }
         public void onError(String host, int code, String message) { log.add("error " + code + " " + message); }
      };
      // The trace listener gets the plaintext handed to the session for sending, so the log shows
      // what was sent, not the encrypted bytes.
      config.traceListener = (host, data, offset, length) -> log.add("sent " + new String(data, offset, length, StandardCharsets.UTF_8));
      SecureSession session = new SecureSession("client", config);
      // Data the session decrypts from the client is written to `received`.
      session.setSink((data, offset, length) -> received.write(data, offset, length));
      return session;
   }

   void client(String... suites) throws Exception {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      keys.load(new FileInputStream(store), "secret".toCharArray());
      KeyStore trusted = KeyStore.getInstance("PKCS12");
      trusted.load(null, null);
      // The client trusts only the certificate just generated, so the handshake succeeds only
      // against that key.
      trusted.setCertificateEntry("server", keys.getCertificate("server"));
      TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trust.init(trusted);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, trust.getTrustManagers(), null);
      client = context.createSSLEngine("localhost", 443);
      client.setUseClientMode(true);
      // With no suites given, the client keeps the engine's default suites.
      if (suites.length > 0) {
         client.setEnabledCipherSuites(suites);
      }
      client.beginHandshake();
   }

   /** The client reads what the server sent and answers with what its handshake needs and the given text, as one flight. */
   byte[] clientFlight(String text) throws Exception {
      // Reset after copying, so each flight reads only what the server sent since the previous
      // flight.
      ByteBuffer in = ByteBuffer.wrap(toClient.toByteArray());
      toClient.reset();
      ByteBuffer plain = ByteBuffer.allocate(1 << 15);
      ByteBuffer out = ByteBuffer.allocate(1 << 15);
      ByteBuffer src = ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
      // Keeps unwrapping server bytes and wrapping client output until a pass neither consumes
      // input nor produces output. Delegated tasks are run after each step because the engine
      // stalls until they finish.
      for (boolean busy = true; busy; ) {
         busy = in.hasRemaining() && client.unwrap(in, plain).bytesConsumed() > 0;
         runTasks();
         if (client.getHandshakeStatus() == HandshakeStatus.NEED_WRAP || src.hasRemaining()) {
            busy |= client.wrap(src, out).bytesProduced() > 0;
            runTasks();
         }
      }
      // Plaintext the client decrypted goes into the same `received` buffer as the server sink's
      // output, ahead of anything the server later receives.
      received.write(plain.array(), 0, plain.position());
      return Arrays.copyOf(out.array(), out.position());
   }

   void runTasks() {
      for (Runnable task; (task = client.getDelegatedTask()) != null; ) {
         task.run();
      }
   }

   void inbound(SecureSession session, byte[] data) throws TlsException {
      session.processInbound(data, 0, data.length);
   }

   @Test
   void handshakesWithConfiguredProtocolAndSuiteThenCarriesDataBothWays() throws Exception {
      SecureSession session = session(new String[] {"TLSv1.2"}, new String[] {"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"});
      client();
      session.start();
      // The first flight carries the ClientHello. The reply to the server's first flight follows,
      // split after its first 5 bytes to check that the session buffers a partial record.
      inbound(session, clientFlight(""));
      byte[] flight = clientFlight("");
      inbound(session, Arrays.copyOf(flight, 5));
      byte[] hello = "hello client".getBytes(StandardCharsets.UTF_8);
      // Data given to the session mid-handshake must not appear in clear in toClient; it is sent
      // once the handshake is done.
      session.processOutbound(hello, 0, hello.length); // held while the handshake runs
      inbound(session, Arrays.copyOfRange(flight, 5, flight.length));
      assertFalse(new String(toClient.toByteArray(), StandardCharsets.ISO_8859_1).contains("hello"));
      clientFlight("");
      assertEquals("TLSv1.2", client.getSession().getProtocol());
      assertEquals("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", client.getSession().getCipherSuite());
      inbound(session, clientFlight("hello server"));
      // "hello client" arrives first, decrypted by the client in the flight above, then "hello
      // server" through the session's sink.
      assertEquals("hello clienthello server", received.toString(StandardCharsets.UTF_8));
      // The handshake-done log comes before the trace of the held data, showing that the data was
      // released only after the handshake.
      assertEquals(List.of("log handshake done: TLSv1.2 TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "sent hello client"), log);
   }

   @Test
   void clientOfferingOnlyOtherSuitesFailsWithErrorReported() throws Exception {
      SecureSession session = session(null, new String[] {"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"});
      client("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
      session.start();
      // The client offers only a suite the session does not allow, so processing its hello throws
      // TlsException and reports a single HANDSHAKE_FAILED error.
      assertThrows(TlsException.class, () -> inbound(session, clientFlight("")));
      assertEquals(1, log.size());
      assertTrue(log.get(0).startsWith("error " + TlsEngine.HANDSHAKE_FAILED + " "), log.get(0));
      // The session's alert reaches the client, whose next flight then fails.
      assertThrows(Exception.class, () -> clientFlight(""), "the client gets the server's alert");
   }

   @Test
   void beforeStartDataPassesInClearAndIsTraced() throws Exception {
      // Before start() the session passes data straight through both ways, and only outbound data
      // is traced.
      SecureSession session = session(null, null);
      byte[] ping = "ping".getBytes(StandardCharsets.UTF_8);
      session.processOutbound(ping, 0, ping.length);
      inbound(session, "pong".getBytes(StandardCharsets.UTF_8));
      assertEquals("ping", toClient.toString(StandardCharsets.UTF_8));
      assertEquals("pong", received.toString(StandardCharsets.UTF_8));
      assertEquals(List.of("sent ping"), log);
   }
}
