/*
 * Static string utilities used across the library: null-tolerant checks and conversions, literal
 * splitting and joining, trimming of character sets, and helpers that keep name lists free of
 * duplicates. No instance exists, because the private constructor blocks one.
 */
package SyvaZo;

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

  public static String defaultIfEmpty(String s, String defaultValue) {
    return isNullOrEmpty(s) ? defaultValue : s;
  }

  // The text's UTF-8 bytes in base64.
  public static String encode(String text) {
    return Base64.getEncoder().encodeToString(Bytes.toBytes(text));
  }

  public static String decode(String text) {
    // Base64 decoding throws IllegalArgumentException on text that is not valid base64.
    return Bytes.toText(Base64.getDecoder().decode(text));
  }

  /**
   * Equal ignoring case; two nulls are equal.
   */
  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /**
   * The int value of s, or defaultValue when s is empty or not a number.
   */
  public static int toInt(String s, int defaultValue) {
    try {
      // Trims before parsing, so " 42 " gives 42; text out of int range such as "3000000000" also
      // fails to parse and gives defaultValue.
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
    // Compares the trimmed text and ignores case, so " YES " gives true, while "2" or "no" give
    // false rather than defaultValue.
    return arrayContains(new String[] {"true", "yes", "on", "1"}, s.trim(), true);
  }

  public static boolean arrayContains(String[] values, String value, boolean ignoreCase) {
    for (String v : values) {
      // A null value never matches, since both equals and equalsIgnoreCase return false for null.
      if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) {
        return true;
      }
    }
    return false;
  }

  /**
   * s split at each occurrence of separator (not a pattern); trailing empty parts are dropped.
   */
  public static String[] split(String s, String separator) {
    // Pattern.quote makes the separator literal, so "." splits at dots rather than at every
    // character.
    return s.split(java.util.regex.Pattern.quote(separator));
  }

  /**
   * s split at each occurrence of separator, without the empty parts when removeEmpty.
   */
  public static String[] tokenize(String s, boolean removeEmpty, String separator) {
    java.util.ArrayList<String> parts = new java.util.ArrayList<>();
    // The limit -1 keeps trailing empties: "a,,b," split at "," gives a, empty, b, empty, and with
    // removeEmpty gives only a and b.
    for (String part : s.split(java.util.regex.Pattern.quote(separator), -1)) {
      if (!removeEmpty || !part.isEmpty()) {
        parts.add(part);
      }
    }
    return parts.toArray(new String[0]);
  }

  /**
   * As tokenize, each part trimmed when trim.
   */
  public static String[] split(String s, boolean removeEmpty, String separator, boolean trim) {
    String[] parts = tokenize(s, removeEmpty, separator);
    // The trim test sits in the loop condition, so with trim false the parts come back exactly as
    // tokenize gave them.
    for (int i = 0; trim && i < parts.length; i++) {
      parts[i] = parts[i].trim();
    }
    return parts;
  }

  public static String join(String separator, String[] values) {
    return String.join(separator, values);
  }

  /**
   * values[from] to values[to - 1] joined with separator.
   */
  public static String joinRange(String separator, String[] values, int from, int to) {
    // Arrays.copyOfRange throws when from exceeds to; from equal to to gives an empty string.
    return String.join(separator, java.util.Arrays.copyOfRange(values, from, to));
  }

  public static <K> java.util.Enumeration<K> keys(java.util.Map<K, ?> map) {
    return java.util.Collections.enumeration(map.keySet());
  }

  /**
   * s without the characters of chars at its start and end.
   */
  public static String strip(String s, String chars) {
    int start = 0;
    int end = s.length();
    // Both ends are trimmed without passing each other: strip("--a-b--", "-") gives "a-b", and a
    // string made only of chars gives the empty string.
    while (start < end && chars.indexOf(s.charAt(start)) >= 0) {
      start++;
    }
    while (end > start && chars.indexOf(s.charAt(end - 1)) >= 0) {
      end--;
    }
    return s.substring(start, end);
  }

  /**
   * s in Unicode normalization form C.
   */
  public static String normalize(String s) {
    return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFC);
  }

  /**
   * name as an identifier: each character other than a letter, digit or '_' becomes '_', and a
   * leading digit gets a '_' before it.
   */
  public static String toIdentifier(String name) {
    String id = name.replaceAll("[^A-Za-z0-9_]", "_");
    // For "9 lives" the replacement gives "9_lives" and the digit check makes it "_9_lives"; an
    // empty name stays empty.
    return !id.isEmpty() && Character.isDigit(id.charAt(0)) ? "_" + id : id;
  }

  /**
   * pattern with each {i} replaced by args[i].
   */
  public static String format(String pattern, Object... args) {
    for (int i = 0; i < args.length; i++) {
      // Indexes are replaced in order through String.valueOf, so a null argument appears as "null"
      // and placeholders without an argument stay as written.
      pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return pattern;
  }

  /**
   * The form of a property key or name under which case does not matter.
   */
  public static String normalizeKey(String key) {
    // Locale.ROOT keeps the result independent of the default locale, such as the Turkish dotted
    // i.
    return key.toLowerCase(java.util.Locale.ROOT);
  }

  /**
   * name, or name with the lowest number from 1 after it that is not taken yet; the result is added to taken.
   */
  public static String makeUnique(java.util.List<String> taken, String name, boolean ignoreCase) {
    String unique = name;
    // With taken holding col and col1, name col tries col, then col1, then col2, which is returned
    // and added; the list is copied to an array on every try.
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
    // The && short-circuits, so add runs only when the value is absent; with ignoreCase, Name is
    // not added beside name.
    return !arrayContains(list.toArray(new String[0]), value, ignoreCase) && list.add(value);
  }

  /**
   * The index of value in values, ignoring case, or -1.
   */
  public static int indexOf(String[] values, String value) {
    for (int i = 0; i < values.length; i++) {
      // Uses the null-aware helper, so a null value finds the first null entry.
      if (equalsIgnoreCase(values[i], value)) {
        return i;
      }
    }
    return -1;
  }

  public static boolean isBlank(String s) {
    // Unlike isNullOrEmpty, whitespace-only text counts as blank.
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
