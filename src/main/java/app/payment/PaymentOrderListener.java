/*
 * Callback for a created payment order, receiving order and payment ids.
 */
package app.payment;

public interface PaymentOrderListener {
    void onPaymentOrderCreated(String orderId, String paymentId);
}
