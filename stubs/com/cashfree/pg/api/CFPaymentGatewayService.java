/*
 * Stand-in for com.cashfree.pg.api.CFPaymentGatewayService (Cashfree Android SDK, not served by a
 * registry). No gateway is reached: doPayment answers the registered CFCheckoutResponseCallback on
 * the main looper with onPaymentFailure ("Payment cancelled") unless a test's own call setPaid(true)
 * made the following payments paid (onPaymentVerify with the session's order id).
 */
package com.cashfree.pg.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;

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

    public void doPayment(Activity activity, CFDropCheckoutPayment payment) {
        final CFCheckoutResponseCallback target = callback;
        final String orderId = payment.session.orderId;
        final boolean isPaid = paid;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (isPaid) {
                target.onPaymentVerify(orderId);
            } else {
                target.onPaymentFailure(new CFErrorResponse("Payment cancelled"), orderId);
            }
        });
    }
}
