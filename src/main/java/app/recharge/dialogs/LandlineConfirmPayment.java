/*
 * On confirm, closes the dialog and builds the parameter map for a landline bill payment, passing
 * the amount, STD code, account number and promo code through AppUtils.encryptAes. It then sends
 * the map to the W2 endpoint, with the confirm screen passed as three of the request's four
 * arguments.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.LandlineBillConfirm;

import app.network.ApiResponseHandler;
import util.IntentUtils;

import java.util.HashMap;

public final class LandlineConfirmPayment implements View.OnClickListener {
    public final LandlineBillConfirm activity;
    public final AlertDialog dialog;


    public LandlineConfirmPayment(LandlineBillConfirm activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        var activity = this.activity;
        dialog.dismiss();
        HashMap map = new HashMap<>();
        IntentUtils.putParams(activity.landlineNumber, map, "number", 5, "service_type");
        IntentUtils.putParams(activity.operatorId, map, "operator_id", 25, "circle_id");
        map.put("amount", AppUtils.encryptAes(activity.amount));
        map.put("optional1", AppUtils.encryptAes(activity.stdCode));
        // An empty account number is still sent, as the encrypted empty string, so optional2 is
        // present in every request.
        map.put("optional2", activity.accountNumber.equals("") ? AppUtils.encryptAes("") : AppUtils.encryptAes(activity.accountNumber));
        // The promo code is trimmed first, so a code made only of spaces is sent as an empty
        // value.
        String promocode = activity.promocodeIdText.getText().toString().trim();
        map.put("promocode_id", AppUtils.encryptAes(promocode));
        new ApiResponseHandler(activity, activity, ApiUrls.W2, map, activity).request();
    }
}
