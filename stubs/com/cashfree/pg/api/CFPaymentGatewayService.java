/*
 * Stand-in for com.cashfree.pg.api.CFPaymentGatewayService (Cashfree Android SDK, not served by a
 * registry). No gateway is reached: doPayment answers the registered CFCheckoutResponseCallback on
 * the main looper with onPaymentFailure ("Payment cancelled") unless a test's own call setPaid(true)
 * made the following payments paid (onPaymentVerify with the session's order id). A paid order is
 * first posted, as Cashfree's server tells the merchant's, to the orders' notify URL: the backend
 * stand-in's api/cashfree_notify under the app's base URL (form fields order_id, order_token,
 * txStatus SUCCESS).
 */
package com.cashfree.pg.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;

import java.net.URLEncoder;

import upiapp.UpiPayApp;

public class CFPaymentGatewayService {

    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();
    private static boolean paid;

    private CFCheckoutResponseCallback callback;

    /** Test switch: whether the following payments are paid. */
    public static void setPaid(boolean paid) {
        CFPaymentGatewayService.paid = paid;
    }

    public static CFPaymentGatewayService getInstance() {
        return INSTANCE;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        if (callback == null) {
            throw new CFException("callback is null");
        }
        this.callback = callback;
    }

    /**
     * The activity and the chosen payment modes are not used here, while Cashfree's SDK opens its
     * checkout screen in the activity and offers those modes. A payment made before any callback
     * is registered gets no answer at all.
     */
    public void doPayment(Activity activity, CFDropCheckoutPayment payment) {
        final CFCheckoutResponseCallback target = callback;
        final String orderId = payment.session.orderId;
        final boolean isPaid = paid;
        final String orderToken = payment.session.orderToken;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (isPaid && target != null) {
                notifyMerchant(orderId, orderToken);
            }
            main.post(() -> {
                if (target == null) {
                    return;
                }
                if (isPaid) {
                    target.onPaymentVerify(orderId);
                } else {
                    target.onPaymentFailure(new CFErrorResponse("Payment cancelled"), orderId);
                }
            });
        }).start();
    }

    private static void notifyMerchant(String orderId, String orderToken) {
        try {
            String body = "order_id=" + URLEncoder.encode(orderId, "UTF-8") + "&order_token="
                    + URLEncoder.encode(String.valueOf(orderToken), "UTF-8") + "&txStatus=SUCCESS";
            UpiPayApp.postForm("api/cashfree_notify", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
