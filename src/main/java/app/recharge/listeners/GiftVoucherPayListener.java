/*
 * Pays for a gift voucher when the confirm button is tapped. It closes the dialog and copies the
 * number, operator, amount and promo code from GiftVouchersConfirm into a string map. It then
 * sends that map to ApiUrls.RECHARGE through ApiResponseHandler.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;

import java.util.HashMap;

import forms.FormUtils;
import app.network.ApiResponseHandler;
import util.IntentUtils;

public final class GiftVoucherPayListener implements View.OnClickListener {

    public final GiftVouchersConfirm activity;
    public final AlertDialog dialog;

    public GiftVoucherPayListener(GiftVouchersConfirm activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The number is stored with the literal 21 and the key service_type. The other purchase
        // listeners pass 12, 18 or 22 here, which is how this request differs from theirs.
        IntentUtils.putParams(activity.number, params, "number", 21,"service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.amountText, params, "amount");
        // The promo code is trimmed and then encrypted. An empty field is not skipped; it is
        // stored like any other value.
        params.put("promocode_id", AppUtils.encryptAes(activity.promocodeIdText.getText().toString().trim()));

        // The activity fills every argument except the URL and the map.
        new ApiResponseHandler(activity, activity, ApiUrls.RECHARGE, params, activity).request();
    }
}
