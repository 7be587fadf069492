/*
 * Asks the cart, through CartRequest with removeFromCartCode, to lower one line's quantity by one,
 * sending the line's price and total texts along with the new quantity.
 */
package app.listeners2;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.data.CartRequest;

public final class DecreaseQuantityListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView quantityView;
    public final TextView priceView;
    public final TextView totalView;

    public DecreaseQuantityListener(CartActivity activity, TextView quantityView, TextView priceView, TextView totalView) {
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
            // Empty or non-numeric text becomes 0, which the check below rejects, so no request is
            // sent.
            quantity = 0;
        }

        // Quantity never goes below 1 here: "3" sends "2", while "1" or "0" sends nothing, and
        // this listener does not write the new value back to quantityView.
        if(quantity > 1) {
            quantity = quantity - 1;

            // Send request with the decreased quantity
            new CartRequest(activity, activity, ApiUrls.UPDATE_CART_QUANTITY, ViewUtils.getTextViewValue(priceView), ViewUtils.getTextViewValue(totalView), quantity.toString(), activity, Boolean.TRUE, CartRequest.removeFromCartCode).submit();
        }
    }
}
