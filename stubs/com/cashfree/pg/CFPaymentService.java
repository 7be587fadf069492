/*
 * Stand-in for com.cashfree.pg.CFPaymentService (Cashfree's older Android SDK, not served by a
 * registry). No gateway is reached: doPayment answers the calling activity's onActivityResult under
 * REQ_CODE with the extras orderId, orderAmount, txStatus and txMsg, "CANCELLED" unless a test's own
 * call setPaid(true) made the next payments paid ("SUCCESS", with a referenceId).
 */
package com.cashfree.pg;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Map;

public class CFPaymentService {

    public static final int REQ_CODE = 9919;

    public static final String PARAM_APP_ID = "appId";
    public static final String PARAM_ORDER_ID = "orderId";
    public static final String PARAM_ORDER_CURRENCY = "orderCurrency";
    public static final String PARAM_ORDER_AMOUNT = "orderAmount";
    public static final String PARAM_ORDER_NOTE = "orderNote";
    public static final String PARAM_CUSTOMER_NAME = "customerName";
    public static final String PARAM_CUSTOMER_PHONE = "customerPhone";
    public static final String PARAM_CUSTOMER_EMAIL = "customerEmail";
    public static final String PARAM_NOTIFY_URL = "notifyUrl";
    public static final String PARAM_PAYMENT_MODES = "paymentModes";

    private static final CFPaymentService INSTANCE = new CFPaymentService();
    private static boolean paid;
    private static int payments;

    /** Test switch: whether the following payments are paid. */
    public static void setPaid(boolean paid) {
        CFPaymentService.paid = paid;
    }

    public static CFPaymentService getCFPaymentServiceInstance() {
        return INSTANCE;
    }

    /**
     * The token, stage, colours and hideOrderId are ignored here, and the result reaches
     * onActivityResult straight from a posted call. Cashfree's SDK instead uses the token and
     * stage to open its own checkout activity, and the result comes back when that activity
     * finishes.
     */
    public void doPayment(Activity activity, Map<String, String> params, String token, String stage, String color1, String color2, boolean hideOrderId) {
        Intent data = new Intent();
        data.putExtra("orderId", params.get(PARAM_ORDER_ID));
        data.putExtra("orderAmount", params.get(PARAM_ORDER_AMOUNT));
        if (paid) {
            data.putExtra("referenceId", "cf_standin" + (++payments));
            data.putExtra("txStatus", "SUCCESS");
            data.putExtra("txMsg", "Transaction Successful");
        } else {
            data.putExtra("txStatus", "CANCELLED");
            data.putExtra("txMsg", "Payment cancelled");
        }
        int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> deliver(activity, resultCode, data));
    }

    private static void deliver(Activity activity, int resultCode, Intent data) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, REQ_CODE, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
