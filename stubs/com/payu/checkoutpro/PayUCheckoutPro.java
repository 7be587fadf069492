/*
 * Stand-in for com.payu.checkoutpro.PayUCheckoutPro (PayU CheckoutPro SDK, not served for this
 * build). No gateway is reached: open posts the transaction's outcome to the merchant's furl
 * ("status" failure) unless a test's own call setPaid(true) made the following payments paid
 * (to surl, "status" success), as PayU's server does (form fields txnid, amount, status,
 * productinfo, firstname, email, phone, key), then answers the listener on the main looper with
 * {"payuResponse": those fields as JSON, "merchantResponse": the page's reply text}.
 */
package com.payu.checkoutpro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayUCheckoutPro {

    private static boolean paid;

    /** Test switch: whether the following payments are paid. */
    public static void setPaid(boolean paid) {
        PayUCheckoutPro.paid = paid;
    }

    /**
     * The activity is never used and no payment screen appears here, whereas PayU's SDK opens its
     * checkout screen from this activity and reports only after the customer acts.
     */
    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProListener listener) {
        final boolean isPaid = paid;
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("txnid", params.transactionId);
        fields.put("amount", params.amount);
        fields.put("status", isPaid ? "success" : "failure");
        fields.put("productinfo", params.productInfo);
        fields.put("firstname", params.firstName);
        fields.put("email", params.email);
        fields.put("phone", params.phone);
        fields.put("key", params.key);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HashMap<String, Object> response = new HashMap<>();
            response.put("payuResponse", new JSONObject(fields).toString());
            response.put("merchantResponse", post(isPaid ? params.surl : params.furl, fields));
            main.post(() -> {
                if (isPaid) {
                    listener.onPaymentSuccess(response);
                } else {
                    listener.onPaymentFailure(response);
                }
            });
        }).start();
    }

    private static String post(String url, Map<String, String> fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(field.getKey()).append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(reply);
            }
            connection.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
