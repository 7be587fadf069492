/*
 * Callback that receives a single string result.
 */
package com.fennotro.data;

public interface StringCallback {
    void onResult(String result);
}
