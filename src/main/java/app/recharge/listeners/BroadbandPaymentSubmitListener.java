/*
 * Sends the Broadband payment request once the user confirms in the dialog. It dismisses the
 * dialog, fills a parameter map from the BroadbandConfirm activity's fields and posts it to
 * ApiUrls.rechargeUrl through ApiResponseHandler. The activity is passed in three argument
 * positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.network.ApiResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.BroadbandConfirm;

import util.IntentUtils;
import forms.FormUtils;

import java.util.HashMap;

public final class BroadbandPaymentSubmitListener implements View.OnClickListener {
    public final BroadbandConfirm confirmActivity;
    public final AlertDialog dialog;

    public BroadbandPaymentSubmitListener(BroadbandConfirm confirmActivity, AlertDialog dialog) {
        this.confirmActivity = confirmActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        HashMap<String, String> params = new HashMap();
        BroadbandConfirm activity = this.confirmActivity;
        // Each putParams call hands IntentUtils a field, the map, a key, a constant and a second
        // key; here the constant is 10, with number and service_type.
        IntentUtils.putParams(activity.number, params, "number", 10, "service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.amountInput, params, "amount");
        FormUtils.putText(activity.promocodeIdText, params, "promocode_id");
        // Unlike the other fields, the mobile number goes through AppUtils.encryptAes and is sent
        // under optional1.
        params.put("optional1", AppUtils.encryptAes(activity.mobileNumber));
        new ApiResponseHandler(activity, activity, ApiUrls.rechargeUrl, params, activity).request();
    }
}
