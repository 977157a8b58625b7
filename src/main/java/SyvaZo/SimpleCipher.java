/*
 * Maps each base64 character to another by XORing its alphabet index with the low six bits of the
 * password character at the same text position, repeating the password as often as needed.
 */
package SyvaZo;

/**
 * Shifts each base64 character by the password within the base64 alphabet. The shift is an XOR,
 * so applying transform twice with the same password gives the text back.
 */
class SimpleCipher {
   private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

   public static String transform(String password, String text) {
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         int index = ALPHABET.indexOf(text.charAt(i));
         // Characters outside the alphabet (the '=' padding) stay as they are.
         sb.append(index < 0 ? text.charAt(i) : ALPHABET.charAt(index ^ (password.charAt(i % password.length()) & 63)));
      }
      return sb.toString();
   }
}
