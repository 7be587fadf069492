package app.listeners2;

import android.view.View;

import app.response.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.OrdersDetailsActivity;

// Review an ordered product
public final class CancelOrderListener implements View.OnClickListener {
    /**
     * Loads the customer's own review of one ordered product (orderId holds the product id) on
     * each click; OrdersDetailsActivity then opens the review form.
     */
    public final OrdersDetailsActivity activity;
    public final String orderId;

    public CancelOrderListener(OrdersDetailsActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void onClick(View v) {
        // Send request for my review of the product
        new ResponseHandler(activity, activity, ApiUrls.myReviewUrl, orderId, activity, Boolean.TRUE, 13).execute();
    }
}
