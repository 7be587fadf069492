package app.listeners2;

import android.view.View;

import app.response.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.OrdersDetailsActivity;

// Cancel order
public final class CancelOrderListener implements View.OnClickListener {
    /**
     * Sends a cancel request for one order on each click.
     */
    public final OrdersDetailsActivity activity;
    public final String orderId;

    public CancelOrderListener(OrdersDetailsActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void onClick(View v) {
        // Send request to cancel order
        new ResponseHandler(activity, activity, ApiUrls.CANCEL_ORDER, orderId, activity, Boolean.TRUE, 13).execute();
    }
}
