/*
 * Confirms a mobile recharge. It closes the dialog and posts number, service type, operator,
 * circle, amount and promocode from MobileRechargeConfirm to ApiUrls.RECHARGE through
 * ApiResponseHandler.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.MobileRechargeConfirm;

import forms.FormUtils;
import app.network.ApiResponseHandler;

import java.util.HashMap;

public final class MobileRechargeSubmitListener implements View.OnClickListener {
    public final MobileRechargeConfirm activity;
    public final AlertDialog dialog;

    public MobileRechargeSubmitListener(MobileRechargeConfirm activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // Values put directly are passed through AppUtils.encryptAes; the promocode is also
        // trimmed first.
        params.put("number", AppUtils.encryptAes(activity.mobileNumber));
        params.put("service_type", AppUtils.encryptAes(activity.serviceTypeId));
        params.put("operator_id", AppUtils.encryptAes(activity.operatorId));
        params.put("circle_id", AppUtils.encryptAes(activity.circleId));
        // The amount is added from the input field by FormUtils.putText, not encrypted in this
        // method.
        FormUtils.putText(activity.amountInput, params, "amount");
        params.put("promocode_id", AppUtils.encryptAes(activity.promocodeIdView.getText().toString().trim()));

        // The activity fills all three non-URL, non-map arguments, and the request goes out only
        // after all six keys are set.
        new ApiResponseHandler(activity, activity, ApiUrls.RECHARGE, params, activity).request();
    }
}
