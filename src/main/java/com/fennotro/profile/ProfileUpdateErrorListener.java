/*
 * Handles a failed profile-update request: it closes the progress dialog if it is showing, then
 * passes the Volley error, with the owning Profile activity and ApiUrls.TAG, to
 * VolleyErrorHandler.
 */
package com.fennotro.profile;

import android.app.Dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class ProfileUpdateErrorListener implements Response.ErrorListener {
    public final Profile.ProgressDialogHelper profileContext;

    public ProfileUpdateErrorListener(Profile.ProgressDialogHelper profileContext) {
        this.profileContext = profileContext;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        final Profile.ProgressDialogHelper progressDialogHelper = this.profileContext;

        Dialog progressDialog = progressDialogHelper.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss can throw once the dialog's window is gone; the exception is only logged, so
            // the error is still reported.
            try {
                progressDialogHelper.progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        final Profile profileActivity = progressDialogHelper.getProfile();

        VolleyErrorHandler.handleError(profileActivity, error, ApiUrls.TAG);
    }
}
