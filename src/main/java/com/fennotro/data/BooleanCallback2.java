/*
 * Callback delivering one boxed Boolean status value to its implementer.
 */
package com.fennotro.data;

public interface BooleanCallback2 {
    void onBoolean(Boolean status);
}
