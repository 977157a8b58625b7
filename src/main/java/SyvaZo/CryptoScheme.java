/*
 * Creates encryption schemes by name and defines the operations each scheme provides, plus helpers
 * for key derivation and a shared salt.
 */
package SyvaZo;

public abstract class CryptoScheme
{
  /**
   * The name is matched case-sensitively and must not be null. An unknown name returns null rather
   * than throwing, so callers must check the result.
   */
  public static CryptoScheme create(String name, String password) throws Exception
  {
    CryptoScheme scheme = null;
    if (name.equals("AES256"))
    {
      scheme = Aes256Cipher.of(password);
    }
    else if (name.equals("AES256PK"))
    {
      scheme = Aes256PkCipher.of(password);
    }
    else if (name.equals("AES256PKNEW"))
    {
      scheme = Aes256PkCipher.ofNew(password);
    }
    else if (name.equals("PASSWORD"))
    {
      scheme = PasswordCipher.of(password);
    }
    
    return scheme;
  }

  // derives a key of the given length from the password bytes, zero-padded or truncated
  public static byte[] deriveKey(final String password, final int keyLength) throws Exception
  {
    byte[] bytes = Bytes.toBytes(password);
    final byte[] key = new byte[keyLength];
    // For a keyLength of 32, a 40-byte password keeps its first 32 bytes, while a 5-byte password
    // fills the first 5 and leaves the other 27 as zero.
    System.arraycopy(bytes, 0, key, 0, (bytes.length > keyLength) ? keyLength : bytes.length);
    return key;
  }

  public static final byte[] SALT = new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'L', 'D' };
  
  public abstract String getName();
  public abstract String encrypt(String text) throws Exception;
  public abstract String decrypt(String text) throws Exception;
  public abstract void clearKey();
}
