package SyvaZo;

import java.nio.charset.StandardCharsets;

/**
 * Byte array helpers shared by the library.
 */
public final class Bytes {
  public static final byte[] EMPTY = new byte[0];

  private Bytes() {
  }

  public static byte[] toBytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
