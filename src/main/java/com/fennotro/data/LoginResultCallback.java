/*
 * Receives a request's decrypted reply text plus a flag that is set on failure paths.
 */
package com.fennotro.data;

public interface LoginResultCallback {
    void navigateAfterLogin(String response, boolean isRefresh);
}
