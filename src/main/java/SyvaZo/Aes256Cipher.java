/*
 * Seals text with AES-GCM under a key fixed at construction: encrypt draws a fresh IV for every
 * call, prepends it to the sealed bytes and base64-encodes the result, and decrypt splits the same
 * layout back apart. Both go through cipher, which builds a new Cipher each time, so an instance
 * keeps no cipher state between calls. clearKey overwrites the key array in place, so it belongs
 * after the last encrypt or decrypt.
 */
package SyvaZo;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in GCM mode. The cipher text is the base64 of a random 12-byte IV and the sealed text.
 * AES256 is keyed by the password bytes themselves (CryptoScheme.deriveKey).
 */
class Aes256Cipher extends CryptoScheme
{
  private final String name;
  /**
   * The array passed to the constructor, not a copy, so clearKey also zeroes the caller's array.
   */
  private final byte[] key;

  Aes256Cipher(String name, byte[] key)
  {
    this.name = name;
    this.key = key;
  }

  public static Aes256Cipher of(String password) throws Exception
  {
    // 32 bytes selects AES-256.
    return new Aes256Cipher("AES256", deriveKey(password, 32));
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String encrypt(String text) throws Exception
  {
    byte[] iv = new byte[12];
    new SecureRandom().nextBytes(iv);
    byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(Bytes.toBytes(text));
    // Layout is IV in bytes 0 to 11, then ciphertext and the 16-byte tag; 5 bytes of text give 12
    // + 5 + 16 = 33 bytes.
    byte[] data = Arrays.copyOf(iv, iv.length + sealed.length);
    System.arraycopy(sealed, 0, data, iv.length, sealed.length);
    return Base64.getEncoder().encodeToString(data);
  }

  @Override
  public String decrypt(String text) throws Exception
  {
    byte[] data = Base64.getDecoder().decode(text);
    // The first 12 bytes are the IV and the rest goes to doFinal, which checks the tag and throws
    // when the text or key does not match.
    byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 12)).doFinal(data, 12, data.length - 12);
    return Bytes.toText(plain);
  }

  @Override
  public void clearKey()
  {
    Arrays.fill(key, (byte) 0);
  }

  private Cipher cipher(int mode, byte[] iv) throws Exception
  {
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
    return cipher;
  }
}
