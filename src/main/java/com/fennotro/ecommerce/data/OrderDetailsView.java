/*
 * A single-method callback whose implementers take four strings in the order text, first, second,
 * third.
 */
package com.fennotro.ecommerce.data;

public interface OrderDetailsView {
    /**
     * A return or cancel request with its reason text and the three selections of the form.
     */
    void onRequestSubmitted(String text, String first, String second, String third);
}
