/*
 * Encrypts by encoding the text and passing it with the password through SimpleCipher.transform;
 * decrypt applies the same transform and then decodes, so both directions must use the same
 * password.
 */
package SyvaZo;

class PasswordCipher extends CryptoScheme {
   private final String password;

   public PasswordCipher(String password) {
      this.password = password;
   }

   public static PasswordCipher of(String password) throws Exception {
      return new PasswordCipher(password);
   }

   @Override
   public String getName() {
      return "PASSWORD";
   }

   @Override
   public String encrypt(String text) throws Exception {
      return SimpleCipher.transform(this.password, StringHelper.encode(text));
   }

   @Override
   public String decrypt(String text) throws Exception {
      return StringHelper.decode(SimpleCipher.transform(this.password, text));
   }

   @Override
   public void clearKey() {
   }
}
