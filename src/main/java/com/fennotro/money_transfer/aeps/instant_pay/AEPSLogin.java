/*
 * Collects an Aadhaar number, a location fix and a fingerprint capture from an RD service app,
 * then posts them to a login or registration endpoint. On create it fills in the number, asks for
 * fine location permission and requests instruction text. Once permission is granted,
 * startLocationUpdates stores a single fix in latitude and longitude. A login or register click
 * validates the input and starts the chosen device app's INFO activity with request code 0. That
 * result starts the CAPTURE activity, whose result is posted at once or, on the Teldevik path,
 * after an IP lookup. currentRequest records which request is in flight, so navigateAfterLogin can
 * tell a capture reply from an instruction reply.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import forms.FormUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import aeps.PidData;
import app.aeps.listeners.TaskCompleteNoOpListener;
import rdservice.FingerprintDeviceConfig;

import in.srplus.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class AEPSLogin extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {

    /**
     * Set just before each ApiRequestTask is sent, to either CAPTURE_REQUEST or
     * INSTRUCTION_REQUEST. navigateAfterLogin reads it to choose how to parse a reply, so a later
     * request overwrites the tag of any earlier one that is still pending.
     */
    public Integer currentRequest = 0;
    public Button loginButton, registerButton;
    /**
     * CAPTURE_REQUEST serves as both the activity request code of the capture intent and a
     * currentRequest tag. The INFO step uses 0 and the location settings resolution uses 100, so
     * this value must stay different from both.
     */
    public final Integer CAPTURE_REQUEST = 1;
    public final Integer INSTRUCTION_REQUEST = 2;
    public TextInputEditText aadhaarInput;
    public TextView instructionsView;
    public ChipGroup deviceChipGroup;
    /**
     * validateInputs treats both coordinates being exactly 0.0 as "no fix yet", so a fix of
     * exactly 0,0 is handled the same as no fix.
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * isTeldevikLogin comes from the launch intent and selects the capture-result path. isRegister
     * is set by whichever button was clicked and picks the Teldevik endpoint.
     */
    public Boolean isTeldevikLogin = false, isRegister = false;
    public DeviceInfo deviceInfo;
    /**
     * Holds the raw PID_DATA XML between the capture result and onIpAddressReceived.
     */
    public String pidData;
    public final Integer PERMISSION_REQUEST_CODE = 101;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Checks, in order, the location, an empty Aadhaar field, a length of exactly 12 and a
     * selected device chip. It returns false at the first failure after showing a dialog or toast,
     * so one click gives only one message. For example, a 10-digit number with location set gives
     * the valid-number toast.
     */
    public final Boolean validateInputs(){
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0){
            showLocationDialog();
            return false;
        }

        if (com.fennotro.ViewUtils.isTextInputEqualTo(aadhaarInput, "")){
            AppUtils.showToast(AEPSLogin.this, getResources().getString(R.string.please_enter_aadhar_number));
            return false;
        }

        // Only the length is checked here, not which characters the 12 are.
        if (com.fennotro.ViewUtils.getTextInputLength(aadhaarInput) != 12){
            AppUtils.showToast(AEPSLogin.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            return false;
        }

        // ChipGroup reports -1 when no chip is checked.
        if (deviceChipGroup.getCheckedChipId() == -1){
            AppUtils.showToast(AEPSLogin.this, getResources().getString(R.string.please_select_device));
            return false;
        }

        return true;
    }

    /**
     * Both request branches make the same call, and its outcome arrives in
     * onRequestPermissionsResult. If the permission is already held, the method goes straight to
     * startLocationUpdates.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(AEPSLogin.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // If permission is not granted, ask again
                ActivityCompat.requestPermissions(
                        AEPSLogin.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_CODE
                );
            } else {
                // Request permission for the first time
                ActivityCompat.requestPermissions(
                        AEPSLogin.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_CODE
                );
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Builds a high-accuracy request from 10000 and 5000, checks the device location settings, and
     * only on success registers the callback on the current thread's looper. Calling the method
     * again replaces both locationClient and locationCallback.
     */
    public final void startLocationUpdates(){
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Location location = locationResult.getLastLocation();
                // Removing updates inside the first callback makes this a one-shot fetch, so only
                // one fix is stored. The no-op listener ignores the outcome of the removal.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(AEPSLogin.this, new TaskCompleteNoOpListener());

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSLogin.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);

        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient)
                .addOnSuccessListener(this, (LocationSettingsResponse locationSettingsResponse) -> {
                    locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                })
                .addOnFailureListener(this, (@NonNull Exception e) -> {
                    // The failure is cast to ApiException to read its status. RESOLUTION_REQUIRED
                    // shows the system dialog, whose result returns to onActivityResult with
                    // request code 100. Any status other than the two handled here does nothing.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(AEPSLogin.this, 100);
                            } catch (IntentSender.SendIntentException ex) {
                                AppUtils.showToast(AEPSLogin.this, getResources().getString(R.string.unable_to_execute_request));
                            }
                            break;
                        // Settings can't be changed from here, so only a toast is shown and no fix
                        // is requested.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            AppUtils.showToast(AEPSLogin.this, getResources().getString(R.string.gps_not_enabled));
                            break;
                    }
                });
    }

    /**
     * Handles three request codes: 0 is the INFO result and starts capture, CAPTURE_REQUEST posts
     * the fingerprint, and 100 is the location settings resolution. The first two run inside a try
     * that only prints exceptions, such as one from a null data intent, so a failing step stops
     * without a message. The branch for 100 sits outside that try.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Device info returned by the RD service
            if (requestCode == 0) {
                // getDeviceInfo parses the INFO reply. A null result means no usable device, and
                // the flow stops here without a message.
                deviceInfo = FingerprintDeviceConfig.getDeviceInfo(this, data);
                if (deviceInfo != null) {
                    // Sets static capture settings on FingerprintDeviceConfig: one finger, no iris
                    // or face, a 15000 ms timeout and environment P, and buildPidOptions then uses
                    // them.
                    FingerprintDeviceConfig.fingerCount = "1";
                    FingerprintDeviceConfig.irisCount = "0";
                    FingerprintDeviceConfig.faceCount = "0";
                    FingerprintDeviceConfig.fingerType = "1";
                    FingerprintDeviceConfig.timeout = "15000";
                    FingerprintDeviceConfig.otp = "";

                    FingerprintDeviceConfig.environment = "P";
                    FingerprintDeviceConfig.buildPidOptions();

                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    // The extra sent is this literal options string, so the static fields set
                    // above don't feed into this intent.
                    intent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>");
                    // The package is taken from the chip checked when the INFO result arrives, so
                    // changing the chip between the INFO and capture steps sends the capture to
                    // the newly chosen app.
                    intent.setPackage(getDevicePackage(deviceChipGroup.getCheckedChipId()));
                    startActivityForResult(intent, CAPTURE_REQUEST);
                }
            } else if (requestCode == CAPTURE_REQUEST) {
                // The Teldevik path sends the raw PID_DATA XML. It first fetches the IP address,
                // and the request is posted from onIpAddressReceived. The other path parses the
                // capture and posts it at once.
                if (isTeldevikLogin) {
                    // If capture returns no data intent, this call throws, and the catch below
                    // prints the exception.
                    pidData = data.getStringExtra("PID_DATA");
                    // The address is delivered through IpAddressCallback to onIpAddressReceived,
                    // which sends the request.
                    IpAddressFetcher fetcher = new IpAddressFetcher(AEPSLogin.this, this, this);
                    fetcher.fetchIpAddress();
                } else {
                    // Parses the capture using the deviceInfo saved from the INFO step. A null
                    // result stops the flow with no message.
                    PidData deviceCaptureResponse = FingerprintDeviceConfig.getPidData(this, data, deviceInfo);
                    if (deviceCaptureResponse != null) {
                        // Plays the default notification sound as feedback that capture succeeded,
                        // before the request goes out.
                        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
                        r.play();

                        // Locale.US forces '.' as the decimal separator, and coordinates are
                        // always sent with four decimals, e.g. 12.971598 becomes "12.9716".
                        DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                        df.setMinimumFractionDigits(4);
                        df.setMaximumFractionDigits(4);

                        HashMap<String, String> postData = new HashMap<>();
                        // Each field passes through AppUtils.encryptAes before it is posted, and
                        // the Aadhaar text is trimmed first.
                        postData.put("aadhaar_uid", AppUtils.encryptAes(aadhaarInput.getText().toString().trim()));
                        postData.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                        postData.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                        postData.put("pidDataType", AppUtils.encryptAes(deviceCaptureResponse.pidDataType));
                        postData.put("pidData", AppUtils.encryptAes(deviceCaptureResponse.pidData));
                        postData.put("ci", AppUtils.encryptAes(deviceCaptureResponse.ci));
                        postData.put("dc", AppUtils.encryptAes(deviceCaptureResponse.dc));
                        postData.put("dpId", AppUtils.encryptAes(deviceCaptureResponse.dpId));
                        postData.put("errCode", AppUtils.encryptAes(deviceCaptureResponse.errCode));
                        postData.put("errInfo", AppUtils.encryptAes(deviceCaptureResponse.errInfo));
                        postData.put("fCount", AppUtils.encryptAes(deviceCaptureResponse.fCount));
                        postData.put("hmac", AppUtils.encryptAes(deviceCaptureResponse.hmac));
                        postData.put("iCount", AppUtils.encryptAes(deviceCaptureResponse.iCount));
                        postData.put("mc", AppUtils.encryptAes(deviceCaptureResponse.mc));
                        postData.put("mi", AppUtils.encryptAes(deviceCaptureResponse.mi));
                        postData.put("nmPoints", AppUtils.encryptAes(deviceCaptureResponse.nmPoints));
                        postData.put("pCount", AppUtils.encryptAes(deviceCaptureResponse.pCount));
                        postData.put("pType", AppUtils.encryptAes(deviceCaptureResponse.pType));
                        postData.put("qScore", AppUtils.encryptAes(deviceCaptureResponse.qScore));
                        postData.put("rdsId", AppUtils.encryptAes(deviceCaptureResponse.rdsId));
                        postData.put("rdsVer", AppUtils.encryptAes(deviceCaptureResponse.rdsVer));
                        postData.put("sessionKey", AppUtils.encryptAes(deviceCaptureResponse.sessionKey));
                        postData.put("srno", AppUtils.encryptAes(deviceCaptureResponse.srno));
                        // user_agent carries the device model name, not a browser string.
                        postData.put("user_agent", AppUtils.encryptAes(Build.MODEL));
                        postData.put("fType", AppUtils.encryptAes(deviceCaptureResponse.fType));
                        postData.put("sysid", AppUtils.encryptAes(deviceCaptureResponse.sysid));
                        postData.put("ts", AppUtils.encryptAes(deviceCaptureResponse.ts));

                        // The tag is set before sending so that navigateAfterLogin parses the
                        // reply as a login result.
                        currentRequest = CAPTURE_REQUEST;
                        // This activity is passed as the LoginResultCallback, so the reply reaches
                        // navigateAfterLogin.
                        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.AEPS_LOGIN, postData, this, true);
                        task.sendRequest();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Result of the location settings resolution
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                startLocationUpdates();
            } else if (resultCode == RESULT_CANCELED) {
                showLocationDialog();
            }
        }
    }

    @Override
    public final void onIpAddressReceived(String ipAddress) {
        if (pidData != null){
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
            r.play();

            HashMap<String, String> postData = new HashMap<>();
            // FormUtils.putText adds the Aadhaar value under aadhaar_number, while the other path
            // uses aadhaar_uid.
            FormUtils.putText(aadhaarInput, postData, "aadhaar_number");
            postData.put("latitude", AppUtils.encryptAes(latitude.toString()));
            postData.put("longitude", AppUtils.encryptAes(longitude.toString()));
            postData.put("ipaddress", AppUtils.encryptAes(ipAddress));
            postData.put("piddata", AppUtils.encryptAes(pidData));
            postData.put("mobilenumber", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));

            currentRequest = CAPTURE_REQUEST;
            // isRegister, from the last button clicked, picks the register or login URL. The
            // non-Teldevik path always posts to AEPS_LOGIN.
            String url = isRegister ? ApiUrls.TELDEVIK_AEPS_REGISTER : ApiUrls.TELDEVIK_AEPS_LOGIN;
            ApiRequestTask task = new ApiRequestTask(this, this, url, postData, this, true);
            task.sendRequest();
        }
    }

    /**
     * Maps a chip id to a device app package. An unknown id or -1 returns an empty string, which
     * callers still pass to the install check and openPlayStore.
     */
    public final String getDevicePackage(int checkedId){
        if (checkedId == R.id.chipMantra) return "com.mantra.rdservice";
        else if (checkedId == R.id.chipMorpho) return "com.scl.rdservice";
        else if (checkedId == R.id.chipStartek) return "com.acpl.registersdk";
        else if (checkedId == R.id.chipTatvik) return "com.tatvik.bio.tmf20";
        else if (checkedId == R.id.chipEvolute) return "com.evolute.rdservice";
        else if (checkedId == R.id.chipSecuGen) return "com.secugen.rdservice";
        else if (checkedId == R.id.chipAratek) return "co.aratek.asix_gms.rdservice";
        else if (checkedId == R.id.chipPrecision) return "com.precision.pb510.rdservice";
        else if (checkedId == R.id.chipNext) return "com.nextbiometrics.onetouchrdservice";

        return "";
    }

    /**
     * Opens the store listing for packageName through an ACTION_VIEW intent. It is used when the
     * chosen device app is not installed.
     */
    public final void openPlayStore(String packageName){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(browserIntent);
    }

    /**
     * Shown when there is no fix, when permission is denied and when the settings resolution is
     * cancelled. Its button calls requestLocationPermission again, which makes a retry loop that
     * ends once a fix is stored.
     */
    public final void showLocationDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The dialog can be dismissed without asking again, or location can be retried.
        dialog.setCancelable(true);
        dialog.setTitle(R.string.please_enable_location);
        dialog.setMessage(R.string.location_is_required_for_this_transaction);
        dialog.setNeutralButton(R.string.enable_location, (dialog1, which) -> requestLocationPermission());
        AlertDialog d = dialog.create();
        // show() can throw once the activity's window is no longer valid, for example while it is
        // finishing. The exception is printed and ignored.
        try {
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepslogin);

        getSupportActionBar().setTitle(R.string.aeps_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        aadhaarInput = findViewById(R.id.txtAadhaarNumber);
        loginButton = findViewById(R.id.btnLogin);
        deviceChipGroup = findViewById(R.id.chip_group);
        instructionsView = findViewById(R.id.tvInstructions);
        registerButton = findViewById(R.id.btnRegister);
        // Register starts hidden and is shown only when the launch extras say the user is not
        // registered.
        registerButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present for either to take effect. Otherwise this is a non-Teldevik
        // login with the login button shown.
        if (intent.hasExtra("isTeldevikLogin") && intent.hasExtra("aeps_registration")) {
            // For example, isTeldevikLogin true with aeps_registration false relabels login as
            // authenticate, then hides it and shows register instead.
            isTeldevikLogin = intent.getBooleanExtra("isTeldevikLogin", false);
            Boolean isRegistered = intent.getBooleanExtra("aeps_registration", false);
            if (isTeldevikLogin) loginButton.setText(R.string.authenticate);
            if (!isRegistered) {
                loginButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.VISIBLE);
            }
        }

        // Fills in the current user's stored Aadhaar number, which the user can still edit.
        aadhaarInput.setText(AppUtils.currentUser.getAdhar_no());
        // Asking for location at start makes a fix likely to be ready by the time a button is
        // clicked.
        requestLocationPermission();

        // Selecting a chip whose app is missing opens its store page. Selecting a chip starts no
        // capture.
        deviceChipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            String devicePackage = getDevicePackage(checkedId);
            if (!AppUtils.isPackageInstalled(AEPSLogin.this, devicePackage)) openPlayStore(devicePackage);
        });

        // Tagging the request lets its reply fill instructionsView instead of being read as a
        // login result.
        currentRequest = INSTRUCTION_REQUEST;
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.AEPS_INSTRUCTIONS, new HashMap<>(), this, true);
        task.sendRequest();

        ViewUtils.applyClickEffect(loginButton);
    }

    /**
     * Clears isRegister, then validates and starts the INFO activity with request code 0, whose
     * result onActivityResult turns into a capture. A missing app sends the user to the store
     * instead.
     */
    public void onLoginClick(View view) {
        isRegister = false;
        if (validateInputs()){
            String devicePackage = getDevicePackage(deviceChipGroup.getCheckedChipId());
            if (AppUtils.isPackageInstalled(AEPSLogin.this, devicePackage)){
                try {
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(devicePackage);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.showToast(AEPSLogin.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openPlayStore(devicePackage);
            }
        }
    }

    /**
     * Follows the same steps as onLoginClick but sets isRegister to true, which only matters on
     * the Teldevik path in onIpAddressReceived.
     */
    public void onRegisterClick(View view) {
        isRegister = true;
        if (validateInputs()){
            String devicePackage = getDevicePackage(deviceChipGroup.getCheckedChipId());
            if (AppUtils.isPackageInstalled(AEPSLogin.this, devicePackage)){
                try {
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(devicePackage);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.showToast(AEPSLogin.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openPlayStore(devicePackage);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty result shows the location dialog again, and its button asks for
        // permission again.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only one permission is requested, so grantResults[0] is its result. The array is
            // empty when the request is interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(CAPTURE_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")){
                        AppUtils.showToast(AEPSLogin.this, message);
                        finish();
                    } else {
                        AppUtils.showToast(AEPSLogin.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(INSTRUCTION_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String instruction = jsonObject.getString("instruction");

                    // The instruction text is HTML and is rendered through AppUtils.fromHtmlText.
                    instructionsView.setText(AppUtils.fromHtmlText(instruction));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
