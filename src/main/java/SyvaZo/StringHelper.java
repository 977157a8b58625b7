package SyvaZo;

/**
 * String helpers shared by the library.
 */
public final class StringHelper {
  private StringHelper() {
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Equal ignoring case; two nulls are equal.
   */
  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }
}
