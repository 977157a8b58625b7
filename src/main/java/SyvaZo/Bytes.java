package SyvaZo;

/**
 * Byte array helpers shared by the library.
 */
public final class Bytes {
  public static final byte[] EMPTY = new byte[0];

  private Bytes() {
  }

  public static byte[] toBytes(String text) {
    return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }
}
