/*
 * Builds Aes256Cipher instances whose key comes from PBKDF2 over the password and the shared salt;
 * the two factories differ only in the HMAC and the name reported.
 */
package SyvaZo;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * AES-256 keyed by PBKDF2 over the password and CryptoScheme.SALT: AES256PK with HMAC-SHA1,
 * AES256PKNEW with HMAC-SHA256.
 */
class Aes256PkCipher
{
  public static Aes256Cipher of(String password) throws Exception
  {
    return new Aes256Cipher("AES256PK", pbkdf2("PBKDF2WithHmacSHA1", password));
  }

  public static Aes256Cipher ofNew(String password) throws Exception
  {
    return new Aes256Cipher("AES256PKNEW", pbkdf2("PBKDF2WithHmacSHA256", password));
  }

  private static byte[] pbkdf2(String algorithm, String password) throws Exception
  {
    // 10000 iterations; the key length is given in bits, so 256 yields the 32-byte AES-256 key.
    PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), CryptoScheme.SALT, 10000, 256);
    return SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
  }
}
