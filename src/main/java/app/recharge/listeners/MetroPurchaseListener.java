/*
 * Buys a metro recharge when the confirm button is tapped. It closes the dialog and fills a map
 * from MetroConfirm with the number, operator, amount and promo code. It then sends the map to
 * ApiUrls.RECHARGE through ApiResponseHandler.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.MetroConfirm;

import java.util.HashMap;

import forms.FormUtils;
import app.network.ApiResponseHandler;
import util.IntentUtils;

public final class MetroPurchaseListener implements View.OnClickListener {

    public final MetroConfirm activity;
    public final AlertDialog dialog;

    public MetroPurchaseListener(MetroConfirm activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The number goes in with the literal 22 beside the key service_type. Otherwise the
        // request matches the gift voucher and store purchases.
        IntentUtils.putParams(activity.number, params, "number", 22,"service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.amountText, params, "amount");
        // The promo code is trimmed and encrypted. It is added even when the field is blank.
        params.put("promocode_id", AppUtils.encryptAes(activity.promocodeIdText.getText().toString().trim()));

        new ApiResponseHandler(activity, activity, ApiUrls.RECHARGE, params, activity).request();
    }
}
