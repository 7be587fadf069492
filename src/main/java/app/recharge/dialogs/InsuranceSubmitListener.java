/*
 * Confirms an insurance payment. It closes the dialog, builds a string map from InsuranceConfirm,
 * and posts it to ApiUrls.RECHARGE through ApiResponseHandler. Policy and operator ids, amount and
 * promocode go in, along with the birth date as optional1 and the mobile number as optional2.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.InsuranceConfirm;

import forms.FormUtils;
import app.network.ApiResponseHandler;
import util.IntentUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class InsuranceSubmitListener implements View.OnClickListener {
    public final InsuranceConfirm activity;
    public final AlertDialog dialog;

    public InsuranceSubmitListener(InsuranceConfirm activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The numbers 8 and 25 are passed to IntentUtils as given, each paired with its second key,
        // "service_type" and "circle_id".
        IntentUtils.putParams(activity.policyId, params, "number", 8, "service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.amountInput, params, "amount");

        String dateString;
        try {
            // birthDate is held as dd/MM/yyyy text and this map sends it as yyyy-MM-dd, so it is
            // parsed and reformatted; day 05 of month 01 becomes year-01-05.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(activity.birthDate);
            dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            dateString = "";
        }
        // Each optional value goes through AppUtils.encryptAes like the other direct entries.
        params.put("optional1", AppUtils.encryptAes(dateString));
        params.put("optional2", AppUtils.encryptAes(activity.mobileNumber));
        params.put("promocode_id", AppUtils.encryptAes(activity.promocodeIdText.getText().toString().trim()));

        // The activity fills all three non-URL, non-map arguments, and the request is sent only
        // after every key is set.
        new ApiResponseHandler(activity, activity, ApiUrls.RECHARGE, params, activity).request();
    }
}
