package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MllpReceiverTest implements MllpListener {
   private static final byte[] ACK = {0x0B, 0x06, 0x1C, 0x0D};
   private static final byte[] NAK = {0x0B, 0x15, 0x1C, 0x0D};
   private final List<String> events = Collections.synchronizedList(new ArrayList<>());
   private volatile boolean refuse;
   private MllpReceiver receiver;
   private Socket client;

   @BeforeEach
   void start() {
      receiver = new MllpReceiver(this, null);
   }

   @AfterEach
   void stop() throws Exception {
      if (client != null) {
         client.close();
      }
      receiver.close();
   }

   private OutputStream connect() throws Exception {
      client = new Socket("127.0.0.1", receiver.listen("127.0.0.1", 0));
      client.setSoTimeout(5000);
      return client.getOutputStream();
   }

   private byte[] reply() throws Exception {
      return client.getInputStream().readNBytes(4);
   }

   private String await(String prefix) throws Exception {
      for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
         synchronized (events) {
            for (String event : events) {
               if (event.startsWith(prefix)) {
                  return event;
               }
            }
         }
      }
      return fail("no event " + prefix + " in " + events);
   }

   private List<String> framing() {
      synchronized (events) {
         return events.stream().filter(e -> !e.startsWith("log") && !e.startsWith("conn") && !e.startsWith("request")).toList();
      }
   }

   @Test
   void framedMessageSplitOverWritesIsDeliveredAndAcknowledged() throws Exception {
      OutputStream out = connect();
      out.write(new byte[] {0x0B, 'M', 'S', 'H'});
      out.flush();
      Thread.sleep(150);
      out.write(new byte[] {'|', 'a', 0x1C, 0x0D});
      assertArrayEquals(ACK, reply());
      List<String> seen = framing();
      assertEquals("start", seen.get(0));
      assertEquals("data 5 |a", seen.get(seen.size() - 3));
      assertEquals(List.of("end", "commit"), seen.subList(seen.size() - 2, seen.size()));
      assertEquals("MSH|a", String.join("", seen.stream().filter(e -> e.startsWith("data")).map(e -> e.substring(e.indexOf(' ', 5) + 1)).toList()));
   }

   @Test
   void missingEolOrRefusedCommitGivesNak() throws Exception {
      OutputStream out = connect();
      out.write(new byte[] {0x0B, 'a', 0x1C, 'X'});
      assertArrayEquals(NAK, reply());
      assertTrue(await("error 671").contains("EOL"));
      refuse = true;
      out.write(new byte[] {0x0B, 'b', 'c', 0x1C, 0x0D});
      assertArrayEquals(NAK, reply());
   }

   @Test
   void bytesBeforeStartBlockAreReportedAndSkipped() throws Exception {
      OutputStream out = connect();
      out.write(new byte[] {'x', 'y', 0x0B, 'a', 'b', 'c', 0x1C, 0x0D});
      assertArrayEquals(ACK, reply());
      assertTrue(await("error 671").contains("7879"));
      assertTrue(framing().contains("data 3 abc"));
   }

   @Test
   void peerAcknowledgementsAreRaised() throws Exception {
      OutputStream out = connect();
      out.write(new byte[] {0x0B, 0x06});
      out.flush();
      Thread.sleep(150);
      out.write(new byte[] {0x1C, 0x0D, 0x0B, 0x15, 0x1C, 0x0D});
      await("ack false");
      assertEquals(List.of("ack true", "ack false"), framing());
   }

   @Test
   void incompleteBlockTimesOut() throws Exception {
      receiver.config("ReceiveTimeout", "1");
      OutputStream out = connect();
      out.write(new byte[] {0x0B, 'a', 'b'});
      assertTrue(await("error 671").contains("Receive Timeout"));
      Thread.sleep(300);
      out.write(new byte[] {'c', 0x1C, 0x0D, 0x0B, 'd', 0x1C, 0x0D});
      assertArrayEquals(ACK, reply());
      assertTrue(framing().contains("data 1 d"));
      assertEquals(2, framing().stream().filter(e -> e.startsWith("error 671")).count());
   }

   @Test
   void settingsChangeFramingAndResetRestoresThem() throws Exception {
      String[][] settings = {{"StartBlockChar", "0x02"}, {"EndBlockChar", "0x03"}, {"EOLChar", "10"},
            {"ACKChar", "0x41"}, {"NAKChar", "0x4E"}, {"ReceiveTimeout", "7"}, {"LogLevel", "0"}};
      for (String[] setting : settings) {
         assertEquals("", receiver.config(setting[0], setting[1]));
         assertEquals(setting[1], receiver.config(setting[0].toLowerCase(), null));
      }
      OutputStream out = connect();
      out.write(new byte[] {0x02, 'a', 0x0B, 0x03, 10});
      assertArrayEquals(new byte[] {0x02, 'A', 0x03, 10}, reply());
      assertTrue(framing().contains("data 2 a\u000B"));
      receiver.reset();
      String[] defaults = {"0x0B", "0x1C", "0x0D", "0x06", "0x15", "0", "1"};
      for (int i = 0; i < defaults.length; i++) {
         assertEquals(defaults[i], receiver.config(settings[i][0], null));
      }
   }

   @Test
   void connectionEventsAndLogLevel() throws Exception {
      OutputStream out = connect();
      assertTrue(await("request").startsWith("request 127.0.0.1"));
      await("connected");
      out.write(new byte[] {0x0B, 'a', 0x1C, 0x0D});
      reply();
      await("log 1 INFO Received data successfully.");
      assertFalse(events.stream().anyMatch(e -> e.contains("VERBOSE")));
      receiver.config("LogLevel", "2");
      out.write(new byte[] {0x0B, 'b', 0x1C, 0x0D});
      reply();
      assertTrue(events.contains("log 2 VERBOSE Received an EOL character."));
      client.close();
      assertEquals("disconnected 0", await("disconnected"));
   }

   public void onConnected(int connectionId, String description) {
      events.add("connected " + connectionId);
   }

   public void onConnectionRequest(String address, int port, String description) {
      events.add("request " + address);
   }

   public void onDisconnected(int code, String description) {
      events.add("disconnected " + code);
   }

   public void onError(int code, String message) {
      events.add("error " + code + " " + message);
   }

   public void onLog(int level, String message, String logType) {
      events.add("log " + level + " " + logType + " " + message);
   }

   public void onAcknowledgement(boolean positive) {
      events.add("ack " + positive);
   }

   public void onBlockStart() {
      events.add("start");
   }

   public void onData(long totalBytes, byte[] chunk) {
      events.add("data " + totalBytes + " " + new String(chunk));
   }

   public void onBlockEnd() {
      events.add("end");
   }

   public void onCommit(boolean[] accept) {
      events.add("commit");
      if (refuse) {
         accept[0] = false;
      }
   }
}
