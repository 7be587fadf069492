/*
 * Sends one encrypted POST to a server URL through a shared Volley queue, then turns the encrypted
 * reply into a user message, a logout, a PIN screen or a call to the LoginResultCallback. The
 * constructor queues ShowProgressRunnable on the UI thread at once. Both reply listeners call
 * dismissProgress before doing anything else. getParams encrypts every key of the caller's map,
 * leaves the values as given, and adds session fields whose content depends on which URL is being
 * called. A caller builds a task and then calls sendRequest.
 */
package com.fennotro.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.AppConfig;
import com.fennotro.EnterPIN;

import dialogmodel.DialogButton;
import dialog.ConfirmationDialog;

import in.srplus.R;

import java.util.HashMap;
import java.util.Map;

public final class ApiRequestTask {
    public final Context context;
    public final String url;
    /**
     * Caller's entries, read each time getParams runs. Keys are encrypted there, but values must
     * already be in their final form, as LoginRouter encrypts its token before adding it.
     */
    public final HashMap<String, String> params;
    public final LoginResultCallback callback;
    /**
     * When false, dismissProgress does nothing even if a dialog was set.
     */
    public final Boolean showProgress;

    public final Activity activity;

    /**
     * Not set in this class; dismissProgress checks it for null, so a task whose dialog was never
     * set is skipped.
     */
    public Dialog progressDialog;

