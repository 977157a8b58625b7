/*
 * Checks that CryptoScheme.create builds a password-based scheme for each supported name and
 * returns null for any other name. Each scheme's encrypt and decrypt must invert each other, while
 * a wrong password, another scheme or a cleared key must not recover the text.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CryptoSchemeTest {
    /**
     * Non-ASCII letters and punctuation check that the round trip keeps every character.
     */
    static final String TEXT = "Grüße, 42 + 7 = 49?";

    /**
     * Turns any decryption failure into null, so a bad result can be asserted whether the scheme
     * throws or returns other text.
     */
    static String decryptOrNull(CryptoScheme scheme, String text) {
        try {
            return scheme.decrypt(text);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    void eachSchemeRoundTripsAndAWrongPasswordDoesNot() throws Exception {
        for (String name : new String[] { "AES256", "AES256PK", "AES256PKNEW", "PASSWORD" }) {
            CryptoScheme scheme = CryptoScheme.create(name, "s3cret pass");
            assertEquals(name, scheme.getName());
            String sealed = scheme.encrypt(TEXT);
            assertNotEquals(TEXT, sealed);
            assertEquals(TEXT, scheme.decrypt(sealed));
            assertNotEquals(TEXT, decryptOrNull(CryptoScheme.create(name, "other pass!"), sealed), name);
        }
        assertNull(CryptoScheme.create("ROT13", "x"));
    }

    @Test
    void schemesDiffer() throws Exception {
        CryptoScheme aes = CryptoScheme.create("AES256", "pw");
        CryptoScheme pk = CryptoScheme.create("AES256PK", "pw");
        CryptoScheme pkNew = CryptoScheme.create("AES256PKNEW", "pw");
        String sealed = pk.encrypt(TEXT);
        assertNull(decryptOrNull(aes, sealed));
        assertNull(decryptOrNull(pkNew, sealed));
        // The PASSWORD scheme's output must differ from plain StringHelper.encode of the same
        // text.
        assertNotEquals(CryptoScheme.create("PASSWORD", "pw").encrypt(TEXT), StringHelper.encode(TEXT));
    }

    @Test
    void clearKeyDropsTheKey() throws Exception {
        CryptoScheme scheme = CryptoScheme.create("AES256PK", "pw");
        String sealed = scheme.encrypt(TEXT);
        scheme.clearKey();
        assertNull(decryptOrNull(scheme, sealed));
    }
}
