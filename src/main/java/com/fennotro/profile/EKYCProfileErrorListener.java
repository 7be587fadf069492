/*
 * Handles a failed e-KYC profile update. It closes the shared progress dialog if it is still up,
 * then passes the error to VolleyErrorHandler, tagged with the update-profile URL.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

/** Top-level volley error listener. Holds only the shared progress-dialog state. */
public final class EKYCProfileErrorListener implements Response.ErrorListener {

    public final EKYCProfile.LoadingDialog holder;

    public EKYCProfileErrorListener(EKYCProfile.LoadingDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The null and isShowing checks plus the catch keep a closed or missing dialog from
        // crashing the callback.
        if (holder.dialog != null && holder.dialog.isShowing()) {
            try {
                holder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VolleyErrorHandler.handleError(holder.owner, error, ApiUrls.UPDATE_PROFILE);
    }
}
