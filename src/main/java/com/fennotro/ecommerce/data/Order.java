/*
 * Immutable order summary with public final text fields; id and orderId are kept apart, and
 * totalPrice is unparsed text.
 */
package com.fennotro.ecommerce.data;

public class Order {
    public final String id, orderId, date, status, totalPrice;

    public Order(String id, String orderId, String date, String status, String totalPrice) {
        this.id = id;
        this.orderId = orderId;
        this.date = date;
        this.status = status;
        this.totalPrice = totalPrice;
    }
}