    public ApiRequestTask(Context context, Activity activity, String url,
                          HashMap<String, String> params, final LoginResultCallback callback,
                          Boolean showProgress) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.showProgress = showProgress;
        this.activity = activity;
        // Runs during construction, so the Runnable gets this task before sendRequest is called;
        // activity must be non-null here.
        activity.runOnUiThread(new ShowProgressRunnable(this));
    }

    /**
     * Dismisses only a dialog that exists and is showing. Any exception from dismiss is printed
     * and swallowed, so the reply handler goes on.
     */
    public static void dismissProgress(ApiRequestTask task) {
        if (task.showProgress && task.progressDialog != null) {
            if (task.progressDialog.isShowing()) {
                try {
                    task.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void sendRequest() {
        RequestQueue queue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();

        Response.Listener<String> responseListener = response -> {
            dismissProgress(this);
            String decryptedResponse = AppUtils.decryptAes(response);
            // A null from decryptAes means the reply could not be decrypted and leads to the error
            // dialog below. Otherwise the text is matched exactly against the string form of each
            // StatusCodes2 constant, so text that matches none of them counts as success.
            if (decryptedResponse != null) {
                // The first two branches only show a toast and then fall through to
                // navigateAfterLogin("", true) at the end. Every later branch returns and so skips
                // that call.
                if (decryptedResponse.equals(StatusCodes2.CODE_45.toString()) ||
                        decryptedResponse.equals(StatusCodes2.INVALID_REQUEST.toString())) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.invalid_request));
                } else if (decryptedResponse.equals(StatusCodes2.SOMETHING_WENT_WRONG.toString())) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.something_went_wrong));
                } else if (decryptedResponse.equals(StatusCodes2.PIN_REQUIRED.toString())) {
                    // The callback gets the error flag before the PIN screen opens; LoginRouter
                    // ignores such calls, so it does not navigate as well.
                    callback.navigateAfterLogin("", true);
                    context.startActivity(new Intent(context, EnterPIN.class));
                    return;
                } else if (decryptedResponse.equals(StatusCodes2.INVALID_PASSWORD.toString())) {
                    // Invalid password, deactivated account, the ledger codes and CODE_95 all
                    // return without calling the callback at all.
                    AppUtils.showToast(context, context.getResources().getString(R.string.invalid_password));
                    AppUtils.logout(context);
                    return;
                } else if (decryptedResponse.equals(StatusCodes2.ACCOUNT_DEACTIVATED.toString())) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.your_account_has_been_deactivated));
                    AppUtils.logout(context);
                    return;
                } else if (decryptedResponse.equals(StatusCodes2.CODE_92.toString()) || decryptedResponse.equals(StatusCodes2.CODE_93.toString()) ||
                        decryptedResponse.equals(StatusCodes2.CODE_94.toString())) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.ledger_error_msg));
                    return;
                } else if (decryptedResponse.equals(StatusCodes2.CODE_95.toString())) {
                    AppUtils.logout(context);
                    return;
                } else {
                    // Success path: the decrypted body is handed over with false as the second
                    // argument.
                    callback.navigateAfterLogin(decryptedResponse, false);
                    return;
                }
            } else {
                // The URL and the raw undecryptable body are logged before a synthetic exception
                // is recorded, so the Crashlytics report carries both.
                FirebaseCrashlytics.getInstance().log(url);
                FirebaseCrashlytics.getInstance().log(response);
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

                String title = context.getResources().getString(R.string.error);
                String message = context.getResources().getString(R.string.error_msg);
                String positiveText = context.getResources().getString(R.string.ok);
                // The dialog is shown and the callback below is still told of the error at once,
                // without waiting for a button press.
                CallbackInvoker positiveRun = new CallbackInvoker();
                DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_check_30, positiveRun);
                String negativeText = context.getResources().getString(R.string.cancel);
                AutoCloseListener negativeRun = new AutoCloseListener();
                DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, negativeRun);
                new ConfirmationDialog(activity, title, message, false, positiveButton, negativeButton).show();
            }
            // Reached only after the two toast-only branches or the decryption failure.
            callback.navigateAfterLogin("", true);
        };

        // Network or HTTP failures: after progress is dismissed and the error goes to
        // VolleyErrorHandler, the callback always gets the error flag.
        Response.ErrorListener errorListener = error -> {
            dismissProgress(this);
            VolleyErrorHandler.handleError(context, error, url);
            callback.navigateAfterLogin("", true);
        };

        Request stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            public final Map<String, String> getParams() {
                // A new map is built on each call, so the caller's map is not changed.
                Map<String, String> params = new HashMap<>();
                for (String key : ApiRequestTask.this.params.keySet()) {
                    String value = ApiRequestTask.this.params.get(key);
                    params.put(AppUtils.encryptAes(key), value);
                }
                // Added after the caller's entries.
                params.put(AppUtils.encryptAes("securityToken"), AppUtils.encryptAes(AppConfig.SECURITY_TOKEN));
                String requestUrl = getUrl();
                // Example: for LOGIN_URL, comman_token stays "2020", no password field is sent and
                // customer_id is "". For SECONDARY_URL, comman_token stays "2020", but password
                // and customer_id are filled. For any other URL, comman_token is
                // AppUtils.sessionKey.
                String token = "2020";
                String customerId = "";
                if (!requestUrl.equals(ApiUrls.LOGIN_URL)) {
                    if (!requestUrl.equals(ApiUrls.SECONDARY_URL)) {
                        token = AppUtils.sessionKey;
                    }
                    // Read before customerId is reused to hold the stored password.
                    String finalToken = AppUtils.sessionToken;
                    SharedPreferences p = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                    // The google_login_pref password takes priority; login_pref is read only when
                    // that file has no pass key. If neither file has a password, an encrypted
                    // empty password is sent.
                    if (p.contains("pass")) {
                        String password = p.getString("pass", "");
                        customerId = AppUtils.decryptAes(password);
                    } else {
                        SharedPreferences preferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                        if (preferences.contains("password")) {
                            String password = preferences.getString("password", "");
                            customerId = AppUtils.decryptAes(password);
                        }
                    }
                    params.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(customerId));
                    // From here customerId holds the session token, and that is what goes out as
                    // customer_id.
                    customerId = finalToken;
                }
                params.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(token));

                // Skipped for FIREBASE_TOKEN_URL, where LoginRouter already puts firebase_token in
                // its own map.
                if (!requestUrl.equals(ApiUrls.FIREBASE_TOKEN_URL))
                    params.put(AppUtils.encryptAes("firebase_token"), AppUtils.encryptAes(AppUtils.pendingTopic));

                params.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(customerId));

                return params;
            }
        };
        // 60-second timeout and zero retries, so a slow POST is not resent and a timeout reaches
        // errorListener after one attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        queue.add(stringRequest);
    }


}
