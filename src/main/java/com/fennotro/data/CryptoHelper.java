/*
 * Wraps one result string and offers a key-length check and a byte-to-hex encoder.
 */
package com.fennotro.data;

/**
 * Result holder and helpers of the request protocol's AES (AppUtils.encryptAes/decryptAes): the
 * key must be 16, 24 or 32 bytes; the IV is the hex text of 8 random bytes (16 characters).
 */
public final class CryptoHelper {
    // What a failed encryption or decryption gives.
    public static final Object fallbackValue = null;

    public final String value;

    public CryptoHelper(String value) {
        this.value = value;
    }

    public static boolean isValidKeyLength(String key) {
        // Counts UTF-16 chars, which match the byte count only for ASCII keys; a null key throws
        // here.
        int length = key.length();
        return length == 16 || length == 24 || length == 32;
    }

    // Lower-case hex, two characters a byte.
    public static String encodeBytes(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255 and
            // prints "ff", and 10 prints "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
