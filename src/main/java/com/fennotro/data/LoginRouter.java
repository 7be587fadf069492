/*
 * Fetches the device's Firebase messaging token, checks it against a previously saved token and
 * registers it with the server through ApiRequestTask. It then routes the user to HomeActivity or
 * the PIN screen. It acts as its own LoginResultCallback: the reply comes back to
 * navigateAfterLogin, which uses the context and activity stored by registerFirebaseToken, so that
 * method must run first. The two constructor flags choose the destination.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;

import java.util.HashMap;

public final class LoginRouter implements LoginResultCallback {

    public final Boolean pinEnabled, fromNotification;
    public Activity activity;
    public Context context;
    /**
     * Stays "" with the two-argument constructor, which registerFirebaseToken treats as having no
     * saved token.
     */
    public String savedToken = "";

    public LoginRouter(Boolean pinEnabled, Boolean fromNotification) {
        this.pinEnabled = pinEnabled;
        this.fromNotification = fromNotification;
    }

    public LoginRouter(Boolean pinEnabled, Boolean fromNotification, String savedToken) {
        this.pinEnabled = pinEnabled;
        this.fromNotification = fromNotification;
        this.savedToken = savedToken;
    }

    public final void registerFirebaseToken(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                    new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // If fetching the token fails, the user goes straight to HomeActivity
                            // with no server request, and the current activity is closed.
                            if (!task.isSuccessful()) {
                                context.startActivity(new Intent(context, HomeActivity.class));
                                activity.finish();
                            } else {
                                // Get new FCM registration token
                                String token = task.getResult();

                                // Stored globally, so later ApiRequestTask requests send it as
                                // firebase_token.
                                AppUtils.pendingTopic = token;

                                ApiRequestTask tokenTask;

                                // A saved token of "" or the text "null" counts as none, and the
                                // new token is registered. Otherwise a token that differs logs the
                                // user out with no request sent, while an equal one is registered
                                // the same way.
                                if(savedToken.equals("") || savedToken.equals("null")) {
                                    HashMap<String, String> params = new HashMap<>();
                                    // The value is encrypted here because ApiRequestTask encrypts
                                    // only keys.
                                    params.put("firebase_token", AppUtils.encryptAes(token));
                                    tokenTask = new ApiRequestTask(context, activity, ApiUrls.FIREBASE_TOKEN_URL, params,
                                            LoginRouter.this, false);
                                }  else {
                                    if (!savedToken.equals(token)) {
                                        AppUtils.logout(context);
                                        return;
                                    }
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("firebase_token", AppUtils.encryptAes(token));
                                    tokenTask = new ApiRequestTask(context, activity, ApiUrls.FIREBASE_TOKEN_URL, params,
                                            LoginRouter.this, false);
                                }

                                // With showProgress false, no progress dialog is touched; the
                                // reply arrives in navigateAfterLogin.
                                tokenTask.sendRequest();
                            }
                        }
                    }).addOnFailureListener(new FirebaseTokenFailureListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void navigateAfterLogin(String responseBankDetails, boolean isError) {
        if (!isError) {
            // A launch from a notification takes priority over the PIN settings.
            if(fromNotification) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("IsNotification", fromNotification);
                context.startActivity(intent);
            } else if (!pinEnabled) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
                if (!sharedPreferences.contains("login_pin")) {
                    Intent intent = new Intent(context, EnterPIN.class);
                    intent.putExtra("isLogin", true);
                    context.startActivity(intent);
                    return;
                } else {
                    Boolean loginPin = sharedPreferences.getBoolean("login_pin", false);
                    if (loginPin) {
                        Intent intent = new Intent(context, EnterPIN.class);
                        intent.putExtra("isLogin", true);
                        context.startActivity(intent);
                        return;
                    } else {
                        context.startActivity(new Intent(context, HomeActivity.class));
                    }
                }
            } else {
                context.startActivity(new Intent(context, HomeActivity.class));
            }
            activity.finish();
        }
    }
}
