/*
 * Opens ProductDetailsActivity from an order's details screen for the product id fixed at
 * construction.
 */
package app.listeners2;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public final class OpenOrderProductListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String productId;

    public OpenOrderProductListener(OrdersDetailsActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public final void onClick(View v) {
        // Open product
        Intent i  = new Intent(activity, ProductDetailsActivity.class);
        // The id goes under "ProductID" as given, without trimming or encryption, under the same
        // key OpenProductDetailsListener uses.
        i.putExtra("ProductID", productId);
        activity.startActivity(i);
    }
}
