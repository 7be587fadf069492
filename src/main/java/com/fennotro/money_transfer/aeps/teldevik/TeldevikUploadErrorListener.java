/*
 * Handles a failed upload by closing the progress dialog if it is still showing, then passing the
 * activity, the Volley error and ApiUrls.ERROR_URL to VolleyErrorHandler.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class TeldevikUploadErrorListener implements Response.ErrorListener {

    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder holder;

    @Override
    public final void onErrorResponse(VolleyError error) {
        TeldevikAEPSUploadDocuments.ProgressDialogHolder holder = this.holder;
        if (holder.dialog != null && holder.dialog.isShowing()) {
            // The dismiss call is wrapped so that an exception from it does not skip the error
            // handling below.
            try {
                holder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VolleyErrorHandler.handleError(holder.activity, error, ApiUrls.ERROR_URL);
    }

    public TeldevikUploadErrorListener(TeldevikAEPSUploadDocuments.ProgressDialogHolder holder) {
        this.holder = holder;
    }
}
