/*
 * Sends an electricity bill payment. After dismissing the dialog, it copies consumer, operator and
 * amount values from ElectricityBill into a parameter map. It adds the mobile number, billing unit
 * and promo code id, each through AppUtils.encryptAes, and posts the map to
 * ApiUrls.ELECTRICITY_BILL_PAYMENT through ApiResponseHandler.
 */
package app.recharge.dialogs;

import android.app.AlertDialog;
import android.view.View;

import app.network.ApiResponseHandler;

import forms.FormUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.ElectricityBill;

import util.IntentUtils;

import java.util.HashMap;

public final class ElectricityPayClickListener implements View.OnClickListener {
    public final ElectricityBill bill;
    public final AlertDialog dialog;

    public ElectricityPayClickListener(ElectricityBill bill, AlertDialog dialog) {
        this.bill = bill;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        IntentUtils.putParams(bill.consumerNumber, params, "number", 6, "service_type");
        IntentUtils.putParams(bill.operatorId, params, "operator_id", 25, "circle_id");
        // The amount is taken from the txtAmount view when the button is pressed, so later edits
        // after the click are not sent.
        FormUtils.putText(bill.txtAmount, params, "amount");
        params.put("mobile_number", AppUtils.encryptAes(bill.customerMobileNumber));
        params.put("optional1", AppUtils.encryptAes(bill.billingUnit));
        // The promo code id is read from its TextView at click time and trimmed before it is
        // encrypted.
        params.put("promocode_id", AppUtils.encryptAes(bill.tvPromocodeID.getText().toString().trim()));
        // The bill activity fills three of the handler's arguments, and request() starts the call.
        new ApiResponseHandler(bill, bill, ApiUrls.ELECTRICITY_BILL_PAYMENT, params, bill).request();
    }
}
