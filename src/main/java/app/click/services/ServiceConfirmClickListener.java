/*
 * Final confirm step on ServiceConfirm: it closes the dialog, collects the request fields from
 * buildRequestParams and posts them to ApiUrls.SERVICE_URL through ApiResponseHandler.
 */
package app.click.services;

import android.app.AlertDialog;
import android.view.View;

import app.network.ApiResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.services.ServiceConfirm;

import java.util.HashMap;

public final class ServiceConfirmClickListener implements View.OnClickListener {
    public final ServiceConfirm confirm;
    public final AlertDialog dialog;

    public ServiceConfirmClickListener(ServiceConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> request = confirm.buildRequestParams();
        // The confirm activity fills three argument slots. Nothing here reads the response, so
        // handling it is left to those objects.
        new ApiResponseHandler(confirm, confirm, ApiUrls.SERVICE_URL, request, confirm).request();
    }
}
