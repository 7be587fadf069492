/*
 * Two stateless static helpers: a hash encoder that turns the 32-byte SHA-256 digest into 64 hex
 * characters, and a null-to-empty guard for unit names.
 */
package kotlin.reflect;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The app's own static helpers: sha256Hex hashes a request's plain JSON for its "hash" field;
 * unitName gives the unit name shown after a product size.
 */
public final class TextHelpers {

    // SHA-256 of the UTF-8 text, lower-case hex (sent next to the AES "data" of the same text).
    public static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 prints as
                // "ff"; %02x pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result is "" rather than a 64-character hash.
            return "";
        }
    }

    // The unit name as shown, "" when there is none.
    public static String unitName(String unitName) {
        return unitName == null ? "" : unitName;
    }
}
