/*
 * Runs the eKYC screen. It loads the user's profile, pre-fills Aadhaar, PAN, email and mobile, and
 * sends them with the device position and public IP to a verify endpoint. That endpoint replies
 * with an OTP reference and hash, which are kept in fields and sent back with the six-digit OTP to
 * a second endpoint, so verify must succeed before the OTP step. Both server replies arrive in
 * navigateAfterLogin, and requestType, set just before each send, tells them apart. Meanwhile the
 * permission and settings flow obtains one high-accuracy fix into latitude and longitude.
 */
package com.fennotro.profile;

import androidx.core.content.ContextCompat;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mukesh.OtpView;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.VolleySingleton;
import app.network.ApiResponseHandler;
import app.listeners.NoOpCompleteListener;
import app.listeners.StackTraceFailureListener;
import app.listeners.VoidSuccessListener;

import in.srplus.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements both callback interfaces so it can pass itself to ApiResponseHandler and
 * ApiRequestTask as the receiver of their results.
 */
public class EKYC extends AppCompatActivity implements BooleanCallback2, LoginResultCallback {
    public static final int NO_REQUEST_CODE = 0;

    public TextInputEditText adharField;
    public TextInputEditText panField;
    public TextInputEditText emailField;
    public TextInputEditText mobileField;
    public Button verifyButton;
    public LinearLayout otpLayout;
    public OtpView otpView;
    public Button verifyOtpButton;
    public TextView verifiedText;

    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Both stay 0.0 until the first fix arrives, so a verify sent earlier reports "0.0000" for
     * each coordinate.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Holds REQUEST_VERIFY or REQUEST_VERIFY_OTP for the request sent last. navigateAfterLogin
     * reads it to pick the reply parser, and while it is still 0 every reply is ignored.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_VERIFY = 1;
    public final Integer REQUEST_VERIFY_OTP = 2;

