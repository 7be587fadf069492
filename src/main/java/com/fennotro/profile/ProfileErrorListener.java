/*
 * Handles a failed profile update request. It closes the progress dialog kept in the shared
 * holder, then passes the holder's screen and the error to the common error handler.
 */
package com.fennotro.profile;

import android.app.Dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class ProfileErrorListener implements Response.ErrorListener {
    public final Profile1.ProgressHolder callback;

    public ProfileErrorListener(Profile1.ProgressHolder progressHolder) {
        this.callback = progressHolder;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Profile1.ProgressHolder progressHolder = this.callback;
        Dialog dialog = progressHolder.dialog;
        // Only a dialog that is showing is dismissed, and a failure while dismissing is only
        // printed, so the error handler below still runs.
        if (dialog != null && dialog.isShowing()) {
            try {
                progressHolder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VolleyErrorHandler.handleError(progressHolder.profile, volleyError, ApiUrls.ERROR_TAG);
    }
}
