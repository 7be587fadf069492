/*
 * Callback that delivers one payment's PayUMoney values in a single call; prod is a boxed Boolean,
 * so it may be null.
 */
package com.fennotro.payment_gateway.payumoney;

/**
 * Receives the PayUMoney parameters the server returns for one payment (PaymentRequestCallback,
 * mode 0).
 */
public interface GetPaymentParamsListener {
    void onPaymentParamsListener(String key, Boolean prod, String txnId, String success, String failure, String hash, String phone, String name, String email, String productInfo, String salt);
}
