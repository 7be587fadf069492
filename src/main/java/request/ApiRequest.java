/*
 * Wraps one server call whose endpoint, request class and reply parsing are all chosen by the
 * integer mode. The constructors fill params with values encrypted by AppUtils.encryptAes, and
 * send then dispatches on mode. In modes 1, 2 and 6 this object is the LoginResultCallback, so
 * navigateAfterLogin parses the reply and hands it to listener, cast to the type that mode
 * expects. Mode 4 gives listener straight to ApiRequestTask, and mode 5 goes through
 * ResponseHandler, so neither reaches navigateAfterLogin here. A mode missing from the switch
 * sends nothing.
 */
package request;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCallback;
import com.fennotro.data.StatusCodes2;

import app.response.ResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A request whose endpoint and reply handling the mode chooses:
 * 1 service activation request (params: request_type), reply to StatusCallback.onStatus;
 * 2 service activation flags, reply to FlagsCallback.onFlags(dmt, aeps, matm);
 * 4 first page of the orders of one status, reply to the listener's navigateAfterLogin;
 * 5 first page of the reviews of one product, reply to ReviewsListener.onReviewsLoaded;
 * 6 UTI registration status, reply to OnStatusListener.applyStatus.
 */
public final class ApiRequest implements LoginResultCallback {
    public final Context context;
    public final Activity activity;
    public final HashMap<String, String> params;
    public final Object listener;
    public final Boolean showProgress;
    /**
     * Drives both send and navigateAfterLogin. In mode 1 a listener of the wrong type throws
     * ClassCastException. In modes 2 and 6 the cast sits inside the try, so the failure is only
     * printed.
     */
    public final int mode;

    public ApiRequest(Context context, Activity activity, HashMap<String, String> params, Object listener,
                      Boolean showProgress, int mode) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
        this.mode = mode;
    }

    // One product's reviews (mode 5).
    public ApiRequest(Context context, Activity activity, String productId, Object listener,
                      Boolean showProgress, int mode) {
        // Offset 0 asks for the first page; only the values are encrypted here, and the keys go in
        // plain.
        this(context, activity, new HashMap<String, String>(), listener, showProgress, mode);
        params.put("product_id", AppUtils.encryptAes(productId));
        params.put("offset", AppUtils.encryptAes("0"));
    }

    // The orders of one status (mode 4).
    public ApiRequest(Context context, Activity activity, Object listener, Boolean showProgress,
                      Object status, int mode) {
        // The status's toString() is what gets encrypted, so a null status throws
        // NullPointerException here.
        this(context, activity, new HashMap<String, String>(), listener, showProgress, mode);
        params.put("offset", AppUtils.encryptAes("0"));
        params.put("status", AppUtils.encryptAes(status.toString()));
    }

    public void send() {
        switch (mode) {
            case 1:
                new ApiRequestTask(context, activity, ApiUrls.SERVICE_ACTIVATION_REQUEST, params, this, showProgress).sendRequest();
                break;
            case 2:
                new ApiRequestTask(context, activity, ApiUrls.SERVICE_ACTIVATION_STATUS, params, this, showProgress).sendRequest();
                break;
            case 4:
                // The listener, not this object, receives the raw reply, so it must itself be a
                // LoginResultCallback.
                new ApiRequestTask(context, activity, ApiUrls.ORDERS, params, (LoginResultCallback) listener, showProgress).sendRequest();
                break;
            case 5:
                // ResponseHandler's reviews mode reads the reply.
                new ResponseHandler(context, activity, ApiUrls.reviewsUrl, params, listener, showProgress, 18).execute();
                break;
            case 6:
                new ApiRequestTask(context, activity, ApiUrls.UTI_REGISTRATION_STATUS, params, this, showProgress).sendRequest();
                break;
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        switch (mode) {
            case 1:
                // A bare status code: SUBMITTED is success; any other code (CODE_76: already
                // requested) goes to the screen as a failure.
                ((StatusCallback) listener).onStatus(!isError && response.equals(StatusCodes2.SUBMITTED.toString()), response);
                break;
            case 2:
                // On an error reply the listener is never called, so the screen gets no callback
                // at all.
                if (!isError) {
                    try {
                        JSONObject flags = new JSONObject(response);
                        ((FlagsCallback) listener).onFlags(flags.getString("dmt").equals("1"),
                                flags.getString("aeps").equals("1"), flags.getString("matm").equals("1"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 6:
                if (!isError) {
                    try {
                        JSONObject status = new JSONObject(response);
                        ((listeners.OnStatusListener) listener).applyStatus(status.getString("status"),
                                status.getString("psa_id"), status.getString("date"), status.getString("reason"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
