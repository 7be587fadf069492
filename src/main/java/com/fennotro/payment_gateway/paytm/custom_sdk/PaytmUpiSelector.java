/*
 * Gives the UPI app list's selection callback a route back to the payment activity, which builds
 * it in onCreate for payment mode 9.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

/**
 * The UpiAppAdapter listener; UpiAppClickListener starts the UPI intent transaction on its activity.
 */
public final class PaytmUpiSelector implements UpiAppAdapter.UpiSelectionListener {
    public final PaytmPaymentActivity activity;

    public PaytmUpiSelector(PaytmPaymentActivity activity) {
        this.activity = activity;
    }
}
