/*
 * Callback receiving QR data text together with a boxed success flag.
 */
package com.fennotro.data;

public interface QrResultCallback {
    void onResult(String qrData, Boolean Success);
}
