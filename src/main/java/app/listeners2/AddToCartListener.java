/*
 * Sends the product id shown in productIdView to ApiUrls.CART_ITEM through a ResponseHandler,
 * started with execute(), each time the bound view is clicked.
 */
package app.listeners2;

import android.view.View;
import android.widget.TextView;

import app.response.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.CartActivity;

import java.util.HashMap;

public final class AddToCartListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView productIdView;

    public AddToCartListener(CartActivity activity, TextView productIdView) {
        this.activity = activity;
        this.productIdView = productIdView;
    }

    @Override
    public final void onClick(View v) {
        HashMap<String, String> requestParams = new HashMap<>();
        // The id is read and trimmed at click time, so the view's current text is used, and it is
        // encrypted with AppUtils.encryptAes before going into the request map.
        requestParams.put("product_details_id", AppUtils.encryptAes(productIdView.getText().toString().trim()));
        new ResponseHandler(activity, activity, ApiUrls.CART_ITEM, requestParams, activity, Boolean.TRUE, 9).execute();
    }
}
