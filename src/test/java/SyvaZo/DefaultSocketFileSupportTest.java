/*
 * Exercises DefaultSocketFileSupport through SocketFileSupport in three areas: picking free
 * temporary file names, opening a file for writing at a position, and sending a datagram over
 * loopback. Files live in a JUnit temporary directory that is removed after each test.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultSocketFileSupportTest {
  @TempDir Path dir;
  private final SocketFileSupport support = new DefaultSocketFileSupport();

  @Test
  void freeTempFileNames() throws Exception {
    File inWorkingDir = support.createTempFile();
    // With no directory the name has no parent, so it is relative to the working directory; only a
    // name is chosen and no file is made.
    assertNull(inWorkingDir.getParent());
    assertFalse(inWorkingDir.exists());
    File first = support.createTempFileIn(dir.toString());
    assertEquals(dir.toFile(), first.getParentFile());
    // Creating the first file takes its number, so the next call picks the name ending in 1.tmp.
    assertTrue(first.createNewFile());
    File second = support.createTempFileIn(dir.toString());
    assertTrue(first.getName().endsWith("0.tmp") && second.getName().endsWith("1.tmp"));
    assertFalse(second.exists());
  }

  @Test
  void openRandomAccessFile() throws Exception {
    Path file = dir.resolve("data.bin");
    Files.writeString(file, "abcdef");
    // Opening at position 3 both cuts the file there and seeks to it: writing XY after abc leaves
    // abcXY, with the old f gone.
    try (RandomAccessFile raf = support.openRandomAccessFile(file.toString(), 3)) {
      raf.write("XY".getBytes(StandardCharsets.US_ASCII));
    }
    assertEquals("abcXY", Files.readString(file));
    try (RandomAccessFile raf = support.openRandomAccessFile(file.toString(), 0)) {
      assertEquals(0, raf.length());
    }
  }

  @Test
  void loopbackDatagram() throws Exception {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    // Port 0 lets the system choose a free port, and the socket then sends to its own address.
    try (DatagramSocket socket = support.createDatagramSocket(loopback, 0, false)) {
      socket.setSoTimeout(5000);
      DatagramPacket out = new DatagramPacket(new byte[0], 0, loopback, socket.getLocalPort());
      // Copies 5 bytes from offset 2 of xxhello into the packet, so only hello is sent.
      support.copyPacketData(out, "xxhello".getBytes(StandardCharsets.US_ASCII), 2, 5);
      socket.send(out);
      DatagramPacket in = new DatagramPacket(new byte[16], 16);
      socket.receive(in);
      assertEquals("hello", new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII));
    }
  }
}
