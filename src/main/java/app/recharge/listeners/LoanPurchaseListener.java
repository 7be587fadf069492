/*
 * Buys a loan product when the confirm button is tapped. It closes the dialog and fills a map from
 * LoanConfirm with the number, operator, amount, customer mobile and promo code. It then sends the
 * map to ApiUrls.RECHARGE through ApiResponseHandler.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.LoanConfirm;

import java.util.HashMap;

import forms.FormUtils;
import app.network.ApiResponseHandler;
import util.IntentUtils;

public final class LoanPurchaseListener implements View.OnClickListener {

    public final LoanConfirm activity;
    public final AlertDialog dialog;

    public LoanPurchaseListener(LoanConfirm activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // The loan number goes in with the literal 12 beside the key service_type.
        IntentUtils.putParams(activity.loanNumber, params, "number", 12,"service_type");
        IntentUtils.putParams(activity.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putText(activity.amountInput, params, "amount");
        // Only this purchase listener also sends customerMobile, encrypted, under optional1.
        params.put("optional1", AppUtils.encryptAes(activity.customerMobile));
        params.put("promocode_id", AppUtils.encryptAes(activity.promocodeIdView.getText().toString().trim()));

        new ApiResponseHandler(activity, activity, ApiUrls.RECHARGE, params, activity).request();
    }
}
