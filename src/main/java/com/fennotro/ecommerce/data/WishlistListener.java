/*
 * Callback receiving a wishlist reply's success flag, product id and action type.
 */
package com.fennotro.ecommerce.data;

public interface WishlistListener {
    void onWishlistChanged(Boolean status, String productId, Integer type);
}
