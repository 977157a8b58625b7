package SyvaZo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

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

  public static String toHex(byte[] bytes) {
    return HexFormat.of().formatHex(bytes);
  }

  public static boolean textEquals(String a, String b) {
    return Objects.equals(a, b);
  }

  // Splits text at each separator, keeping empty parts unless removeEmpty is set.
  public static String[] splitText(String text, String separator, boolean trim, boolean removeEmpty) {
    List<String> parts = new ArrayList<>();
    for (String part : text.split(Pattern.quote(separator), -1)) {
      part = trim ? part.trim() : part;
      if (!removeEmpty || !part.isEmpty()) {
        parts.add(part);
      }
    }
    return parts.toArray(new String[0]);
  }
}
