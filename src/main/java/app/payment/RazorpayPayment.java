/*
 * Starts a Razorpay checkout for adding money to the wallet. An instance holds the amount, order
 * id and four payment-method flags given at construction. startAddMoney passes the instance to a
 * ResponseHandler request. openCheckout, given a key, builds the checkout options JSON from the
 * stored values and the current user's details, then opens the Checkout screen on the stored
 * activity.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.razorpay.Checkout;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public final class RazorpayPayment {
    public final Context context;
    public final Activity activity;
    /**
     * Sent unchanged as the checkout amount string; nothing here converts or checks it.
     */
    public final String amount;
    public final String orderId;
    /**
     * Each flag becomes the matching entry of the checkout's method object, turning that payment
     * method on or off.
     */
    public final Boolean netBankingEnabled;
    public final Boolean cardEnabled;
    public final Boolean upiEnabled;
    public final Boolean walletEnabled;

    public RazorpayPayment(Context context, Activity activity, String amount, String orderId, Boolean netBankingEnabled, Boolean cardEnabled, Boolean upiEnabled, Boolean walletEnabled) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.orderId = orderId;
        this.netBankingEnabled = netBankingEnabled;
        this.cardEnabled = cardEnabled;
        this.upiEnabled = upiEnabled;
        this.walletEnabled = walletEnabled;
    }

    /**
     * Executes a ResponseHandler with ApiUrls.RAZORPAY_KEY, an empty parameter map, request type 0
     * and this object; no checkout is opened here directly.
     */
    public void startAddMoney() {
        int requestType = 0;
        new ResponseHandler(context, activity, ApiUrls.RAZORPAY_KEY, new HashMap<>(), this, Boolean.TRUE, requestType).execute();
    }

    public void openCheckout(String razorpayKey) {
        Context context = this.context;

        Checkout checkout = new Checkout();
        checkout.setKeyID(razorpayKey);
        checkout.setImage(R.drawable.logo);

        try {
            JSONObject data = new JSONObject();
            data.put("name", context.getResources().getString(R.string.app_name));
            data.put("description", "Add to Wallet");
            data.put("currency", "INR");
            data.put("amount", amount);
            data.put("order_id", orderId);

            JSONObject prefill = new JSONObject();
            // The name joins first and last name with a space; a null current user throws here and
            // ends in the catch below.
            prefill.put("name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            prefill.put("email", AppUtils.currentUser.getEmail());
            prefill.put("contact", AppUtils.currentUser.getMobile());
            data.put("prefill", prefill);

            JSONObject theme = new JSONObject();
            theme.put("color", context.getResources().getString(R.string.theme_color));
            data.put("theme", theme);

            // Email and contact are locked so the prefilled values cannot be edited in checkout.
            JSONObject readOnly = new JSONObject();
            readOnly.put("email", true);
            readOnly.put("contact", true);
            data.put("readonly", readOnly);

            JSONObject config = new JSONObject();

            JSONObject method = new JSONObject();
            method.put("netbanking", netBankingEnabled);
            method.put("card", cardEnabled);
            method.put("upi", upiEnabled);
            method.put("wallet", walletEnabled);
            data.put("method", method);

            JSONObject display = new JSONObject();
            String lang = AppUtils.getLanguageCode(context);
            // The app's language code "mr" is rewritten to "mar" for the checkout display; other
            // codes pass through unchanged.
            if(lang.equals("mr")) lang = "mar";
            display.put("language", lang);
            config.put("display", display);

            data.put("config", config);

            data.put("send_sms_hash", true);

            checkout.open(activity, data);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, e.getMessage());
        }
    }
}
