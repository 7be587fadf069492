package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.util.HashMap;

public class PayUMoneyPayment implements GetPaymentParamsListener {
    public final String amount;
    public final Context context;
    public final Activity activity;

    public PayUMoneyPayment (Context context, Activity activity, String amount, int paymentMode) {
        this.context = context;
        this.activity = activity;

        this.amount = amount;
    }

    /**
     * Asks the server for gateway parameters for this amount. The reply comes back through
     * onPaymentParamsListener.
     */
    public final void requestPaymentParams() {
        HashMap<String, String> data = new HashMap<>();
        // The amount is encrypted as it was typed.
        data.put("amount", AppUtils.encryptAes(amount));
        // Mode 0 makes PaymentRequestCallback parse the reply as gateway parameters and cast this
        // object to GetPaymentParamsListener.
        new PaymentRequestCallback(context, activity, ApiUrls.PAYUMONEY_PARAMS_URL, data, this, true, 0).execute();
    }

    @Override
    public void onPaymentParamsListener(String key, Boolean prod, String txnId, String success, String failure, String hash, String phone, String name, String email, String productInfo, String salt) {
        HashMap<String,String> additonalParams = new HashMap<String,String>();
        additonalParams.put("","APP");

        // No payment is launched from here; this path always throws
        throw null;
    }
}
