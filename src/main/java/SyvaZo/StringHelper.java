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

  /**
   * pattern with each {i} replaced by args[i].
   */
  public static String format(String pattern, Object... args) {
    for (int i = 0; i < args.length; i++) {
      pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return pattern;
  }

  /**
   * The form of a property key or name under which case does not matter.
   */
  public static String normalizeKey(String key) {
    return key.toLowerCase(java.util.Locale.ROOT);
  }

  /**
   * name, or name with the lowest number from 1 after it that is not taken yet; the result is added to taken.
   */
  public static String makeUnique(java.util.List<String> taken, String name, boolean ignoreCase) {
    String unique = name;
    for (int n = 1; arrayContains(taken.toArray(new String[0]), unique, ignoreCase); n++) {
      unique = name + n;
    }
    taken.add(unique);
    return unique;
  }

  /**
   * Adds value to list unless it holds it already; true when added.
   */
  public static boolean appendUnique(java.util.List<String> list, String value, boolean ignoreCase) {
    return !arrayContains(list.toArray(new String[0]), value, ignoreCase) && list.add(value);
  }

  /**
   * The index of value in values, ignoring case, or -1.
   */
  public static int indexOf(String[] values, String value) {
    for (int i = 0; i < values.length; i++) {
      if (equalsIgnoreCase(values[i], value)) {
        return i;
      }
    }
    return -1;
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static String fromBoolean(boolean value) {
    return Boolean.toString(value);
  }

  public static String fromInt(int value) {
    return Integer.toString(value);
  }

  /**
   * The message of e, or its class name when it has none.
   */
  public static String describe(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }

}
