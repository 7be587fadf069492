/*
 * Callback that hands a screen the customer's own review of one product, with all four values as
 * text.
 */
package com.fennotro.ecommerce.data;

public interface MyReviewListener {
    /**
     * The customer's own review of a product; an empty ratingId means there is none yet.
     */
    void onMyReviewLoaded(String ratingId, String rating, String review, String productId);
}
