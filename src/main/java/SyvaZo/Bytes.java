package SyvaZo;

/**
 * Byte array helpers shared by the library.
 */
public final class Bytes {
  public static final byte[] EMPTY = new byte[0];

  private Bytes() {
  }
}
