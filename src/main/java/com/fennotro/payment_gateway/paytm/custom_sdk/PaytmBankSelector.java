/*
 * Gives the bank list's selection callback a route back to the payment activity;
 * navigateAfterLogin makes a new one each time it fills the list.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

/**
 * The BankAdapter listener; BankClickListener starts the net banking transaction on its activity.
 */
public final class PaytmBankSelector implements BankAdapter.BankSelectionListener {
    public final PaytmPaymentActivity activity;

    public PaytmBankSelector(PaytmPaymentActivity activity) {
        this.activity = activity;
    }
}
