/*
 * Callback that delivers a single boxed Boolean result, which may be null.
 */
package com.fennotro.data;

public interface BooleanCallback {
    void onBooleanResult(Boolean result);
}
