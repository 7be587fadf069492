/*
 * Buys a Google Play Store recharge when the confirm button is tapped. It closes the dialog and
 * fills a map from GooglePlayStoreConfirm with the mobile number, operator, amount and promo code.
 * It then sends the map to ApiUrls.RECHARGE through ApiResponseHandler.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;

import java.util.HashMap;

import forms.FormUtils;
import app.network.ApiResponseHandler;
import util.IntentUtils;

public final class StorePurchaseListener implements View.OnClickListener {

    public final GooglePlayStoreConfirm activity;
    public final AlertDialog dialog;

    public StorePurchaseListener(GooglePlayStoreConfirm activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The mobile number goes in with the literal 18 beside the key service_type.
        IntentUtils.putParams(activity.mobileNumber, params, "number", 18,"service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.amountView, params, "amount");
        // The promo code is trimmed and encrypted. It is added even when empty.
        params.put("promocode_id", AppUtils.encryptAes(activity.promocodeIdView.getText().toString().trim()));

        new ApiResponseHandler(activity, activity, ApiUrls.RECHARGE, params, activity).request();
    }
}
