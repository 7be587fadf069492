/*
 * Confirms a DTH recharge. It closes the dialog, fills a string map with the customer number,
 * service type 4, operator and circle, amount and promocode from the DTHCustomerInfo screen, and
 * posts the map to ApiUrls.RECHARGE through ApiResponseHandler.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.DTHCustomerInfo;

import forms.FormUtils;
import app.network.ApiResponseHandler;
import util.IntentUtils;

import java.util.HashMap;

public final class DthRechargeSubmitListener implements View.OnClickListener {
    public final DTHCustomerInfo activity;
    public final AlertDialog dialog;

    public DthRechargeSubmitListener(DTHCustomerInfo activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // Values put directly are trimmed and passed through AppUtils.encryptAes; the helper calls
        // fill their own keys.
        params.put("number", AppUtils.encryptAes(activity.customerNumber.getText().toString().trim()));
        params.put("service_type", AppUtils.encryptAes(String.valueOf(4)));
        // 25 is passed to IntentUtils as given, paired with "circle_id".
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.amountInput, params, "amount");
        params.put("promocode_id", AppUtils.encryptAes(activity.promocodeId.getText().toString().trim()));

        // The activity fills all three non-URL, non-map arguments, and request() runs only after
        // every key is in the map.
        new ApiResponseHandler(activity, activity, ApiUrls.RECHARGE, params, activity).request();
    }
}
