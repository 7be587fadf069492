/*
 * Sends one API request and turns its JSON reply into a call on a payment listener. requestType
 * chooses both the parse and the interface the listener is cast to. execute starts the request
 * with this object as callback, and navigateAfterLogin handles the reply. Type 0 passes razor_key
 * to RazorpayPayment, 1 and 2 report a created order, 3 reports the enabled payment options, and
 * any other value reports two wallet flags. Error replies are ignored in every case.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler implements LoginResultCallback {
    public final int requestType;
    public final Context context;
    public final Activity activity;
    public final String url;
    public final HashMap params;
    /**
     * Must implement the type that matches requestType. The cast only happens when a reply
     * arrives.
     */
    public final Object listener;
    public final Boolean flag;

    /**
     * Every branch sends the identical request, so requestType only affects how the reply is
     * handled.
     */
    public final void execute() {
        switch (requestType) {
            case 0:
                new ApiRequestTask(context, activity, url, params, this, flag).sendRequest();
                break;
            case 1:
                new ApiRequestTask(context, activity, url, params, this, flag).sendRequest();
                break;
            case 2:
                new ApiRequestTask(context, activity, url, params, this, flag).sendRequest();
                break;
            case 3:
                new ApiRequestTask(context, activity, url, params, this, flag).sendRequest();
                break;
            default:
                new ApiRequestTask(context, activity, url, params, this, flag).sendRequest();
                break;
        }
    }

    /**
     * Keeps every argument as given. flag goes unchanged to ApiRequestTask.
     */
    public ResponseHandler(Context context, Activity activity, String url, HashMap params, Object listener, Boolean flag, int requestType) {
        this.requestType = requestType;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.flag = flag;
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        switch (requestType) {
            // A missing razor_key or a listener of the wrong type is caught and printed, and
            // checkout does not open.
            case 0: {
                Object callback = listener;
                if (!isError) {
                    try {
                        String str2 = new JSONObject(response).getString("razor_key");
                        ((RazorpayPayment) callback).openCheckout(str2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                Object callback = listener;
                if (!isError) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only status "1" reports r_order_id and payment_id to the listener. Any
                        // other status shows the reply's message as a toast.
                        if (obj.getString("status").equals("1")) {
                            String r_order_id = obj.getString("r_order_id");
                            String payment_id = obj.getString("payment_id");
                            String recharge_id = obj.has("recharge_id") ? obj.getString("recharge_id") : "";
                            ((PaymentOrderListener) callback).onPaymentOrderCreated(r_order_id, payment_id);
                        } else {
                            AppUtils.showToast(context, obj.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2: {
                Object callback = listener;
                if (!isError) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("status").equals("1")) {
                            String r_order_id = obj.getString("r_order_id");
                            ((OrderCreatedListener) callback).onOrderCreated(r_order_id);
                        } else {
                            AppUtils.showToast(context, obj.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // A flag is true only when its field is the string "1". pgw_status, upi, upi_apps and
            // the three messages must all exist, or nothing is reported. icici_bank needs both of
            // its keys, and collect_pay, qr and paytm default to false. Only JSONException is
            // caught, so the listener must be a PaymentOptionsListener.
            case 3: {
                if (!isError) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Boolean pgw_status = obj.getString("pgw_status").equals("1");
                        Boolean upi = obj.getString("upi").equals("1");
                        Boolean upi_apps = obj.getString("upi_apps").equals("1");
                        String pgw_msg = obj.getString("pgw_msg");
                        String upi_msg = obj.getString("upi_msg");
                        String upi_app_msg = obj.getString("upi_app_msg");
                        Boolean icici_bank = false;
                        String icici_bank_msg = "";
                        if (obj.has("icici_bank") && obj.has("icici_bank_msg")) {
                            icici_bank = obj.getString("icici_bank").equals("1");
                            icici_bank_msg = obj.getString("icici_bank_msg");
                        }
                        boolean collect_pay = false;
                        if (obj.has("collect_pay")) {
                            collect_pay = obj.getString("collect_pay").equals("1");
                        }
                        boolean qr = false;
                        // qr wins over cf_qr, so {"qr":"0","cf_qr":"1"} gives false.
                        if (obj.has("qr")) {
                            qr = obj.getString("qr").equals("1");
                        } else if (obj.has("cf_qr")) {
                            String cashfree_qr = obj.getString("cf_qr");
                            qr = cashfree_qr.equals("1");
                        }
                        Boolean paytm = false;
                        if (obj.has("paytm")) {
                            paytm = obj.getString("paytm").equals("1");
                        }
                        String paytm_message = obj.has("paytm_message") ? obj.getString("paytm_message") : "";
                        if (obj.has("vpa")) {
                            obj.getString("vpa").equals("1");
                        }
                        if (obj.has("vpa_msg")) {
                            obj.getString("vpa_msg");
                        }
                        ((PaymentOptionsListener) listener).onPaymentOptions(upi, upi_apps, pgw_status, icici_bank, collect_pay, qr, upi_msg, upi_app_msg, pgw_msg, icici_bank_msg, paytm, paytm_message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Any requestType outside 0 to 3 lands here. qr and razor_qr must both exist, and only
            // JSONException is caught, so the listener must be a WalletListener.
            default: {
                if (!isError) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Boolean qr = obj.getString("qr").equals("1");
                        Boolean razor_qr = obj.getString("razor_qr").equals("1");
                        ((WalletListener) listener).onWalletToggle(qr, razor_qr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

        }
    }
}