    /**
     * Filled from the data object of a successful verify reply and sent back, encrypted, with the
     * OTP. Both this and otpHash are empty strings until then.
     */
    public String otpReferenceId = "";
    public String otpHash = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc);

        getSupportActionBar().setTitle(R.string.ekyc);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adharField = findViewById(R.id.txtAadharNumber);
        panField = findViewById(R.id.txtPANNumber);
        emailField = findViewById(R.id.txtEmailID);
        mobileField = findViewById(R.id.txtMobileNumber);

        verifyButton = findViewById(R.id.btnVerify);

        otpLayout = findViewById(R.id.otp_layout);
        otpView = findViewById(R.id.otp_view);
        verifyOtpButton = findViewById(R.id.btnVerifyOTP);
        verifiedText = findViewById(R.id.tveKYCVerified);

        // Both stay hidden until a reply decides. The OTP block appears only after a successful
        // verify, and the verified label only when the loaded profile's eKYC status matches
        // StatusCodes3.STATUS_TWO.
        otpLayout.setVisibility(View.GONE);
        verifiedText.setVisibility(View.GONE);

        com.fennotro.data.ViewUtils.applyClickEffect(verifyButton, verifyOtpButton);

        // Passes this activity in all three context and callback positions, so the results come
        // back to its own callback methods.
        ApiResponseHandler verifyUser = new ApiResponseHandler(EKYC.this, EKYC.this, EKYC.this, true, 11);
        verifyUser.request();

        // Location is started at creation, in parallel with the profile request, so a fix can be
        // ready before Verify is pressed.
        checkLocationPermission();
    }

    @Override
    public void onBoolean(Boolean flag) {
        // A false flag leaves the form empty and the screen open with no message.
        if (flag) {
            // Any blank profile value blocks eKYC. The dialog offers to open ProfileNew or to
            // cancel, and both choices finish this activity.
            if (AppUtils.currentUser.getAdhar_no().equals("") ||
                    AppUtils.currentUser.getPan_no().equals("") ||
                    AppUtils.currentUser.getEmail().equals("") ||
                    AppUtils.currentUser.getMobile().equals("")) {
                String dialogTitle = getResources().getString(R.string.update_profile);
                String action1Title = getResources().getString(R.string.update_profile);
                ConfirmDialog.DialogListener listener1 = new ConfirmDialog.DialogListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        Intent newActivity = new Intent(EKYC.this, ProfileNew.class);
                        startActivity(newActivity);
                        finish();
                    }
                };
                DialogButton action1 = new DialogButton(action1Title, R.drawable.ic_baseline_check_30, listener1);

                String action2Title = getResources().getString(R.string.cancel);
                ConfirmDialog.DialogListener listener2 = new ConfirmDialog.DialogListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                };
                DialogButton action2 = new DialogButton(action2Title, R.drawable.ic_baseline_close_24, listener2);

                ConfirmationDialog confirmationDialog = new ConfirmationDialog(EKYC.this, dialogTitle, "Please update for profile first before proceeding with eKYC verification.", false, action1, action2);
                confirmationDialog.show();
            } else {
                adharField.setText(AppUtils.currentUser.getAdhar_no());
                panField.setText(AppUtils.currentUser.getPan_no());
                emailField.setText(AppUtils.currentUser.getEmail());
                mobileField.setText(AppUtils.currentUser.getMobile());
                // A profile already at this status hides Verify and shows the verified label
                // instead, so no new verification can be started.
                if (AppUtils.currentUser.getEkyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                    verifyButton.setVisibility(View.GONE);
                    verifiedText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void checkLocationPermission() {
        // Request code 12 ties the prompt to onRequestPermissionsResult, which starts updates on
        // grant and shows showLocationDialog otherwise.
        if (ContextCompat.checkSelfPermission(EKYC.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(EKYC.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                ActivityCompat.requestPermissions(EKYC.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            startLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any fix still pending so the callback no longer writes into a destroyed activity.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Gets a single fix. Settings are checked first, and only on success are updates requested;
     * each call removes the previous callback's updates and replaces the client and callback
     * fields.
     */
    public void startLocationUpdates() {
        // A repeat call, for example after a permission grant followed by a settings resolution,
        // would otherwise leave the old callback registered alongside the new one.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location lastLocation = locationResult.getLastLocation();
                // Removing updates from inside the first result is what makes this a single fix.
                // The three listeners only observe that removal task.
                locationClient
                        .removeLocationUpdates(locationCallback)
                        .addOnCompleteListener(EKYC.this, new NoOpCompleteListener())
                        .addOnSuccessListener(EKYC.this, new VoidSuccessListener())
                        .addOnFailureListener(EKYC.this, new StackTraceFailureListener());
                // A result without a location keeps the previous coordinates and only shows a
                // warning.
                if (lastLocation != null) {
                    longitude = lastLocation.getLongitude();
                    latitude = lastLocation.getLatitude();
                } else {
                    AppUtils.showToast(EKYC.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Task listeners bound to an activity run on the main thread and are dropped when it
        // stops. Looper.myLooper() inside onSuccess is therefore the main looper, and the location
        // callback runs there too.
        ViewUtils.checkLocationSettings(locationRequest, client).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                String message;
                int statusCode = ((ApiException) e).getStatusCode();
                // Status codes other than the two handled cases pass through with no message and
                // no location updates.
                switch (statusCode) {
                    case 8502: //SETTINGS_CHANGE_UNAVAILABLE
                        message = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(EKYC.this, message);
                        break;
                    case 6: //RESOLUTION_REQUIRED
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // Request code 1 routes the outcome of the system settings dialog to
                            // onActivityResult. That method restarts updates on OK and shows
                            // showLocationDialog on cancel.
                            rae.startResolutionForResult(EKYC.this, 1);
                        } catch (IntentSender.SendIntentException sie) {
                            message = getResources().getString(R.string.unable_to_execute_request);
                            AppUtils.showToast(EKYC.this, message);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The public IP is fetched first, and every verify parameter is built inside its reply. A
     * failed IP lookup therefore sends nothing and only shows a toast and logs to Crashlytics.
     */
    public void onVerifyClick(View v) {
        RequestQueue ipQueue = VolleySingleton.getInstance(EKYC.this.getApplicationContext()).getRequestQueue();
        StringRequest ipRequest = new StringRequest(Request.Method.GET, ApiUrls.CHECK_IP_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DecimalFormat decimalFormat = new DecimalFormat();
                        // US symbols force '.' as the decimal separator whatever the device
                        // locale. With exactly four fraction digits, 12.97159 becomes "12.9716"
                        // and 0.0 becomes "0.0000".
                        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                        decimalFormat.setMinimumFractionDigits(4);
                        decimalFormat.setMaximumFractionDigits(4);
                        HashMap<String, String> params = new HashMap<String, String>();
                        // These four entries come from the form fields at click time, not from
                        // AppUtils.currentUser.
                        ViewUtils.putTrimmedTextEntry(mobileField, params, "mobile");
                        ViewUtils.putTrimmedTextEntry(panField, params, "pan");
                        ViewUtils.putTrimmedTextEntry(emailField, params, "email");
                        ViewUtils.putTrimmedTextEntry(adharField, params, "aadhaar");
                        // Coordinates and IP are each formatted as strings and passed through
                        // AppUtils.encryptAes before being put in the map.
                        params.put("latitude", AppUtils.encryptAes(decimalFormat.format(latitude)));
                        params.put("longitude", AppUtils.encryptAes(decimalFormat.format(longitude)));
                        params.put("ip", AppUtils.encryptAes(response.trim()));

                        // Must be set before sendRequest so that navigateAfterLogin parses the
                        // reply as a verify result.
                        requestType = REQUEST_VERIFY;
                        new ApiRequestTask(EKYC.this, EKYC.this, ApiUrls.EKYC_VERIFY, params, EKYC.this, true).sendRequest();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showToast(EKYC.this, "Error fetching IP Address.");
                        FirebaseCrashlytics.getInstance().log(ApiUrls.CHECK_IP_URL);
                        FirebaseCrashlytics.getInstance().log("IP Address Error");
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
        // A 60-second timeout, zero retries and a backoff multiplier of 1 mean a single attempt
        // only.
        ipRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        ipQueue.add(ipRequest);
    }

    public void onVerifyOTPClick(View v) {
        // Only an OTP whose length getOtpLength reports as 6 is sent. Any other length just shows
        // a toast.
        if (ViewUtils.getOtpLength(otpView) == 6) {
            RequestQueue ipQueue = VolleySingleton.getInstance(EKYC.this.getApplicationContext()).getRequestQueue();
            StringRequest ipRequest = new StringRequest(Request.Method.GET, ApiUrls.CHECK_IP_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // These carry the reference and hash saved from the verify reply. If
                            // verify never succeeded, both are still empty strings when encrypted.
                            params.put("otpReferenceID", AppUtils.encryptAes(otpReferenceId));
                            params.put("hash", AppUtils.encryptAes(otpHash));
                            params.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
                            params.put("ip", AppUtils.encryptAes(response.trim()));

                            // Set before sending so that the reply is parsed by the OTP branch of
                            // navigateAfterLogin.
                            requestType = REQUEST_VERIFY_OTP;
                            new ApiRequestTask(EKYC.this, EKYC.this, ApiUrls.EKYC_VERIFY_OTP, params, EKYC.this, true).sendRequest();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtils.showToast(EKYC.this, "Error fetching IP Address.");
                            FirebaseCrashlytics.getInstance().log(ApiUrls.CHECK_IP_URL);
                            FirebaseCrashlytics.getInstance().log("IP Address Error");
                            FirebaseCrashlytics.getInstance().recordException(error);
                        }
                    });
            ipRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            ipQueue.add(ipRequest);
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Replies are handled only when isError is false. Status "1" means success; any other status
        // just shows the server message.
        if (!isError) {
            // A reply arriving while requestType is still 0 matches neither branch and is dropped.
            if (requestType.compareTo(REQUEST_VERIFY) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        AppUtils.showToast(EKYC.this, message);

                        // Missing data keys throw here, after the toast, leaving the old
                        // reference, hash and layout unchanged.
                        JSONObject data = jsonObject.getJSONObject("data");
                        otpReferenceId = data.getString("otpReferenceID");
                        otpHash = data.getString("hash");

                        // Verify is hidden once an OTP is issued, and the OTP block takes its
                        // place.
                        verifyButton.setVisibility(View.GONE);
                        otpLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showToast(EKYC.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_VERIFY_OTP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        AppUtils.showToast(EKYC.this, message);
                        // A successful OTP check closes the screen. A failed one keeps it open so
                        // the OTP can be entered again.
                        finish();
                    } else {
                        AppUtils.showToast(EKYC.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Non-cancelable, with a single button that re-runs checkLocationPermission. The user can
     * leave it only by going through the permission flow again.
     */
    public void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });
        Dialog dialog = builder.create();
        // A failure while showing is caught and only printed, leaving the activity without the
        // dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the request code of the location settings resolution
        if (requestCode == 1) {
            // Any other result code for this request is ignored.
            if (resultCode == Activity.RESULT_OK) {
                startLocationUpdates();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showLocationDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 12:
                // An empty grantResults, which Android delivers when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    showLocationDialog();
                }
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this activity by default, so Up behaves like Back instead of
        // rebuilding the parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
