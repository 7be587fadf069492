/*
 * Stand-in for com.razorpay.Checkout (Razorpay checkout SDK; the served AAR opens the real gateway).
 * No gateway is reached: open() answers the opening activity (a PaymentResultWithDataListener) on the
 * main looper, unpaid ("Payment cancelled", code 0) unless a test's own call setPaid(true) made the
 * next checkout paid; a paid checkout answers onPaymentSuccess with the options' order_id.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;
    public static final int NETWORK_ERROR = 2;
    public static final int INVALID_OPTIONS = 3;
    public static final int TLS_ERROR = 6;

    private static boolean paid;
    private static int payments;

    private String keyId;
    private int image;

    /** Test switch: whether the following checkouts are paid. */
    public static void setPaid(boolean paid) {
        Checkout.paid = paid;
    }

    /**
     * Nothing is loaded here, whereas Razorpay's SDK starts fetching its checkout ahead of open.
     */
    public static void preload(Context context) {
    }

    /**
     * Nothing is cleared here; Razorpay's SDK removes the customer data it saved on the device.
     */
    public static void clearUserData(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) {
        final String orderId = options.optString("order_id", "");
        final boolean isPaid = paid && keyId != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(activity instanceof PaymentResultWithDataListener)) {
                return;
            }
            PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
            if (isPaid) {
                String paymentId = "pay_standin" + (++payments);
                listener.onPaymentSuccess(paymentId, new PaymentData(orderId, paymentId, "standin_signature_" + paymentId));
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled", new PaymentData(orderId, null, null));
            }
        });
    }
}
