/*
 * Volley error listener that ignores every error, so a failed request's error is passed on to no
 * other code.
 */
package com.fennotro.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class SilentErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError volleyError) { }
}
