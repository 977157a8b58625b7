package SyvaZo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * String helpers shared by the library.
 */
public final class StringHelper {
  private StringHelper() {
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  // The text's UTF-8 bytes in base64.
  public static String encode(String text) {
    return Base64.getEncoder().encodeToString(Bytes.toBytes(text));
  }

  public static String decode(String text) {
    return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /**
   * s in Unicode normalization form C.
   */
  public static String normalize(String s) {
    return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFC);
  }

  /**
   * The index of the first entry of values equal to value, or -1.
   */
  public static int indexOf(String[] values, String value) {
    return java.util.Arrays.asList(values).indexOf(value);
  }
}
