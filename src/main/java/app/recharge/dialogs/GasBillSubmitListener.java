/*
 * Confirms a gas bill payment. It closes the dialog, fills a string map from GasBillConfirm with
 * customer id, operator, amount and promocode, and posts it to ApiUrls.RECHARGE through
 * ApiResponseHandler.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.GasBillConfirm;

import forms.FormUtils;
import app.network.ApiResponseHandler;
import util.IntentUtils;

import java.util.HashMap;

public final class GasBillSubmitListener implements View.OnClickListener {
    public final GasBillConfirm activity;
    public final AlertDialog dialog;

    public GasBillSubmitListener(GasBillConfirm activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The numbers 7 and 25 are passed to IntentUtils as given, each paired with its second key,
        // "service_type" and "circle_id".
        IntentUtils.putParams(activity.customerId, params, "number", 7, "service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        // The amount comes from the edit text through FormUtils.putText, while the promocode is
        // trimmed and passed through AppUtils.encryptAes here.
        FormUtils.putText(activity.amountEditText, params, "amount");
        params.put("promocode_id", AppUtils.encryptAes(activity.promocodeIdText.getText().toString().trim()));

        // The activity fills all three non-URL, non-map arguments, and the request is sent only
        // after every key is set.
        new ApiResponseHandler(activity, activity, ApiUrls.RECHARGE, params, activity).request();
    }
}
