/*
 * Paginates the orders screen: the endless scroll base class is given the orders list and the
 * item_loading layout, and onLoadMore asks OrdersActivity for the next orders.
 */
package app.listeners2;

import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import in.srplus.R;

import scroll.EndlessScrollListener;

public final class OrdersLoadMoreListener extends EndlessScrollListener {
    public final OrdersActivity activity;

    public OrdersLoadMoreListener(OrdersActivity activity, EmptyRecyclerView ordersList) {
        super(ordersList, R.layout.item_loading);
        this.activity = activity;
    }

    @Override
    public final void onLoadMore() {
        // A load is requested only while fewer orders than counter are loaded.
        if (activity.list.size() < activity.counter) {
            // For example, 20 of 45 orders loaded triggers a load, while 45 of 45 does not.
            activity.loadOrders();
        }
    }
}
