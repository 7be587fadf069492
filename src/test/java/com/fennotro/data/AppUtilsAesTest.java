/*
 * Checks AppUtils' AES helpers under Robolectric, which supplies android.util.Base64. A round trip
 * must keep non-ASCII text, and two encryptions of the same text must differ and start with
 * sixteen lowercase hex characters. The app and the backend's Protocol must read each other's
 * ciphertext, and text that was never encrypted must decrypt to null.
 */
package com.fennotro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Protocol;

/**
 * The request protocol's
 * AES (AppUtils.encryptAes / decryptAes) both ways, and against the backend stand-in's side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppUtilsAesTest {

    @Test
    public void encryptedTextDecryptsBackToTheSameText() {
        // The rupee sign checks that multi-byte UTF-8 characters survive the round trip.
        String text = "mobile_number=9876543210 ₹ 100.50";
        assertEquals(text, AppUtils.decryptAes(AppUtils.encryptAes(text)));
    }

    @Test
    public void eachEncryptionUsesAFreshHexIvAtTheFront() {
        String first = AppUtils.encryptAes("1234");
        String second = AppUtils.encryptAes("1234");
        assertNotEquals(first, second);
        // The decoded Base64 begins with the IV as text: its first 16 bytes are read as UTF-8 and
        // must all be lowercase hex digits.
        String iv = new String(Base64.decode(first, Base64.DEFAULT), 0, 16, StandardCharsets.UTF_8);
        assertTrue(iv, iv.matches("[0-9a-f]{16}"));
    }

    @Test
    public void theServerSideReadsTheAppsTextAndTheAppReadsTheServers() {
        assertEquals("securityToken", Protocol.decrypt(AppUtils.encryptAes("securityToken")));
        assertEquals("{\"status\":\"1\"}", AppUtils.decryptAes(Protocol.encrypt("{\"status\":\"1\"}")));
    }

    @Test
    public void textThatIsNotEncryptedGivesNull() {
        // decryptAes returns null here instead of throwing when its input is not the protocol's
        // Base64 ciphertext.
        assertNull(AppUtils.decryptAes("203.0.113.7\n"));
    }
}
