/*
 * Sends the Fastag recharge request after the user confirms. It dismisses the dialog, builds a
 * parameter map from the FastagConfirm activity's fields and posts it to ApiUrls.rechargeUrl
 * through ApiResponseHandler. The activity is passed in three argument positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.network.ApiResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.FastagConfirm;

import util.IntentUtils;
import forms.FormUtils;

import java.util.HashMap;

public final class FastagPaymentSubmitListener implements View.OnClickListener {
    public final FastagConfirm confirmActivity;
    public final AlertDialog dialog;

    public FastagPaymentSubmitListener(FastagConfirm confirmActivity, AlertDialog dialog) {
        this.confirmActivity = confirmActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        HashMap<String, String> params = new HashMap();
        FastagConfirm activity = this.confirmActivity;
        // The vehicle registration number is handed to IntentUtils.putParams with the keys number
        // and service_type and the constant 19.
        IntentUtils.putParams(activity.vehicleRegistrationNumber, params, "number", 19, "service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.txtAmount, params, "amount");
        // The promocode id text is trimmed and passed through AppUtils.encryptAes before it goes
        // into the map.
        params.put("promocode_id", AppUtils.encryptAes(activity.tvPromocodeID.getText().toString().trim()));
        new ApiResponseHandler(activity, activity, ApiUrls.rechargeUrl, params, activity).request();
    }
}
