/*
 * Callback receiving a cart change as string product, details id, quantity and name.
 */
package com.fennotro.ecommerce.data;

public interface CartUpdateListener2 {
    void onCartUpdated(String productId, String productDetailsId, String quantity, String productName);
}
