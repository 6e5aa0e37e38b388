/*
 * Checks that AESStringEncrypt decrypts only with the key it encrypted with, and that bad key or
 * data lengths give null rather than an exception.
 */
package com.jalnovel.bcm.encrypt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AESStringEncryptTest {

    @Test
    void roundTripsWithTheSameKeyOnly() throws Exception {
        AESStringEncrypt gen = new AESStringEncrypt();
        // The no-argument constructor makes its own key, which get_key_bytes reads back for the
        // decrypting instance.
        String s = gen.encrypt_to_formatted_string("user:secret");
        assertFalse(s.contains("secret"));
        assertEquals("user:secret", new AESStringEncrypt(gen.get_key_bytes()).decrypt_from_formatted_string(s));

        byte[] k1 = new byte[16];
        byte[] k2 = new byte[16];
        Arrays.fill(k2, (byte) 1);
        byte[] c1 = new AESStringEncrypt(k1).encrypt("user:secret");
        // Two different 16-byte keys give different ciphertext for the same text, and the wrong
        // key does not give the text back.
        assertFalse(Arrays.equals(c1, new AESStringEncrypt(k2).encrypt("user:secret")));
        assertNotEquals("user:secret", new AESStringEncrypt(k2).decrypt(c1));
    }

    @Test
    void badKeyOrDataGivesNull() {
        // A 5-byte key is not a valid AES key length, and 3 bytes cannot be a whole cipher block;
        // both come back as null.
        assertNull(new AESStringEncrypt(new byte[5]).encrypt("x"));
        assertNull(new AESStringEncrypt(new byte[16]).decrypt(new byte[3]));
    }
}
