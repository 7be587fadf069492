/*
 * Sends one wishlist add or remove for a product and reports the outcome. execute passes the
 * product id and the action type through AppUtils.encryptAes and sends both to the given URL
 * through an ApiRequestTask, with this object as callback. The reply arrives in
 * navigateAfterLogin, which maps the server's code to a toast message and a success flag. It then
 * hands the flag, product id and action type to the WishlistListener.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.util.HashMap;

public final class WishlistRequest implements LoginResultCallback {

    /**
     * Action codes sent as the type parameter and echoed to the listener; callers pass one of them
     * as actionType.
     */
    public static final Integer ADD_TO_WISHLIST = 1;
    public static final Integer REMOVE_FROM_WISHLIST = 2;

    public final Context context;
    public final Activity activity;
    public final String url, productId;
    public final Boolean showProgress;
    public final WishlistListener listener;
    public final Integer actionType;

    public WishlistRequest(Context context, Activity activity, String url, String productId, WishlistListener listener, Boolean showProgress, Integer actionType) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.productId = productId;
        this.listener = listener;
        this.showProgress = showProgress;
        this.actionType = actionType;
    }

    public final void execute() {
        HashMap<String, String> params = new HashMap<>();

        params.put("product_id", AppUtils.encryptAes(productId));
        params.put("type", AppUtils.encryptAes(actionType.toString()));

        new ApiRequestTask(context, activity, url, params, this, showProgress).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // message stays null when actionType matches neither constant, which skips the toast but
        // still calls the listener.
        String message = null;
        Boolean status = true;
        // When isError is true nothing happens at all: there is no toast and no listener call.
        if (!isError) {
            // Success and failure codes are compared as the text of StatusCodes2 constants, while
            // "3" and "4" below are compared as literal strings.
            if (response.equals(StatusCodes2.CODE_27.toString())) {
                if (actionType.compareTo(ADD_TO_WISHLIST) == 0) {
                    message = context.getResources().getString(R.string.added_to_wishlist_successfully);
                } else if (actionType.compareTo(REMOVE_FROM_WISHLIST) == 0) {
                    message = context.getResources().getString(R.string.removed_from_wishlist_successfully);
                }
            } else if (response.equals(StatusCodes2.CODE_35.toString())) {
                if (actionType.compareTo(ADD_TO_WISHLIST) == 0) {
                    message = context.getResources().getString(R.string.failed_to_add_to_wishlist);
                } else if (actionType.compareTo(REMOVE_FROM_WISHLIST) == 0) {
                    message = context.getResources().getString(R.string.failed_to_remove_from_wishlist);
                }
                status = false;
            } else if (response.equals("3")) {
                message = context.getResources().getString(R.string.already_in_wishlist);
                status = false;
            } else if (response.equals("4")) {
                message = context.getResources().getString(R.string.invalid_type);
                status = false;
            } else {
                // Any unrecognized reply returns here with neither a toast nor a listener call.
                return;
            }

            if (message != null) {
                AppUtils.showToast(context, message);
            }
            // Passing actionType lets one listener tell an add reply from a remove reply.
            listener.onWishlistChanged(status, productId, actionType);
        }
    }
}
