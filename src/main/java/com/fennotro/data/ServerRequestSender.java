/*
 * Sends a form POST through a shared Volley queue and reacts only to recognised status replies.
 * The caller's parameters get encrypted keys, and session credentials are appended when Volley
 * asks for the body. The decrypted reply is compared with StatusCodes2 values to show a toast,
 * open the PIN screen or log out. Network errors and unrecognised replies have no visible effect,
 * and no result is passed back to the caller.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.AppConfig;
import com.fennotro.EnterPIN;

import in.srplus.R;

import java.util.HashMap;
import java.util.Map;

public final class ServerRequestSender {
    public final Context context;
    public final String url;
    public final HashMap<String, String> params;

    public ServerRequestSender(Context context, String url, HashMap<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public final void send() {
        RequestQueue requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();

        Response.Listener stringListener = new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                // A null decrypted reply is ignored, as is any value not matched below.
                String decryptedResponse = AppUtils.decryptAes((String) response);

                if (decryptedResponse != null) {
                    // Either of these two codes shows the invalid-request toast.
                    if (decryptedResponse.equals(StatusCodes2.CODE_45.toString()) || decryptedResponse.equals(StatusCodes2.INVALID_REQUEST.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.invalid_request));
                    } else if (decryptedResponse.equals(StatusCodes2.SOMETHING_WENT_WRONG.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.something_went_wrong));
                    } else if (decryptedResponse.equals(StatusCodes2.PIN_REQUIRED.toString())) {
                        // A PIN-required reply opens EnterPIN instead of showing a message.
                        Intent intent = new Intent(context, EnterPIN.class);
                        context.startActivity(intent);
                    } else if (decryptedResponse.equals(StatusCodes2.INVALID_PASSWORD.toString())) {
                        // An invalid password and a deactivated account both show a toast and then
                        // log out.
                        AppUtils.showToast(context, context.getResources().getString(R.string.invalid_password));
                        AppUtils.logout(context);
                    } else if (decryptedResponse.equals(StatusCodes2.ACCOUNT_DEACTIVATED.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.your_account_has_been_deactivated));
                        AppUtils.logout(context);
                    } else if (decryptedResponse.equals(StatusCodes2.CODE_95.toString())) {
                        // CODE_95 logs out without any message.
                        AppUtils.logout(context);
                    }
                }
            }
        };

        // Errors, including timeouts, are dropped without notice.
        Response.ErrorListener errorListener = new SilentErrorListener();

        // Method 1 is Volley's POST.
        Request stringRequest = new StringRequest(1, url, stringListener, errorListener) {
            @Override
            public final Map<String, String> getParams() {
                // The map is built on each call, so the saved password and session values are read
                // when the body is built, not when this sender is constructed.
                HashMap<String, String> parms = new HashMap<>();

                for (String key : params.keySet()) {
                    String value = params.get(key);
                    // Only keys are encrypted here; values are copied unchanged, so any encryption
                    // of them is up to the caller.
                    parms.put(AppUtils.encryptAes(key), value);
                }

                parms.put(AppUtils.encryptAes("securityToken"), AppUtils.encryptAes(AppConfig.securityToken));

                String mPassword = "";
                // A stored "pass" in google_login_pref takes precedence; otherwise "password" from
                // login_pref is used. With neither, an empty password is encrypted and sent.
                SharedPreferences googleLogin = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                if (googleLogin.contains("pass")) {
                    String encryptedPassword = googleLogin.getString("pass", "");
                    mPassword = AppUtils.decryptAes(encryptedPassword);
                } else {
                    SharedPreferences login = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                    if (login.contains("password")) {
                        String encryptedPassword = login.getString("password", "");
                        mPassword = AppUtils.decryptAes(encryptedPassword);
                    }
                }

                parms.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(mPassword));
                parms.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionKey));
                parms.put(AppUtils.encryptAes("firebase_token"), AppUtils.encryptAes(AppUtils.pendingTopic));
                parms.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionToken));

                return parms;
            }
        };

        // A 60-second timeout with zero retries and a backoff multiplier of 1.0 means the request
        // is attempted exactly once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));

        requestQueue.add(stringRequest);
    }
}
