/*
 * Sends a utility bill payment request once the user confirms. It dismisses the dialog, fills a
 * parameter map from the UtilitiesPaymentsConfirm activity's fields and posts it to
 * ApiUrls.rechargeUrl through ApiResponseHandler. The activity is passed in three argument
 * positions.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.network.ApiResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;

import util.IntentUtils;
import forms.FormUtils;

import java.util.HashMap;

public final class UtilitiesPaymentSubmitListener implements View.OnClickListener {
    public final UtilitiesPaymentsConfirm confirmActivity;
    public final AlertDialog dialog;

    public UtilitiesPaymentSubmitListener(UtilitiesPaymentsConfirm confirmActivity, AlertDialog dialog) {
        this.confirmActivity = confirmActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        HashMap<String, String> params = new HashMap();
        UtilitiesPaymentsConfirm activity = this.confirmActivity;
        // The account number is handed to IntentUtils.putParams with the keys number and
        // service_type and the constant 20.
        IntentUtils.putParams(activity.number, params, "number", 20, "service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.amountView, params, "amount");
        // The promocode id text is trimmed and passed through AppUtils.encryptAes before it goes
        // into the map.
        params.put("promocode_id", AppUtils.encryptAes(activity.promoCodeId.getText().toString().trim()));
        new ApiResponseHandler(activity, activity, ApiUrls.rechargeUrl, params, activity).request();
    }
}
