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

  public static String defaultIfEmpty(String s, String defaultValue) {
    return isNullOrEmpty(s) ? defaultValue : s;
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /**
   * The int value of s, or defaultValue when s is empty or not a number.
   */
  public static int toInt(String s, int defaultValue) {
    try {
      return isNullOrEmpty(s) ? defaultValue : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * true for "true", "yes", "on" and "1", false for other text, defaultValue when s is empty.
   */
  public static boolean toBoolean(String s, boolean defaultValue) {
    if (isNullOrEmpty(s)) {
      return defaultValue;
    }
    return arrayContains(new String[] {"true", "yes", "on", "1"}, s.trim(), true);
  }

  public static boolean arrayContains(String[] values, String value, boolean ignoreCase) {
    for (String v : values) {
      if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) {
        return true;
      }
    }
    return false;
  }

  public static String join(String separator, String[] values) {
    return String.join(separator, values);
  }

  /**
   * The exception's message, or its class name when it has none.
   */
  public static String describe(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }
}
