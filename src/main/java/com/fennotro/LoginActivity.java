/*
 * Login screen that needs a location fix before it allows a mobile-and-password login, then sends
 * the encrypted credentials and routes on the reply. On create it wires up the views and asks for
 * fine location permission. Once permission is granted, startLocationUpdates checks the device
 * location settings and stores a single fix in latitude and longitude. onLoginClick validates the
 * inputs, then an IpAddressFetcher calls back onIpAddressReceived, which posts the request through
 * ApiRequestTask. Every reply comes back through navigateAfterLogin, which picks its parser from
 * the shared requestType field, so that field must be set before each sendRequest call.
 */
package com.fennotro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.LoginRouter;
import com.fennotro.data.StatusCodes2;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;

import dialogmodel.DialogButton;
import dialog.ConfirmationDialog;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {

    public EditText mobileInput, passwordInput;
    public TextView forgotPasswordText, registerText;
    public Button loginButton;
    public LinearLayout faqLayout, contactLayout, emailLayout, demoLayout;
    /**
     * Tag of the request in flight, read by navigateAfterLogin to choose how to parse the reply.
     * The starting value 0 matches none of the tags below, so a reply that arrives before any tag
     * is set takes no branch.
     */
    public Integer requestType = 0;
    /**
     * Request tags stored in requestType and matched in navigateAfterLogin; each value selects one
     * reply parser, so the values must stay distinct.
     */
    public final Integer loginRequest = 1;
    public final Integer supportRequest = 2;
    public CheckBox termsCheckBox;
    public final Integer passwordResetRequest = 3;
    public final Integer registerRequest = 4;
    public final Integer linkRequest = 5;
    public final Integer otpRequest = 6;
    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult to
     * recognise the location answer.
     */
    public final Integer locationPermissionRequest = 101;
    public AppCompatButton googleSignInButton;
    /**
     * Last stored location fix. onLoginClick treats both values being exactly 0.0 as having no fix
     * yet, so login stays blocked until the location callback stores real coordinates.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Kept in fields so the callback can unregister itself from the same client after its first
     * result.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Email returned with the registration details, held here until the register reply reaches
     * navigateAfterLogin, which passes it on to completeGoogleLogin.
     */
    public String googleEmail = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobileInput = findViewById(R.id.txtLoginID);
        passwordInput = findViewById(R.id.txtPassword);
        forgotPasswordText = findViewById(R.id.tvForgotPassword);
        registerText = findViewById(R.id.tvRegister);
        loginButton = findViewById(R.id.btnLogin);
        faqLayout = findViewById(R.id.faq_layout);
        contactLayout = findViewById(R.id.contact_layout);
        emailLayout = findViewById(R.id.email_layout);
        demoLayout = findViewById(R.id.demo_layout);
        termsCheckBox = findViewById(R.id.cbTerms);
        LinearLayout registerLayout = findViewById(R.id.registerLayout);
        googleSignInButton = findViewById(R.id.googleSignInButton);
        // The sign-in button starts hidden, and nothing in this class makes it visible again.
        googleSignInButton.setVisibility(View.GONE);

        // Picks the phrase in the checkbox label that becomes a link, so it matches the label text
        // for the current language; any language code other than hi or mr falls back to the
        // English phrase.
        String termsText = "";
        if (AppUtils.getLanguageCode(this).equals("hi"))
            termsText = "नियम और शर्तों";
        else if (AppUtils.getLanguageCode(this).equals("mr"))
            termsText = "अटी व शर्तींशी";
        else
            termsText = "Terms and Conditions";

        // Tapping the linked phrase opens AppConfig.TERMS_URL in WebViewActivity, with the
        // localized terms title passed as an extra.
        AppUtils.setClickableLinks(termsCheckBox, new Pair<>(termsText, view2 -> {
            Intent intent2 = new Intent(LoginActivity.this, WebViewActivity.class);
            intent2.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
            intent2.putExtra("Url", AppConfig.TERMS_URL);
            startActivity(intent2);
        }));

        registerText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Re-checks the mobile field after every edit; while ViewUtils reports it unfilled, for
        // example after the user clears it, the error stays shown and focus is pulled back to the
        // field.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!ViewUtils.isEditTextFilled(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // Uses the ViewUtils from the data package, a different class from the unqualified
        // ViewUtils used elsewhere in this activity.
        com.fennotro.data.ViewUtils.applyClickEffect(forgotPasswordText, registerText, loginButton, faqLayout, contactLayout, emailLayout, demoLayout, googleSignInButton);
        // Location is requested as soon as the screen is created, because onLoginClick refuses to
        // continue until a fix has been stored.
        requestLocationPermission();
    }

    /**
     * Asks for fine location when it is not yet granted, and the answer arrives in
     * onRequestPermissionsResult; when it is already granted, updates start at once. The dialog
     * button in showLocationRequiredDialog also calls this, so it can run many times.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, permissions, locationPermissionRequest);
            } else {
                ActivityCompat.requestPermissions(this, permissions, locationPermissionRequest);
            }
        } else
            startLocationUpdates();
    }

    /**
     * Checks that the device location settings allow a high-accuracy request, then subscribes for
     * updates on the current thread's looper. Each call builds a new client and callback and
     * overwrites the fields, and the callback refers to whichever client is stored at the time it
     * fires.
     */
    public final void startLocationUpdates() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // Unregisters on the first result, so each subscription yields only one fix; a
                // failed unregister is only printed.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(LoginActivity.this, (OnCompleteListener<Void>) task -> {
                        }).addOnSuccessListener(LoginActivity.this, (OnSuccessListener<Void>) unused -> {
                        }).addOnFailureListener(LoginActivity.this, (OnFailureListener) Throwable::printStackTrace);

                // A null fix leaves the earlier coordinates in place. With no earlier fix they
                // stay at 0.0, and login stays blocked.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // The same request object is used for the settings check and for the subscription, so both
        // use the same priority and intervals.
        LocationRequest locationRequest = ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Updates are requested only after the settings check succeeds. The listeners are bound to
        // this activity, so they run on the main thread and are dropped once the activity stops.
        ViewUtils.checkLocationSettings(locationRequest, settingsClient)
                .addOnSuccessListener(this, locationSettingsResponse ->
                        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper()))
                .addOnFailureListener(this, e -> {
                    // Status codes other than the two cases below fall through the switch with no
                    // feedback to the user.
                    switch (((ApiException) e).getStatusCode()) {
                        // The settings cannot be changed from a prompt here, so the user is only
                        // told that GPS is not enabled.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            AppUtils.showToast(this, getResources().getString(R.string.gps_not_enabled));
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Shows the system prompt to change location settings; its outcome
                            // returns to onActivityResult under request code 100.
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(this, 100);
                            } catch (IntentSender.SendIntentException sendEx) {
                                AppUtils.showToast(this, getResources().getString(R.string.unable_to_execute_request));
                            }
                            break;
                    }
                });
    }

    /**
     * Handles the outcome of the location-settings prompt and of the screen that returns
     * registration details, choosing the branch by request code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepting the settings prompt restarts the subscription, and cancelling it shows the
        // dialog that leads back to the permission request; any other result code does nothing.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                startLocationUpdates();
            } else if (resultCode == RESULT_CANCELED) {
                showLocationRequiredDialog();
            }
        } else if (requestCode == 6487 && resultCode == RESULT_OK && data != null) {
            String Name = data.getStringExtra("Name");
            // Stored in the field instead of a local because the register reply is handled later
            // in navigateAfterLogin, which needs this email.
            googleEmail = data.getStringExtra("Email");
            String Mobile = data.getStringExtra("Mobile");
            String CustomerType = data.getStringExtra("CustomerType");
            HashMap<String, String> params = new HashMap<>();
            params.put("first_name", AppUtils.encryptAes(Name));
            params.put("email", AppUtils.encryptAes(googleEmail));
            params.put("mobile", AppUtils.encryptAes(Mobile));
            params.put("customer_type", AppUtils.encryptAes(CustomerType));

            // The address fields are sent only when all seven extras are present; if any one is
            // missing, none of them is sent, and date_of_birth is only looked at inside this case.
            if (data.hasExtra("address") && data.hasExtra("village") && data.hasExtra("pincode") &&
                    data.hasExtra("taluka") && data.hasExtra("district") && data.hasExtra("state") &&
                    data.hasExtra("business_name")) {

                params.put("address", AppUtils.encryptAes(data.getStringExtra("address")));
                params.put("village", AppUtils.encryptAes(data.getStringExtra("village")));
                params.put("pincode", AppUtils.encryptAes(data.getStringExtra("pincode")));
                params.put("taluka", AppUtils.encryptAes(data.getStringExtra("taluka")));
                params.put("district", AppUtils.encryptAes(data.getStringExtra("district")));
                params.put("state", AppUtils.encryptAes(data.getStringExtra("state")));
                params.put("business_name", AppUtils.encryptAes(data.getStringExtra("business_name")));

                if (data.hasExtra("date_of_birth")) {
                    params.put("date_of_birth", AppUtils.encryptAes(data.getStringExtra("date_of_birth")));
                }
            }

            // Set before sending so that navigateAfterLogin parses the reply as a registration
            // result.
            requestType = registerRequest;

            new ApiRequestTask(this, this, ApiUrls.REGISTER_CUSTOMER, params, this, true)
                    .sendRequest();
        } else if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                throw new NullPointerException();
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the normal back behaviour with a confirmation dialog; the No button uses
     * DismissAction, so it only closes the dialog.
     */
    @Override
    public final void onBackPressed() {
        String title = getResources().getString(R.string.exit);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String positiveBtnText = getResources().getString(R.string.yes);
        // Yes closes the dialog, brings the home screen forward, finishes this activity and then
        // ends the whole process with System.exit.
        DialogButton positiveBtn = new DialogButton(positiveBtnText, R.drawable.ic_baseline_exit_to_app_24, c -> {
            c.dismiss();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            System.exit(0);
        });
        String negativeBtnText = getResources().getString(R.string.no);
        DialogButton negativeBtn = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, new DismissAction());
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(LoginActivity.this, title, message, false, positiveBtn, negativeBtn);
        confirmationDialog.show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each marking its own field or
     * showing a toast: location fix, empty mobile, bad mobile, empty password, short password,
     * unchecked terms.
     */
    public void onLoginClick(View view) {
        String mobileNumber = ViewUtils.getEditTextValue(mobileInput);
        String password = ViewUtils.getEditTextValue(passwordInput);
        Boolean canMoveForward = true;

        // Both coordinates equal to exactly 0.0 means no fix has been stored yet, so the location
        // dialog is shown instead of a field error.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            canMoveForward = false;
            showLocationRequiredDialog();
        } else if (mobileNumber.equals("")) {
            canMoveForward = false;
            mobileInput.setError(getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (mobileNumber.length() != 10 || !AppUtils.isValidMobile(mobileNumber)) {
            canMoveForward = false;
            mobileInput.setError(getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        } else if (password.equals("")) {
            canMoveForward = false;
            passwordInput.setError(getString(R.string.enter_password));
            passwordInput.requestFocus();
        } else if (password.length() < 8) {
            canMoveForward = false;
            passwordInput.setError(getResources().getString(R.string.please_enter_valid_password));
            passwordInput.requestFocus();
        } else if (!termsCheckBox.isChecked()) {
            canMoveForward = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
        }

        // The login request is not sent here; fetching the IP is asynchronous and login continues
        // in onIpAddressReceived.
        if (canMoveForward) {
            IpAddressFetcher ipAddressFetcher = new IpAddressFetcher(this, this, this);
            ipAddressFetcher.fetchIpAddress();
        }
    }

    /**
     * Reads the input fields again at this point instead of reusing the values checked in
     * onLoginClick, so edits made while the IP was being fetched are what gets sent. The
     * coordinates are sent as Double.toString text, and every value is encrypted.
     */
    @Override
    public final void onIpAddressReceived(String ipAddress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileInput.getText().toString().trim()));
        params.put("password", AppUtils.encryptAes(passwordInput.getText().toString().trim()));
        params.put("ip", AppUtils.encryptAes(ipAddress));
        params.put("latitude", AppUtils.encryptAes(latitude.toString()));
        params.put("longitude", AppUtils.encryptAes(longitude.toString()));
        params.put("device_name", AppUtils.encryptAes(Build.MODEL));

        // Set before sendRequest so that navigateAfterLogin sends the reply to the login branch.
        requestType = loginRequest;
        new ApiRequestTask(this, this, ApiUrls.LOGIN, params, this, true)
                .sendRequest();
    }

    public void onDemoClick(View view) {

    }

    public void onForgotPasswordClick(View view) {
        Intent intent = new Intent(LoginActivity.this, VerifyMobile.class);
        startActivity(intent);
    }

    public void onRegisterClick(View view) {
        Intent intent = new Intent(LoginActivity.this, CustomerMobileVerification.class);
        startActivity(intent);
    }

    public void onGoogleSignInClick(View view) {
        throw new NullPointerException();
    }

    /**
     * Receives every ApiRequestTask reply and dispatches on requestType. Replies flagged as errors
     * are dropped with no message. Within the login branch, bare status strings are compared first
     * and anything else is parsed as JSON.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(loginRequest) == 0) {
                // Known login failures arrive as bare strings equal to StatusCodes2 values, so
                // they are matched before any JSON parsing is tried.
                if (response.equals(StatusCodes2.CODE_3.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.account_deactive));
                } else if (response.equals(StatusCodes2.CODE_2.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.something_went_wrong));
                } else if (response.equals(StatusCodes2.CODE_4.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_password));
                } else if (response.equals(StatusCodes2.CODE_5.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.mobile_number_not_found));
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only a status equal to StatusCodes2.CODE_1 continues; any other status
                        // passes through with nothing shown.
                        if (obj.getString("status").equals(StatusCodes2.CODE_1.toString())) {

                            // Session values go into static fields on AppUtils: customer_id is
                            // stored in sessionToken and token in sessionKey.
                            AppUtils.sessionToken = obj.getString("customer_id");
                            AppUtils.sessionKey = obj.getString("token");
                            // The extra verification step is enabled only when auth is exactly
                            // "1"; a missing key or any other value skips it.
                            Boolean isAuthEnable = false;

                            if (obj.has("auth")) {
                                if (obj.getString("auth").equals("1")) {
                                    isAuthEnable = true;
                                } else {
                                    isAuthEnable = false;
                                }
                            }

                            // otp_type defaults to "1". The email screen is chosen only when
                            // otp_type is "2" and a non-empty email came back; otherwise
                            // VerifyLoginOTP is used.
                            String otpType = "1";
                            if (obj.has("otp_type")) {
                                otpType = obj.getString("otp_type");
                            }

                            String email = "";
                            if (obj.has("email")) {
                                email = obj.getString("email");
                            }

                            // With the extra step, the typed credentials go to the verify screen
                            // and this activity finishes. Without it, the credentials are saved
                            // and LoginRouter continues the login.
                            if (isAuthEnable) {
                                Intent intent;

                                if (otpType.equals("2") && !email.equals("")) {
                                    intent = new Intent(LoginActivity.this, VerifyLoginEmailOTP.class);
                                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                    intent.putExtra("Password", passwordInput.getText().toString().trim());
                                    intent.putExtra("Email", email);
                                } else {
                                    intent = new Intent(LoginActivity.this, VerifyLoginOTP.class);
                                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                    intent.putExtra("Password", passwordInput.getText().toString().trim());
                                }

                                startActivity(intent);
                                finish();
                            } else {
                                AppUtils.saveLoginCredentials(LoginActivity.this, mobileInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                                new LoginRouter(true, false).registerFirebaseToken(LoginActivity.this, LoginActivity.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(supportRequest) == 0) {
                try {
                    JSONObject obj = new JSONObject(response);

                    String sCS = "" + obj.getString("customer_support");
                    String sSS = obj.getString("sales_support");
                    String wA = obj.getString("whatsapp_support");
                    String email = obj.getString("support_email");
                    String salesemail = obj.getString("sales_email");
                    String address = obj.getString("address");

                    TextView tvCS = findViewById(R.id.tvCustomerCare);
                    TextView tvWA = findViewById(R.id.tvWhatsAppSupport);
                    TextView tvMail = findViewById(R.id.tvEmail);

                    // When several customer-care numbers are comma-separated, only the first is
                    // shown; for example "111, 222" displays "111".
                    if (sCS.contains(",")) {
                        String[] s = sCS.split(",");
                        tvCS.setText(s[0].trim());
                    } else
                        tvCS.setText(sCS);

                    tvWA.setText(wA);
                    tvMail.setText(email);
                    // Taps on this view are handled by WhatsAppClickListener, which receives the
                    // view it was attached to.
                    tvWA.setOnClickListener(new WhatsAppClickListener(this, tvWA));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(passwordResetRequest) == 0) {
                if (response.equals(StatusCodes2.CODE_35.toString())) {

                } else {
                    try {
                        JSONObject obj = new JSONObject(response);

                        if (obj.getString("status").equals("1")) {
                            obj.getString("customer_id");
                            obj.getString("token");
                            obj.getString("password");
                            throw new NullPointerException();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(registerRequest) == 0) {
                try {

                    JSONObject obj = new JSONObject(response);

                    if (obj.getString("status").equals("1")) {

                        String customerId = obj.getString("customer_id");
                        String token = obj.getString("token");
                        String Password = obj.getString("password");

                        completeGoogleLogin(customerId, token, googleEmail, Password);
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.registration_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(linkRequest) == 0) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String url = obj.getString("link");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(otpRequest) == 0) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("1")) {
                        String otp = obj.getString("otp");
                        Intent intent = new Intent(LoginActivity.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                        intent.putExtra("OTP", otp);
                        intent.putExtra("Password", passwordInput.getText().toString().trim());
                        intent.putExtra("isLoginOTP", true);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = obj.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the session values, then saves a google-login flag and the encrypted email and
     * password in the google_login_pref preferences before LoginRouter continues. commit writes
     * synchronously, so the values are saved before the router runs.
     */
    public final void completeGoogleLogin(String customerId, String token, String email, String password) {
        AppUtils.sessionToken = customerId;
        AppUtils.sessionKey = token;

        AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.login_successful));

        SharedPreferences preferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppUtils.encryptAes(email));
        editor.putString("pass", AppUtils.encryptAes(password));
        editor.commit();

        new LoginRouter(true, false).registerFirebaseToken(this, LoginActivity.this);
    }

    /**
     * Cancelable dialog whose only button runs requestLocationPermission again, which either asks
     * for permission or starts updates if permission is already held. show is wrapped because
     * showing a dialog can throw once the activity window is gone.
     */
    public final void showLocationRequiredDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);

        builder.setNeutralButton(R.string.enable_location, (dialogInterface, i) -> requestLocationPermission());
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes an email extra to Support; onHelpClick and onContactClick open the same screen
     * without it.
     */
    public void onEmailClick(View view) {
        Intent intent = new Intent(LoginActivity.this, Support.class);
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    public void onHelpClick(View view) {
        Intent intent = new Intent(LoginActivity.this, Support.class);
        startActivity(intent);
    }

    public void onContactClick(View view) {
        Intent intent = new Intent(LoginActivity.this, Support.class);
        startActivity(intent);
    }

    /**
     * Opens the FAQ screen; like the other footer handlers, it leaves this activity in the back
     * stack.
     */
    public void onFAQClick(View view) {
        Intent intent = new Intent(LoginActivity.this, FAQ.class);
        startActivity(intent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * An empty grantResults array, which the platform returns when the request is interrupted, is
     * treated as a denial and shows the location dialog.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationRequiredDialog();
            }
        }
    }
}
