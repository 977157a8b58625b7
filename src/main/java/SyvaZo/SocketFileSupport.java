/*
 * Routes every socket and file call that may differ by platform through one object: datagram
 * socket setup and connection, buffer sizes, TCP timeout and linger, copying into packets, and
 * creating, listing and opening files.
 */
package SyvaZo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Socket and file operations a platform may do its own way; DefaultSocketFileSupport is the plain one.
 */
public interface SocketFileSupport
{
  boolean shouldReuseDatagramSocket(DatagramSocket socket);

  void setSocketTimeout(Socket socket, int timeout) throws SocketException;

  void setSocketLinger(Socket socket, int linger) throws SocketException;

  DatagramSocket createDatagramSocket(InetAddress localAddress, int localPort, boolean reuseSockets) throws IOException;

  /**
   * IllegalArgumentException and SecurityException are unchecked, so callers are not forced to
   * catch them; they are listed to show how connecting can fail.
   */
  void connectDatagramSocket(DatagramSocket socket, InetAddress remoteAddress, int remotePort) throws IllegalArgumentException, SecurityException;

  void setReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;

  void setSendBufferSize(DatagramSocket socket, int size) throws SocketException;

  void copyPacketData(DatagramPacket target, byte[] source, int offset, int length);

  File createTempFile() throws SupportException;

  File createTempFileIn(String directory) throws SupportException;

  File[] listTempFiles();

  RandomAccessFile openRandomAccessFile(String fileName, long filePointer) throws IOException;
}
