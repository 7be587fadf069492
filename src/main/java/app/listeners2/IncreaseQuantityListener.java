/*
 * Asks the cart, through CartRequest with addToCartCode, to raise one line's quantity by one,
 * sending the line's price and total texts with the new quantity.
 */
package app.listeners2;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.data.CartRequest;

public final class IncreaseQuantityListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView quantityView;
    public final TextView priceView;
    public final TextView totalView;

    public IncreaseQuantityListener(CartActivity activity, TextView quantityView, TextView priceView, TextView totalView) {
        this.activity = activity;
        this.quantityView = quantityView;
        this.priceView = priceView;
        this.totalView = totalView;
    }

    @Override
    public final void onClick(View v) {
        //Get the current quantity
        Integer quantity;
        try {
            quantity = Integer.parseInt(quantityView.getText().toString().trim());
        } catch (Exception e) {
            // Unreadable text counts as 0, so the request then carries quantity 1.
            quantity = 0;
        }
        // No upper limit is checked here; "4" is sent as "5", and this listener does not write the
        // new value back to quantityView.
        quantity = quantity + 1;

        // Send request with the increased quantity
        new CartRequest(activity, activity, ApiUrls.UPDATE_CART_QUANTITY, ViewUtils.getTextViewValue(priceView), ViewUtils.getTextViewValue(totalView), quantity.toString(), activity, Boolean.TRUE, CartRequest.addToCartCode).submit();
    }
}
