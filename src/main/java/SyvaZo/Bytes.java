/*
 * Static helpers for UTF-8 conversion, slicing, hex output and null-tolerant equality of byte
 * arrays and strings.
 */
package SyvaZo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Objects;

/**
 * Byte array helpers shared by the library.
 */
public final class Bytes {
  public static final byte[] EMPTY = new byte[0];

  private Bytes() {
  }

  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] slice(byte[] data, int offset, int length) {
    // Copies offset up to offset + length; a range past the end pads with zeros, and a negative
    // length throws.
    return Arrays.copyOfRange(data, offset, offset + length);
  }

  public static String toHex(byte[] data) {
    // Lowercase hex, two characters per byte, no separator.
    return HexFormat.of().formatHex(data);
  }

  public static boolean equal(byte[] a, byte[] b) {
    return Arrays.equals(a, b);
  }

  public static String toText(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static boolean textEquals(String a, String b) {
    return Objects.equals(a, b);
  }
}
