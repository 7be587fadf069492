/*
 * Callback receiving a single message string.
 */
package com.fennotro.data;

public interface MessageCallback {
    void onMessage(String message);
}
