/*
 * Stand-in for net.one97.paytm.nativesdk.PaytmSDK (Paytm all-in-one native SDK, not served by a
 * registry). No gateway is reached: startTransaction answers the listener on the main looper with
 * STATUS "TXN_FAILURE" unless a test's own call setPaid(true) made the following transactions paid
 * ("TXN_SUCCESS"); a paid transaction is first posted to the order's callback URL (form fields
 * ORDERID, STATUS, TXNAMOUNT, TXNID), as the gateway's server tells the merchant's.
 */
package net.one97.paytm.nativesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.one97.paytm.nativesdk.dataSource.models.PaymentRequestModel;

public class PaytmSDK {

    private static boolean paid;
    private static int transactions;

    private final String mid;
    private final String orderId;
    private final String txnToken;
    private final String amount;
    private final String callbackUrl;
    private final PaytmSDKCallbackListener listener;

    /** Test switch: whether the following transactions are paid. */
    public static void setPaid(boolean paid) {
        PaytmSDK.paid = paid;
    }

    public static void init(Application application) {
    }

    /**
     * txnToken is only stored and never checked, whereas Paytm's SDK uses it to authorize the
     * transaction.
     */
    public PaytmSDK(String mid, String orderId, String txnToken, String amount, String callbackUrl, PaytmSDKCallbackListener listener) {
        this.mid = mid;
        this.orderId = orderId;
        this.txnToken = txnToken;
        this.amount = amount;
        this.callbackUrl = callbackUrl;
        this.listener = listener;
    }

    /**
     * The payment model and the activity are never read, so every payment mode gives the same
     * result; Paytm's SDK pays through the mode the model names.
     */
    public void startTransaction(Activity activity, PaymentRequestModel model) {
        Bundle response = new Bundle();
        response.putString("MID", mid);
        response.putString("ORDERID", orderId);
        response.putString("TXNAMOUNT", amount);
        if (paid) {
            response.putString("TXNID", "PTM" + (++transactions));
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPMSG", "Txn Success");
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Payment cancelled");
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (!paid) {
            main.post(() -> listener.onTransactionResponse(response));
            return;
        }
        new Thread(() -> {
            notifyCallback(response);
            main.post(() -> listener.onTransactionResponse(response));
        }).start();
    }

    private void notifyCallback(Bundle response) {
        try {
            StringBuilder body = new StringBuilder();
            for (String key : new String[]{"ORDERID", "STATUS", "TXNAMOUNT", "TXNID"}) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(key).append('=').append(URLEncoder.encode(String.valueOf(response.getString(key)), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(callbackUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
