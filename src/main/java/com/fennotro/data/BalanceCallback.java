/*
 * Single-method callback through which a balance lookup reports its result as text.
 */
package com.fennotro.data;

/** Receives a wallet balance as text with two decimals. */
public interface BalanceCallback {
    void onResult(String balance);
}
