/*
 * Callback that receives the list of reviews once they have been loaded.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface ReviewsListener {
    void onReviewsLoaded(ArrayList<Review> reviews);
}
