/*
 * Launch screen that decides where the app goes on start. onCreate checks connectivity, then
 * checkAppStatus reads a remote-config switch that can stop the app behind a non-cancelable
 * dialog. Otherwise a saved Google sign-in is tried first, and a saved mobile-number and password
 * login second, after an IP lookup. Both logins post through ApiRequestTask and come back to
 * navigateAfterLogin, which reads the requestState field, set just before each request, to tell
 * the two replies apart. Success stores sessionToken and sessionKey in AppUtils and hands off to
 * LoginRouter, while failures open the login screen.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.LoginRouter;
import com.fennotro.data.RemoteConfigFetcherWorker;
import com.fennotro.data.StatusCodes2;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {

    /**
     * Taken from the IsNotification launch extra in onCreate and passed on to LoginRouter after a
     * successful login.
     */
    public Boolean notificationFlag = false;
    /**
     * Which request is awaiting a reply. It starts at 0, which matches neither state below, so
     * navigateAfterLogin ignores every response until a request sets it.
     */
    public Integer requestState = 0;
    public final Integer loginRequestState = 1;
    public final Integer googleLoginRequestState = 2;
    public String googleEmail = "";

    public static final int DEFAULT_CODE = 0;

    /**
     * Enqueues RemoteConfigFetcherWorker to run once a network is connected. Because the work is
     * unique and uses KEEP, a call made while that work is still pending or running leaves the
     * existing request in place and drops the new one.
     */
    public static void scheduleConfigFetch(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RemoteConfigFetcherWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork(
                "remote_config_fetch_work",
                ExistingWorkPolicy.KEEP,
                request
        );
    }


    public final void checkAppStatus() {
        try {
            FirebaseApp.initializeApp(this);
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            // A minimum fetch interval of 0 lets each fetch go to the server instead of being
            // served from the cache.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build();


            // Both calls return before their work completes, so the getBoolean below may read
            // values from before they take effect.
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            scheduleConfigFetch(this);
        } catch (Exception e) {
            e.printStackTrace(); // Handle any exceptions during initialization
        }

        // Starts as false, so if reading the flag throws, the app carries on to the login checks.
        Boolean isAppOff = false;
        try {
            isAppOff = FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off");
        }catch (Exception e){
            e.printStackTrace();
        }

        // When the switch is on, the flow stops here. The dialog cannot be dismissed by back or an
        // outside tap, and nothing moves the app on.
        if(isAppOff){
            String sessionToken = AppUtils.sessionToken;

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            final View view = inflater.inflate(R.layout.system_down_view, null);
            builder.setView(view);
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            // Clears the window background so only the inflated layout itself is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            checkGoogleLogin();
        }
    }


    /**
     * Gate for the whole start-up flow. Each retry tap and each return from system settings calls
     * back into this method, so it repeats until a network is found.
     */
    public final void checkInternetAndProceed() {
        if (ViewUtils.isNetworkConnected(this)) {
            checkAppStatus();
        } else {
            String title = getResources().getString(R.string.no_internet);
            String message = getResources().getString(R.string.no_internet_msg);
            String buttonText = getResources().getString(R.string.retry);

            ConfirmDialog.DialogListener onTryAgainClick = dialog -> {
                dialog.dismiss();
                checkInternetAndProceed();
            };
            DialogButton tryAgainButton = new DialogButton(buttonText, R.drawable.ic_baseline_replay_24, onTryAgainClick);

            String settingsText = getResources().getString(R.string.go_to_settings);
            ConfirmDialog.DialogListener onSettingsClick = dialog -> {
                // On Android 10 and later, the connectivity panel opens over the app and the
                // dialog stays up for a retry tap. On older versions, the dialog is dismissed and
                // settings open with request code 101, which onActivityResult turns into a new
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    startActivity(panelIntent);
                } else {
                    dialog.dismiss();
                    Intent intent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    }
                    startActivityForResult(intent, 101);
                }

            };
            DialogButton settingsButton = new DialogButton(settingsText, R.drawable.ic_baseline_settings_24, onSettingsClick);

            ConfirmationDialog dialog = new ConfirmationDialog(this, title, message, false, tryAgainButton, settingsButton);
            dialog.show();
        }
    }

    /**
     * Handles replies from both login requests; when isError is true or requestState matches
     * neither state, nothing happens. For the password login, CODE_2 to CODE_5 each show their own
     * message and open the login screen, and any other reply is parsed as JSON.
     */
    @Override
    public final void navigateAfterLogin(String getResponse, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(loginRequestState) == 0) {
                if (getResponse.equals(StatusCodes2.CODE_3.toString())) {
                    AppUtils.showToast(MainActivity.this, getResources().getString(R.string.account_deactive));
                    goToLogin();
                } else if (getResponse.equals(StatusCodes2.CODE_2.toString())) {
                    AppUtils.showToast(MainActivity.this, getResources().getString(R.string.something_went_wrong));
                    goToLogin();
                } else if (getResponse.equals(StatusCodes2.CODE_4.toString())) {
                    AppUtils.showToast(MainActivity.this, getResources().getString(R.string.please_enter_valid_password));
                    goToLogin();
                } else if (getResponse.equals(StatusCodes2.CODE_5.toString())) {
                    AppUtils.showToast(MainActivity.this, getResources().getString(R.string.please_enter_valid_mobile_number));
                    goToLogin();
                } else {
                    // Only status CODE_1 stores customer_id as sessionToken and token as
                    // sessionKey before routing. Any other status, or a JSONException, opens the
                    // login screen.
                    try {
                        JSONObject jsonObject = new JSONObject(getResponse);
                        String status = jsonObject.getString("status");

                        if (status.equals(StatusCodes2.CODE_1.toString())) {
                            AppUtils.sessionToken = jsonObject.getString("customer_id");
                            AppUtils.sessionKey = jsonObject.getString("token");
                            String firebaseToken = "";
                            if (jsonObject.has("firebase_token")) {
                                firebaseToken = jsonObject.getString("firebase_token");
                            }

                            // LoginRouter takes over navigation from here, with this activity
                            // passed as both context and callback.
                            new LoginRouter(false, notificationFlag, firebaseToken).registerFirebaseToken(MainActivity.this, MainActivity.this);
                        } else {
                            goToLogin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        goToLogin();
                    }
                }
            } else if (requestState.compareTo(googleLoginRequestState) == 0) {
                // On CODE_35 the flow falls back to the saved mobile-number login via
                // checkLoginCredentials. That path may lead to an IP fetch and a second request
                // with requestState switched to loginRequestState.
                if (getResponse.equals(StatusCodes2.CODE_35.toString())) {
                    checkLoginCredentials();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(getResponse);
                        String status = jsonObject.getString("status");

                        // Success is tested against the literal "1". customer_id, token and
                        // password must all be present, since a missing key throws into the catch
                        // below and opens the login screen.
                        if (status.equals("1")) {
                            String customerId = jsonObject.getString("customer_id");
                            String token = jsonObject.getString("token");
                            String password = jsonObject.getString("password");
                            String firebaseToken = "";
                            if (jsonObject.has("firebase_token")) {
                                firebaseToken = jsonObject.getString("firebase_token");
                            }

                            onGoogleLoginSuccess(customerId, token, googleEmail, password, firebaseToken);
                        } else {
                            goToLogin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        goToLogin();
                    }
                }
            }
        }
    }

    /**
     * Tries the Google path only when both keys exist and is_google_login is true; every other
     * case goes to checkLoginCredentials.
     */
    public final void checkGoogleLogin() {
        SharedPreferences pref = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        if (pref.contains("is_google_login") && pref.contains("email")) {
            if (pref.getBoolean("is_google_login", false)) {
                // The email is stored AES-encrypted. It is decrypted into googleEmail so
                // onGoogleLoginSuccess can store it again, then encrypted again for the request
                // body.
                googleEmail = AppUtils.decryptAes(pref.getString("email", ""));

                HashMap<String, String> data = new HashMap<>();
                data.put("email", AppUtils.encryptAes(googleEmail));

                // Must be set before sendRequest so the reply takes the Google branch of
                // navigateAfterLogin.
                requestState = googleLoginRequestState;

                ApiRequestTask apiRequestTask = new ApiRequestTask(this, MainActivity.this, ApiUrls.googleLoginUrl, data, MainActivity.this, true);
                apiRequestTask.sendRequest();
                // Returning here keeps the password-login fallback from also running.
                return;
            }
        }

        checkLoginCredentials();
    }

    /**
     * With both username and password saved, login continues asynchronously in
     * onIpAddressReceived; otherwise a screen is chosen by the first-open flag.
     */
    public final void checkLoginCredentials() {
        SharedPreferences pref = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        if (pref.contains("username") && pref.contains("password")) {
            new IpAddressFetcher(MainActivity.this, this, this).fetchIpAddress();
        } else {
            Intent intent;

            SharedPreferences appOpenPref = getSharedPreferences("app_open_pref", Context.MODE_PRIVATE);
            // A missing is_first_app_open key and a stored true both open StartActivity; only a
            // stored false opens LoginActivity.
            if (appOpenPref.contains("is_first_app_open")) {
                Boolean firstAppOpen = appOpenPref.getBoolean("is_first_app_open", true);
                if (firstAppOpen) {
                    intent = new Intent(MainActivity.this, StartActivity.class);
                } else {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                }
            } else {
                intent = new Intent(MainActivity.this, StartActivity.class);
            }

            startActivity(intent);
            // finish removes this launch screen from the back stack, so back does not return to
            // it.
            finish();
        }
    }

    /**
     * Every failure branch of navigateAfterLogin ends here, replacing this screen with the login
     * screen.
     */
    public final void goToLogin() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the in-memory session first, then saves the Google flag with the email and password
     * encrypted. commit writes synchronously, so the values are on disk before LoginRouter runs.
     */
    public final void onGoogleLoginSuccess(String customerId, String token, String email, String password, String firebaseToken) {
        AppUtils.sessionToken = customerId;
        AppUtils.sessionKey = token;

        SharedPreferences pref = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        pref.edit()
                .putBoolean("is_google_login", true)
                .putString("email", AppUtils.encryptAes(email))
                .putString("pass", AppUtils.encryptAes(password)).commit();

        new LoginRouter(false, notificationFlag, firebaseToken).registerFirebaseToken(MainActivity.this, MainActivity.this);
    }


    /**
     * Request code 1 re-runs the Google check only on RESULT_OK. Code 101 is the settings screen
     * opened from the no-internet dialog, and it always re-checks connectivity.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                checkGoogleLogin();
            }
        } else if (requestCode == 101) {
            checkInternetAndProceed();
        }
    }

    /**
     * Sets up the screen and crash reporting and records whether the launch came from a
     * notification, then starts the flow. notificationFlag is read before checkInternetAndProceed,
     * so it is in place for the login paths that pass it on.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Version v1.3");

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        AppUtils.subscribeToTopic2("all");

        Intent intent = getIntent();
        if (intent.hasExtra("IsNotification")) {
            notificationFlag = intent.getBooleanExtra("IsNotification", false);
        }

        TextView tvTermsOfuse = findViewById(R.id.textView);
        tvTermsOfuse.setVisibility(View.GONE);

        checkInternetAndProceed();
    }


    /**
     * Called by IpAddressFetcher with the device's address. The credentials saved in login_pref
     * are decrypted, and each field, including the empty latitude and longitude, is encrypted
     * again for the login request.
     */
    @Override
    public final void onIpAddressReceived(String ipAddress) {
        SharedPreferences pref = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        String username = pref.getString("username", "");
        String password = pref.getString("password", "");

        username = AppUtils.decryptAes(username);
        password = AppUtils.decryptAes(password);

        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(username));
        data.put("password", AppUtils.encryptAes(password));
        data.put("ip", AppUtils.encryptAes(ipAddress));
        data.put("latitude", AppUtils.encryptAes(""));
        data.put("longitude", AppUtils.encryptAes(""));
        data.put("device_name", AppUtils.encryptAes(Build.MODEL));

        // Set before sending so navigateAfterLogin takes the password-login branch.
        requestState = loginRequestState;

        ApiRequestTask apiRequestTask = new ApiRequestTask(this, MainActivity.this, ApiUrls.loginUrl, data, MainActivity.this, false);
        apiRequestTask.sendRequest();
    }

}
