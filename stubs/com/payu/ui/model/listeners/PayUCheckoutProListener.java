/* Stand-in for com.payu.ui.model.listeners.PayUCheckoutProListener (PayU CheckoutPro SDK): a payment's outcome. */
package com.payu.ui.model.listeners;

/**
 * PayU's real listener also declares cancel, error and hash callbacks; this one has only these
 * two.
 */
public interface PayUCheckoutProListener {
    void onPaymentSuccess(Object response);

    void onPaymentFailure(Object response);
}
