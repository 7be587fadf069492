/*
 * Callback receiving a primitive status flag together with a message string.
 */
package com.fennotro.data;

public interface StatusCallback {
    void onStatus(boolean status, String message);
}
