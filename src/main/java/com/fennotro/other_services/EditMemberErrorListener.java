/*
 * Handles a failed edit-member network request. It closes the holder's progress dialog if that
 * dialog is still on screen. It then passes the edit-member screen, the error and the edit-member
 * URL to VolleyErrorHandler.
 */
package com.fennotro.other_services;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class EditMemberErrorListener implements Response.ErrorListener {
    public final EditMember.EditMemberHolder holder;

    public EditMemberErrorListener(EditMember.EditMemberHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The null check covers a request for which no dialog was created. A failed dismiss is
        // only logged, so the error handling below still runs.
        if (this.holder.progressDialog != null && this.holder.progressDialog.isShowing())
            try {
                this.holder.progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        VolleyErrorHandler.handleError(holder.editMember, error, ApiUrls.editMemberUrl);
    }
}
