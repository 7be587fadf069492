/*
 * An immutable review record: four public final strings set once by the constructor and read
 * directly, with no getters.
 */
package com.fennotro.ecommerce.data;

public class Review {
    public final String customerName, reviewDate, rating, reviewText;

    public Review(String customerName, String reviewDate, String rating, String reviewText) {
        this.customerName = customerName;
        this.reviewDate = reviewDate;
        this.rating = rating;
        this.reviewText = reviewText;
    }
}
