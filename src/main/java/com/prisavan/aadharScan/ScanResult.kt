/*
 * uid is set once, from the first uid="digits" match; single quotes or a value with non-digits
 * leave it empty.
 */
package com.prisavan.aadharScan

/**
 * The Aadhaar number (uid attribute) of an Aadhaar card's QR text, or "" when it has none.
 */
class ScanResult(text: String) {
    var uid: String = ""

    init {
        val match = Regex("uid=\"(\\d+)\"").find(text)
        if (match != null) {
            uid = match.groupValues[1]
        }
    }
}
