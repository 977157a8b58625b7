/*
 * Runs a small TCP server: listen binds a server socket and starts a daemon thread that accepts
 * one peer at a time and serves it on that same thread until it disconnects. Reads poll every
 * POLL_INTERVAL so checkTimeout runs while the peer is idle. Incoming bytes go to receive and
 * connection events to the on* hooks, which subclasses override. The current peer sits in the
 * volatile socket field so send and close can reach it from other threads.
 */
package SyvaZo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * A TCP endpoint: listens on a port, serves one peer at a time, hands the bytes it reads to receive()
 * and raises the connection events.
 */
public abstract class SocketComponent {
   // How long a read waits (ms) before checkTimeout is called.
   private static final int POLL_INTERVAL = 100;
   private ServerSocket serverSocket;
   private volatile Socket socket;
   private int connectionCount;

   public SocketComponent(Object owner, Object context) {
   }

   // Listens on the local address and port (0 picks a free one) and returns the bound port.
   public int listen(String host, int port) throws IOException {
      // A backlog of 1 asks the system to hold at most one pending connection while the current
      // peer is being served.
      this.serverSocket = new ServerSocket(port, 1, InetAddress.getByName(host));
      Thread thread = new Thread(this::acceptPeers, "SocketComponent:" + this.serverSocket.getLocalPort());
      // A daemon thread, so the accept loop does not keep the JVM running.
      thread.setDaemon(true);
      thread.start();
      return this.serverSocket.getLocalPort();
   }

   // Stops listening and drops the peer.
   public void close() throws IOException {
      // listen must have run first, as serverSocket is set only there; closing it makes the
      // blocked accept throw, which ends the accept loop.
      this.serverSocket.close();
      Socket peer = this.socket;
      if (peer != null) {
         peer.close();
      }
   }

   // Sets the named setting, or returns its value when value is null.
   public String config(String name, String value) {
      return this.handleConfig(new SettingEntry(name, value));
   }

   protected String handleConfig(SettingEntry setting) {
      return "";
   }

   public void reset() {
   }

   void checkTimeout(int interval) throws BitStreamException {
   }

   // last: no more bytes are waiting on the connection.
   public abstract void receive(byte[] data, boolean last);

   public void send(byte[] data) throws IOException {
      // Writes to the peer being served; with no peer connected, socket is null and this throws
      // NullPointerException.
      OutputStream output = this.socket.getOutputStream();
      output.write(data);
      output.flush();
   }

   protected void handleException(Exception e) {
      // A null message is passed on as the text "null" by String.valueOf.
      this.onError(e instanceof BitStreamException ? ((BitStreamException)e).getCode() : 0, String.valueOf(e.getMessage()));
   }

   public void onConnected(int connectionId, String description) {
   }

   public void onAccepted(String address, int port, String description, String extra) {
   }

   public void onDisconnected(int code, String description) {
   }

   public void onError(int code, String message) {
   }

   public void onLog(int level, String message, String logType) {
   }

   private void acceptPeers() {
      while (!this.serverSocket.isClosed()) {
         // try-with-resources closes the peer once serve returns, and finally clears socket so
         // send and close no longer reach it.
         try (Socket peer = this.serverSocket.accept()) {
            this.socket = peer;
            this.serve(peer);
         } catch (IOException e) {
            // the server socket was closed
         } finally {
            this.socket = null;
         }
      }
   }

   private void serve(Socket peer) {
      this.onAccepted(peer.getInetAddress().getHostAddress(), peer.getPort(), peer.getLocalAddress().getHostAddress(), String.valueOf(peer.getLocalPort()));
      this.onConnected(++this.connectionCount, "Connected with " + peer.getRemoteSocketAddress() + ".");
      // Code 0: the peer closed the connection; 1: the connection broke off.
      int code = 0;
      String description = "The remote host closed the connection.";
      try {
         // With this timeout, a read with no data throws SocketTimeoutException after 100 ms
         // instead of blocking, and read turns that into a checkTimeout call.
         peer.setSoTimeout(POLL_INTERVAL);
         InputStream input = peer.getInputStream();
         byte[] buffer = new byte[8192];
         int count;
         // read returns -1 only once the peer has closed its end, which ends the loop with code 0.
         while ((count = this.read(input, buffer)) >= 0) {
            if (count > 0) {
               // The copy gives receive an array of exactly count bytes that the reused buffer
               // will not overwrite; last is true when available() reports nothing more buffered.
               this.receive(Arrays.copyOf(buffer, count), input.available() == 0);
            }
         }
      } catch (IOException e) {
         code = 1;
         description = String.valueOf(e.getMessage());
      }

      this.onDisconnected(code, description);
   }

   // Reads what is there; 0 when the poll interval passed without data.
   private int read(InputStream input, byte[] buffer) throws IOException {
      try {
         return input.read(buffer);
      } catch (SocketTimeoutException e) {
         try {
            this.checkTimeout(POLL_INTERVAL);
         } catch (BitStreamException ex) {
            this.handleException(ex);
         }

         // Returning 0 sends serve back to another read instead of treating the timeout as the end
         // of the stream.
         return 0;
      }
   }
}
