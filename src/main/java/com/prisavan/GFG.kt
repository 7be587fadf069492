/*
 * Hashes text with SHA-256 over its UTF-8 bytes and prints the digest as hex.
 */
package com.prisavan

import java.math.BigInteger
import java.security.MessageDigest

/**
 * SHA-256 of the transaction checksum string, and its hex form.
 */
object GFG {
    @JvmStatic
    fun getSHA(input: String): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
    }

    /**
     * The hash as 64 lower-case hex digits, with leading zeros kept.
     */
    @JvmStatic
    fun toHexString(hash: ByteArray): String {
        // Signum 1 keeps the number positive, but leading zeros are lost: a digest starting 0x0f
        // yields 63 digits, so the loop prepends one "0".
        val hexString = StringBuilder(BigInteger(1, hash).toString(16))
        while (hexString.length < 64) {
            hexString.insert(0, '0')
        }
        return hexString.toString()
    }
}
