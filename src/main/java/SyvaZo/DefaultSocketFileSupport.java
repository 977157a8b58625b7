/*
 * Default socket and file helper. Most socket tuning calls do nothing and datagram sockets are
 * never reused. Temp file names are picked by probing the file system, and a file can be reopened
 * for random access after truncating it to a given position.
 */
package SyvaZo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class DefaultSocketFileSupport implements SocketFileSupport
{      
  @Override
  public boolean shouldReuseDatagramSocket(final DatagramSocket socket)
  {
      return false;
  }

  @Override
  public void setSocketTimeout(final Socket socket, final int timeout) throws SocketException
  {
  }

  @Override
  public void setSocketLinger(final Socket socket, final int linger) throws SocketException
  {
  }

  @Override
  public DatagramSocket createDatagramSocket(final InetAddress localAddress, final int localPort, final boolean reuseSockets) throws IOException
  {
      // The reuseSockets flag has no effect here; a new socket bound to the given local port and
      // address is always created.
      return new DatagramSocket(localPort, localAddress);
  }

  @Override
  public void connectDatagramSocket(final DatagramSocket socket, final InetAddress remoteAddress, final int remotePort) throws IllegalArgumentException, SecurityException
  {
  }

  @Override
  public void setReceiveBufferSize(final DatagramSocket socket, final int size) throws SocketException
  {
  }

  @Override
  public void setSendBufferSize(final DatagramSocket socket, final int size) throws SocketException
  {
  }

  @Override
  public void copyPacketData(final DatagramPacket target, final byte[] source, final int offset, final int length)
  {
      // The packet gets its own array of exactly length bytes, so later changes to source do not
      // reach it.
      final byte[] data = new byte[length];
      System.arraycopy(source, offset, data, 0, length);
      target.setData(data);
      target.setLength(length);
  }

  @Override
  public File createTempFile() throws SupportException
  {
      // Names are built as ipw, the thread hash, the counter and .tmp; with hash 123 and counter 4
      // this gives ipw1234.tmp. Only a free name is chosen, the file is not created, and after
      // 10000 names in use it throws error 285.
      final int id = Thread.currentThread().hashCode();
      File tempFile = new File("ipw" + id + 0 + ".tmp");
      for (int i = 1; tempFile.exists(); ++i)
      {
          if (i == 10000)
          {
              throw new SupportException(285, "Could not create temporary file.");
          }
          tempFile = new File("ipw" + id + i + ".tmp");
      }
      return tempFile;
  }

  @Override
  public File createTempFileIn(String directory) throws SupportException
  {
      final int id = Thread.currentThread().hashCode();
      // An empty, null or missing directory becomes "", which puts the file in the working
      // directory.
      directory = ensureDirectoryPath(directory);
      File tempFile = new File(directory + "ipw" + id + 0 + ".tmp");
      for (int i = 1; tempFile.exists(); ++i)
      {
          if (i == 10000)
          {
              throw new SupportException(285, "Could not create temporary file.");
          }
          tempFile = new File(directory + "ipw" + id + i + ".tmp");
      }
      return tempFile;
  }

  private String ensureDirectoryPath(String dir) throws SupportException
  {
      if (dir != null && dir.length() > 0)
      {
          // A trailing slash is added so the file name can be joined on directly.
          if (!dir.endsWith("/"))
          {
              dir += "/";
          }

          if (!new File(dir).exists())
          {
              dir = "";
          }
      }
      else
      {
          dir = "";
      }

      return dir;
  }

  @Override
  public File[] listTempFiles()
  {
      return new File[0];
  }
  
  @Override
  public RandomAccessFile openRandomAccessFile(String fileName, long filePointer) throws IOException
  {
      File file = new File(fileName);
      // Position zero means start over: any existing file is deleted and an empty one is opened.
      if (filePointer == 0)
      {
          if (file.exists())
          {
              file.delete();
          }
          return new RandomAccessFile(fileName, "rw");
      }
      else if (file.exists())
      {
          // The existing file is moved aside and only its first filePointer bytes are copied back,
          // so the file is truncated to that length. For filePointer 5000 and 4096-byte reads, the
          // first read writes 4096 bytes and the second writes 904, then the loop stops.
          File temp = new File(fileName + nextTempFileIndex++);
          file.renameTo(temp);
          FileInputStream input = new FileInputStream(temp);
          FileOutputStream output = new FileOutputStream(fileName);
          // set up to keep reading/writing until the file pointer is exceeded
          boolean last = false;
          long counter = 0;
          
          byte[] data = new byte[4096];
          int read;
          while ((read = input.read(data)) != -1)
          {
              last = counter + read >= filePointer;
              int write = (int) (last ? (filePointer - counter) : read);
              output.write(data, 0, write);
              if (last)
              {
                  break;
              }
              counter += read;
          }
          output.close();
          input.close();
          temp.delete();
      }
      RandomAccessFile randomAccessFile = new RandomAccessFile(fileName, "rw");
      // When the file was shorter than filePointer, or did not exist, the seek goes past its
      // current end.
      randomAccessFile.seek(filePointer);
      return randomAccessFile;
  }

  /**
   * Shared by all instances and incremented for each truncation, so temp names differ within the
   * process.
   */
  static int nextTempFileIndex = 0;
}
