/*
 * encrypt only delegates to AppUtils.encryptAes; myBase64encode encodes the UTF-8 bytes with
 * NO_WRAP, leaving no line breaks; @JvmStatic lets Java call both as static methods.
 */
package com.prisavan.aes

import android.util.Base64
import com.fennotro.data.AppUtils

/**
 * Encryption of the AEPS request string (the app's request AES) and the Base64 form of the
 * captured PID XML.
 */
object CryptoHandler {
    @JvmStatic
    fun encrypt(text: String): String {
        return AppUtils.encryptAes(text)
    }

    @JvmStatic
    fun myBase64encode(text: String): String {
        return Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
