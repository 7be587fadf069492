/*
 * Opens ProductDetailsActivity from the cart for the product whose id is shown in productIdView.
 */
package app.listeners2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public final class OpenProductDetailsListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView productIdView;

    public OpenProductDetailsListener(CartActivity activity, TextView productIdView) {
        this.activity = activity;
        this.productIdView = productIdView;
    }

    @Override
    public final void onClick(View v) {
        // Open ProductDetails activity
        Intent i = new Intent(activity, ProductDetailsActivity.class);
        // The id is read and trimmed at click time, so the view's current text is used; unlike in
        // AddToCartListener, it is not encrypted.
        i.putExtra("ProductID", productIdView.getText().toString().trim());
        activity.startActivity(i);
    }
}
