package com.fennotro.data;

/**
 * Marks a screen that takes the result of a background request started with itself as the
 * listener (ReferAndEarn1's agreement request).
 */
public interface ResultListener {
}
