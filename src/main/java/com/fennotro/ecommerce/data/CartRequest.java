/*
 * Sends one cart change for a product variant to a server endpoint and reports the outcome. submit
 * puts the variant id and quantity, each passed through AppUtils.encryptAes, into a parameter map
 * and hands it to an ApiRequestTask with this object as the callback. When the task calls
 * navigateAfterLogin, a CODE_27 result counts as success and CODE_35 as failure. Either one shows
 * a toast picked by actionCode and notifies the listener; any other result, or the error flag,
 * ends with nothing done.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.util.HashMap;

public final class CartRequest implements LoginResultCallback {
    public final Context context;
    public final Activity activity;
    public final String endpoint;
    public final String productId;
    public final String productDetailsId;
    public final String quantity;
    public final Boolean showProgress;
    public final CartUpdateListener listener;
    public final Integer actionCode;

    /**
     * These are only compared by value in navigateAfterLogin to pick the toast text; they are not
     * sent to the server.
     */
    public final static Integer addToCartCode = 4576;
    public final static Integer removeFromCartCode = 3127;

    public CartRequest(Context context, Activity activity, String endpoint, String productId, String productDetailsId, String quantity, CartUpdateListener listener, Boolean showProgress, Integer actionCode) {
        this.context = context;
        this.activity = activity;
        this.endpoint = endpoint;
        this.productId = productId;
        this.productDetailsId = productDetailsId;
        this.quantity = quantity;
        this.listener = listener;
        this.showProgress = showProgress;
        this.actionCode = actionCode;
    }

    /**
     * productId is not part of the request and is kept only to hand back to the listener. quantity
     * is sent as given; ProductAdapter passes the target count, such as "3" after tapping add at
     * 2.
     */
    public void submit() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("product_details_id", AppUtils.encryptAes(productDetailsId));
        parms.put("quantity", AppUtils.encryptAes(quantity));

        new ApiRequestTask(context, activity, endpoint, parms, this, showProgress).sendRequest();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            // This stays null for any result other than the two codes, which skips the listener
            // call below.
            Boolean status = null;

            if (result.equals(StatusCodes2.CODE_27.toString())) {
                status = true;

                // An actionCode matching neither constant still sets status and reaches the
                // listener, just without a toast.
                if (actionCode.compareTo(addToCartCode) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.added_to_cart_successfully));
                } else if (actionCode.compareTo(removeFromCartCode) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.removed_from_cart_successfully));
                }
            } else if (result.equals(StatusCodes2.CODE_35.toString())) {
                status = false;

                if (actionCode.compareTo(addToCartCode) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_add_to_cart));
                } else if (actionCode.compareTo(removeFromCartCode) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_remove_from_cart));
                }
            }

            if (status != null) {
                listener.onCartUpdated(status, productId, productDetailsId, quantity);
            }
        }
    }
}
