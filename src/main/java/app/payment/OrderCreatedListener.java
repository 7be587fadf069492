/*
 * Callback for a created order, receiving only its order id.
 */
package app.payment;

public interface OrderCreatedListener {
    void onOrderCreated(String orderId);
}
