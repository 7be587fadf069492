/*
 * Drives a PayU Checkout Pro payment for one amount. requestPaymentParams posts the encrypted
 * amount through PaymentRequestCallback in mode 0, and the reply comes back as
 * onPaymentParamsListener with the gateway key, transaction id and customer details. Those values
 * are built into PayUPaymentParams and the checkout is opened. Success and failure both go to
 * showResult, which hands the merchant reply to AddMoneyPayUMoney or shows its message.
 */
package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayUMoneyPayment implements GetPaymentParamsListener {
    public final String amount;
    public final Context context;
    public final Activity activity;

    public PayUMoneyPayment (Context context, Activity activity, String amount, int paymentMode) {
        this.context = context;
        this.activity = activity;

        this.amount = amount;
    }

    public final void requestPaymentParams() {
        HashMap<String, String> data = new HashMap<>();
        // Only the server request gets the encrypted amount; PayU receives the plain text given to
        // the constructor.
        data.put("amount", AppUtils.encryptAes(amount));
        // Mode 0 makes PaymentRequestCallback read the PayU fields and call back this object's
        // onPaymentParamsListener.
        new PaymentRequestCallback(context, activity, ApiUrls.PAYUMONEY_PARAMS_URL, data, this, true, 0).execute();
    }

    @Override
    public void onPaymentParamsListener(String key, Boolean prod, String txnId, String success, String failure, String hash, String phone, String name, String email, String productInfo, String salt) {
        HashMap<String,String> additonalParams = new HashMap<String,String>();
        additonalParams.put("","APP");

        // prod comes from the server's env field; surl and furl are the success and failure
        // addresses the checkout posts to.
        PayUPaymentParams paymentParams = new PayUPaymentParams.Builder().setKey(key).setIsProduction(prod)
                .setTransactionId(txnId).setAmount(amount).setProductInfo(productInfo).setFirstName(name)
                .setEmail(email).setPhone(phone).setSurl(success).setFurl(failure)
                .setAdditionalParams(additonalParams).build();
        // The merchant's surl/furl reply is the add-money result AddMoneyPayUMoney reads.
        PayUCheckoutPro.open(activity, paymentParams, new PayUCheckoutProListener() {
            @Override
            public void onPaymentSuccess(Object response) {
                showResult(response);
            }

            @Override
            public void onPaymentFailure(Object response) {
                showResult(response);
            }
        });
    }

    public final void showResult(Object response) {
        // The checkout response is cast to a Map; a missing merchantResponse becomes the text
        // null, which then fails JSON parsing and is only logged.
        String result = String.valueOf(((Map) response).get("merchantResponse"));
        if (activity instanceof AddMoneyPayUMoney) {
            AddMoneyPayUMoney screen = (AddMoneyPayUMoney) activity;
            // requestType is switched first so that navigateAfterLogin treats the result as the
            // add-money reply, and a status of 1 finishes that screen with RESULT_OK.
            screen.requestType = screen.requestAddMoneyType;
            screen.navigateAfterLogin(result, false);
        } else {
            // AddMoneyNew has no PayU result branch: the page's message is shown.
            try {
                AppUtils.showToast(context, new JSONObject(result).getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
