/*
 * Single-method callback; the implementer receives the four strings in this order and opens the
 * payment screen with them.
 */
package gateway;

/**
 * Receives a gateway order the server created (PaymentRequestCallback, any mode but 0): order id,
 * merchant id, transaction token and callback URL, to open the gateway's payment screen.
 */
public interface PaymentStartListener {
    void startPayment(String orderId, String merchantId, String txnToken, String callbackUrl);
}
