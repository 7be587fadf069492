/*
 * Callback for the outcome of a cart change on one product variant.
 */
package com.fennotro.ecommerce.data;

public interface CartUpdateListener {
    void onCartUpdated(Boolean success, String productId, String productDetailsId, String cartQuantity);
}
