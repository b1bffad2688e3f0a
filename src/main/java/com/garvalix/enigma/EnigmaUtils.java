/*
 * Decrypts an AES byte buffer into a String using a key built from a fixed table of character
 * codes. The public decrypt builds the key bytes with keyToBytes and passes them with the
 * ciphertext to the private decrypt, which runs AES in CBC mode with PKCS5 padding. Any exception
 * is printed, and the caller then gets null instead of a string.
 */
package com.garvalix.enigma;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EnigmaUtils {

    /** Characters of the AES key */
    private static final int[] KEY_CHARS = {
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,
            0x30,

    };
    /** Decrypts the given bytes into a string, or returns null on failure */
    public static String decrypt(byte[] encrypted) {
        String secret = null;
        try {
            // Get secret bytes
            byte[] secretBytes = decrypt(keyToBytes(KEY_CHARS), encrypted);
            secret = new String(secretBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when key building, cipher setup, padding checks or decryption throws, so
        // callers must handle a null result.
        return secret;
    }

    /**
     * Decrypts the encrypted buffer using the provided key.
     */
    private static byte[] decrypt(byte[] key, byte[] src) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a fresh array of block-size length (16 bytes for AES) holding only zero bytes,
        // so the data must have been encrypted with that same IV to decrypt correctly.
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(src);
    }


    private static byte[] keyToBytes(int[] key) {
        // Truncates the table length to a multiple of 16, e.g. 32 entries give 32 key bytes and 20
        // entries give 16; fewer than 16 give an empty key, which SecretKeySpec rejects.
        int keybyte_length = (key.length / 16) * 16;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < keybyte_length; i++) {
            // Each int is narrowed to a char, then the whole string is encoded with the platform
            // default charset.
            stringBuilder.append((char) key[i]);
        }
        return stringBuilder.toString().getBytes();
    }
}
