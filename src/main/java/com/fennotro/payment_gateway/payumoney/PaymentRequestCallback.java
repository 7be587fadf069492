/*
 * Sends a payment set-up request and turns its JSON reply into a gateway callback on the listener.
 * The mode given at construction decides how the reply is read. Mode 0 expects PayU fields and
 * calls GetPaymentParamsListener, while any other value expects order fields and calls
 * PaymentStartListener, so the listener must implement the interface that matches its mode. The
 * request is sent the same way in both modes, with this object as the result callback.
 */
package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;

import gateway.PaymentStartListener;

import java.util.HashMap;

import org.json.JSONObject;

public final class PaymentRequestCallback implements LoginResultCallback {
    public final Context context;
    public final Activity activity;
    public final HashMap params;
    public final Object listener;
    public final String url;
    public final Boolean showProgress;
    public final int mode;

    public PaymentRequestCallback(Context context, Activity activity, String url, HashMap params, Object listener, Boolean showProgress, int mode) {
        this.mode = mode;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    /**
     * Both branches build the same ApiRequestTask; the mode only changes how navigateAfterLogin
     * reads the reply.
     */
    public final void execute(){
        switch (this.mode){
            case 0:
                new ApiRequestTask(context, activity, url, params, this, showProgress).sendRequest();
                break;
            default:
                new ApiRequestTask(context, activity, url, params, this, showProgress).sendRequest();
                break;
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        switch (this.mode){
            case 0:
                // When isError is set, nothing is shown and no listener is called.
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any status other than 1 shows the server's message instead; a missing
                        // field anywhere throws JSONException, which is only logged.
                        if (jsonObject.getString("status").equals("1")) {
                            String requestKey = jsonObject.getString("key");
                            // Only the exact value test gives prod false; any other env, e.g.
                            // live, gives true.
                            Boolean prod = !jsonObject.getString("env").equals("test");
                            String requestTxnId = jsonObject.getString("txn_id");
                            String requestSuccess = jsonObject.getString("success");
                            String requestHash = jsonObject.getString("hash");

                            // Phone, first name and email come from the nested customer object,
                            // not from the top level.
                            JSONObject customerJsonObject = jsonObject.getJSONObject("customer");
                            String requestPhone = customerJsonObject.getString("mobile");
                            String requestFirstName = customerJsonObject.getString("first_name");
                            String requestEmail = customerJsonObject.getString("email");
                            
                            String requestProductInfo = jsonObject.getString("product_info");
                            // After the salt is read, the listener is cast to
                            // GetPaymentParamsListener; a listener of another type throws
                            // ClassCastException, which is caught and logged below.
                            String requestSalt = jsonObject.getString("salt");
                            ((GetPaymentParamsListener)listener).onPaymentParamsListener(requestKey, prod, requestTxnId, requestSuccess, requestSuccess, requestHash, requestPhone, requestFirstName, requestEmail, requestProductInfo, requestSalt);
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equals("1")) {

                            // Other modes expect order_id, merchant_id, token and callback; token
                            // is passed on as the subscription id.
                            String orderId = jsonObject.getString("order_id");
                            String merchantId = jsonObject.getString("merchant_id");
                            String subscriptionId = jsonObject.getString("token");
                            String requestRedirect = jsonObject.getString("callback");
                            String requestURL = jsonObject.getString("url");

                            ((PaymentStartListener) listener).startPayment(orderId, merchantId, subscriptionId, requestRedirect);

                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
