/*
 * Stores its inputs at construction; each send() builds a fresh encrypted parameter map and posts
 * it to ApiUrls.RETURN_PRODUCT, so calling it twice sends two requests.
 */
package orderhelpers;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import java.util.HashMap;

/**
 * Sends a return request for one order line, as the return form does: the order id, the variant
 * id, the amount and, when one was typed, the reason. The reply goes to the activity.
 */
public final class OrderRequestTask {
    public final Context context;
    public final Activity activity;
    public final Boolean hasReason;
    public final String orderId, productDetailsId, amount, reason;

    public OrderRequestTask(Context context, Activity activity, Boolean hasReason, String orderId, String productDetailsId, String amount, String reason) {
        this.context = context;
        this.activity = activity;
        this.hasReason = hasReason;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.amount = amount;
        this.reason = reason;
    }

    public void send() {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", AppUtils.encryptAes(orderId));
        params.put("product_details_id", AppUtils.encryptAes(productDetailsId));
        params.put("amount", AppUtils.encryptAes(amount));
        // hasReason is unboxed and must be non-null; when it is false the "reason" key is absent,
        // not empty, whatever reason holds.
        if (hasReason) {
            params.put("reason", AppUtils.encryptAes(reason));
        }
        // The activity doubles as the reply callback, so it must implement LoginResultCallback or
        // the cast throws before anything is sent.
        new ApiRequestTask(context, activity, ApiUrls.RETURN_PRODUCT, params, (LoginResultCallback) activity, Boolean.TRUE).sendRequest();
    }
}
