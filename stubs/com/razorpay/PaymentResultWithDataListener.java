/*
 * Stand-in for com.razorpay.PaymentResultWithDataListener (Razorpay checkout SDK): the activity that
 * opens the Checkout stand-in receives its result through these two methods.
 */
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
