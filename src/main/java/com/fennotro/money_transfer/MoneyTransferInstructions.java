/*
 * Lets the user pick DMT, AEPS or Micro ATM and request its activation. Only radios whose service
 * is enabled in HomeActivity.serviceStatuses are shown, and a status extra from
 * MoneyTransferRequest narrows the screen to a single service. Proceeding requires a KYC status
 * equal to StatusCodes3.STATUS_TWO; any other status sends the user to ProfileNew with the chosen
 * request type. submitRequest maps the checked radio to requestType, and onStatus later forwards
 * that field to MoneyTransferRequest. showLocationDialog, onRequestPermissionsResult and
 * requestLocation together fill latitude and longitude, which startTeldevikOnboarding passes to
 * the onboarding screen; a successful onboarding result calls submitRequest again.
 */
package com.fennotro.money_transfer;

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
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Defaults;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.ViewUtils;
import com.fennotro.profile.ProfileNew;

import app.aeps.listeners.TaskCompleteNoOpListener;

import request.ApiRequest;

import in.srplus.R;

import onboarding.PartnerView;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;

import dialogmodel.DialogButton;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Activation screen for DMT, AEPS and Micro ATM. It loads the activation charges
 * (navigateAfterLogin), submits the chosen service (onStatus), and can start partner onboarding
 * (startTeldevikOnboarding), which submits again when onboarding succeeds.
 */
public class MoneyTransferInstructions extends AppCompatActivity implements LoginResultCallback, StatusCallback, PartnerView {

    public TextView dmtInstructionsText;
    public TextView termsText;
    public Button proceedButton;
    public Button backButton;
    public RadioButton dmtRadio;
    public RadioButton aepsRadio;
    public RadioButton matmRadio;
    /**
     * Request code sent to the server and forwarded to MoneyTransferRequest or ProfileNew:
     * ResultCodes.CODE_ONE for DMT, CODE_TWO for AEPS, CODE_SIX for Micro ATM. It stays 0 until a
     * checked radio is mapped.
     */
    public Integer requestType = 0;

    /**
     * Created in requestLocation; its callback removes its own updates after the first result.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    public static final int initialCode = 0;
    /**
     * Request code for the fine location permission, matched again in onRequestPermissionsResult.
     */
    public final Integer permissionRequestCode = 101;
    /**
     * Both stay 0.0 until a location fix arrives, so startTeldevikOnboarding sends "0.0" if no fix has
     * been taken yet.
     */
    public Double longitude = 0.0;
    public Double latitude = 0.0;

    /**
     * Visibility is set in three steps: first from the service statuses, then narrowed by the
     * intent extras, and finally the charges request is sent.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView statusText = (TextView) findViewById(R.id.text1);
        dmtInstructionsText = (TextView) findViewById(R.id.text2);
        termsText = (TextView) findViewById(R.id.text3);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        dmtRadio = (RadioButton) findViewById(R.id.cbDMT);
        aepsRadio = (RadioButton) findViewById(R.id.cbAEPS);
        backButton = (Button) findViewById(R.id.btnBack);
        matmRadio = (RadioButton) findViewById(R.id.cbMATM);


        // DMT is shown if either money transfer service name is enabled. Hidden radios are also
        // unchecked, so the isChecked tests in onProceedClick and submitRequest cannot pick a
        // service that is not shown.
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
            dmtRadio.setVisibility(View.VISIBLE);
        } else {
            dmtRadio.setChecked(false);
            dmtRadio.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) {
            aepsRadio.setVisibility(View.VISIBLE);
        } else {
            aepsRadio.setChecked(false);
            aepsRadio.setVisibility(View.GONE);
        }


        // Micro ATM depends on a single service name.
        if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
            matmRadio.setVisibility(View.VISIBLE);
        } else {
            matmRadio.setChecked(false);
            matmRadio.setVisibility(View.GONE);
        }

        // Only the first extra present among DMTStatus, AEPSStatus and MATMStatus is read. When
        // its value is true, the other two radios are hidden and unchecked; a false value keeps
        // the visibility set above.
        Intent intent = getIntent();
        if (intent.hasExtra("DMTStatus")) {
            if (intent.getBooleanExtra("DMTStatus", false)) {
                aepsRadio.setChecked(false);
                aepsRadio.setVisibility(View.GONE);
                matmRadio.setChecked(false);
                matmRadio.setVisibility(View.GONE);
            }

        } else if (intent.hasExtra("AEPSStatus")) {

            if (intent.getBooleanExtra("AEPSStatus", false)) {
                dmtRadio.setChecked(false);
                dmtRadio.setVisibility(View.GONE);
                matmRadio.setChecked(false);
                matmRadio.setVisibility(View.GONE);
            }

        } else if (intent.hasExtra("MATMStatus")) {

            if (intent.getBooleanExtra("MATMStatus", false)) {
                dmtRadio.setChecked(false);
                dmtRadio.setVisibility(View.GONE);
                aepsRadio.setChecked(false);
                aepsRadio.setVisibility(View.GONE);
            }
        }

        String ServiceID = "";
        if (intent.hasExtra("ServiceID")) {
            ServiceID = intent.getStringExtra("ServiceID");
        }

        String termsAndConditions;
        // Picks the link label for the app language: code "hi" gives Hindi, "mr" gives Marathi,
        // and anything else gives English.
        if (AppUtils.getLanguageCode(MoneyTransferInstructions.this).equals("hi")) {
            termsAndConditions = "नियम और शर्तें";
        } else if (AppUtils.getLanguageCode(MoneyTransferInstructions.this).equals("mr")) {
            termsAndConditions = "अटी व नियम";
        } else {
            termsAndConditions = "Terms & Conditions";
        }

        // The label is paired with a click action that opens WebViewActivity on
        // AppConfig.TERMS_AND_CONDITIONS_URL.
        AppUtils.setClickableLinks(termsText, new Pair[]{new Pair<String, View.OnClickListener>(termsAndConditions, v -> {
            Intent tncIntent = new Intent(MoneyTransferInstructions.this, WebViewActivity.class);
            tncIntent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
            tncIntent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
            startActivity(tncIntent);
        })});

        // Requests the activation charges with no parameters, passing this activity as context and
        // callback; navigateAfterLogin writes the charges into the radio labels.
        ApiRequestTask apiRequestTask = new ApiRequestTask(MoneyTransferInstructions.this, MoneyTransferInstructions.this, ApiUrls.ACTIVATION_CHARGES, new HashMap<>(), MoneyTransferInstructions.this, true);
        apiRequestTask.sendRequest();

        ViewUtils.applyClickEffect(proceedButton, backButton);
    }

    /**
     * At least one radio must be checked, and the current user's KYC status must equal
     * StatusCodes3.STATUS_TWO as a string. Any other status shows the KYC dialog instead of
     * sending.
     */
    public void onProceedClick(View view) {
        if (dmtRadio.isChecked() || aepsRadio.isChecked() || matmRadio.isChecked()) {
            if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                submitRequest();
            } else {
                String msg = getResources().getString(R.string.kyc_not_verified);
                String msg1 = getResources().getString(R.string.kyc_not_verified_msg);
                String btn1 = getResources().getString(R.string.upload_kyc);
                String btn2 = getResources().getString(R.string.cancel);
                // The upload choice closes this screen and opens ProfileNew in KYC view. It
                // carries a request type chosen with the same DMT, AEPS, Micro ATM priority that
                // submitRequest uses.
                DialogButton button_ok = new DialogButton(btn1, R.drawable.ic_baseline_check_30, new ConfirmDialog.DialogListener() {
                    @Override
                    public final void onClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(MoneyTransferInstructions.this, ProfileNew.class);
                        if (dmtRadio.isChecked()) {
                            requestType = ResultCodes.CODE_ONE;
                        } else if (aepsRadio.isChecked()) {
                            requestType = ResultCodes.CODE_TWO;

                        } else if (matmRadio.isChecked()) {
                            requestType = ResultCodes.CODE_SIX;
                        }
                        intent.putExtra("is_kyc_view", Boolean.parseBoolean("true"));
                        intent.putExtra("request_type", requestType);
                        startActivity(intent);
                    }
                });
                DialogButton button_cancel = new DialogButton(btn2, R.drawable.ic_baseline_close_24, new CancelDialogListener());
                // Cancel only dismisses, which leaves the user on this screen with the selection
                // intact.
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(this, msg, msg1, false, button_ok, button_cancel);
                confirmationDialog.show();
            }
        } else {
            int NONE = Defaults.NONE;
            // With nothing checked, a toast asks for a selection and focus moves to the DMT radio.
            AppUtils.showToast(this, getResources().getString(R.string.please_select_the_services_you_want_to_activate));
            dmtRadio.requestFocus();
        }
    }

    /**
     * DMT is tested first, then AEPS, then Micro ATM, so the first checked radio wins. With none
     * checked, requestType keeps its previous value, initially 0.
     */
    public final void submitRequest(){
        HashMap<String, String> params = new HashMap<>();
        if (dmtRadio.isChecked()) {
            requestType = ResultCodes.CODE_ONE;
        } else if (aepsRadio.isChecked()) {
            requestType = ResultCodes.CODE_TWO;

        } else if (matmRadio.isChecked()) {
            requestType = ResultCodes.CODE_SIX;
        }
        // The integer is sent as decimal text encrypted by AppUtils.encryptAes; for example, a
        // value of 2 is encrypted as "2".
        params.put("request_type", AppUtils.encryptAes(requestType.toString()));
        // This activity is passed as the callback, and onStatus later reads the requestType set
        // above.
        ApiRequest apiRequest = new ApiRequest(MoneyTransferInstructions.this, MoneyTransferInstructions.this, params, MoneyTransferInstructions.this, true, 1);
        apiRequest.send();
    }


    /**
     * Takes one location fix. The device settings are checked against a high-accuracy request
     * first, and updates start only if that check passes.
     */
    public final void requestLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(MoneyTransferInstructions.this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(MoneyTransferInstructions.this);
        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // A single fix is enough, so updates stop after the first result
                locationClient.removeLocationUpdates(this).addOnCompleteListener(MoneyTransferInstructions.this, new TaskCompleteNoOpListener());
                // A null last location only shows a toast; latitude and longitude keep their
                // previous values.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    int NONE = Defaults.NONE;
                    AppUtils.showToast(MoneyTransferInstructions.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);
        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient).addOnSuccessListener(MoneyTransferInstructions.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public final void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Looper.myLooper() delivers results on the thread running this listener, which is
                // the main thread because the listener is bound to the activity.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(MoneyTransferInstructions.this, new OnFailureListener() {
            @Override
            public final void onFailure(@NonNull Exception e) {
                // The failure is cast to ApiException and its status code selects the reaction;
                // codes other than the two cases below are ignored.
                ApiException apiException = (ApiException) e;
                switch (apiException.getStatusCode()) {
                    case LocationSettingsStatusCodes
                            .RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException =
                                    (ResolvableApiException) e;
                            // Shows the system dialog that lets the user change the location
                            // settings, under request code 100.
                            resolvableApiException.startResolutionForResult(MoneyTransferInstructions.this,
                                    100);
                        } catch (IntentSender.SendIntentException ex) {
                            int intent = Defaults.NONE;
                            AppUtils.showToast(MoneyTransferInstructions.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // The settings cannot be changed from here, so the user is told GPS is not
                    // enabled and no updates are requested.
                    case LocationSettingsStatusCodes
                            .SETTINGS_CHANGE_UNAVAILABLE:
                        int intent = Defaults.NONE;
                        AppUtils.showToast(MoneyTransferInstructions.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    @Override
    public final void finish() {
        super.finish();
    }

    /**
     * Handles the submission result. Success, or a failure whose response equals
     * StatusCodes2.CODE_76 as a string, opens MoneyTransferRequest with the raw response and
     * requestType; any other failure leaves this screen unchanged. No ServiceID extra is set, so
     * MoneyTransferRequest fetches the activation flags itself.
     */
    @Override
    public final void onStatus(boolean isSuccess, String response) {
        if(isSuccess) {
            // Finishing before starting the next screen keeps this one out of the back stack.
            finish();
            Intent intent = new Intent(MoneyTransferInstructions.this, MoneyTransferRequest.class);
            intent.putExtra("Response", response);
            intent.putExtra("RequestType", requestType);
            startActivity(intent);
        }else{
            if(response.equals(StatusCodes2.CODE_76.toString())){
                finish();
                Intent intent = new Intent(MoneyTransferInstructions.this, MoneyTransferRequest.class);
                intent.putExtra("Response", response);
                intent.putExtra("RequestType", requestType);
                startActivity(intent);
            }
        }

    }

    /**
     * Opens the onboarding HostActivity with the partner id, API key and login key as pId, pApiKey
     * and mCode, plus the current user's mobile, business name and email. Coordinates are sent as
     * strings from the last fix, for example "0.0" if requestLocation has not produced one. The
     * result returns to onActivityResult under request code 999.
     */
    @Override
    public final void startTeldevikOnboarding(String partnerId, String apiKey, String loginKey) {
        Intent onBoardIntent = new Intent(MoneyTransferInstructions.this, HostActivity.class);
        onBoardIntent.putExtra("pId", partnerId);
        onBoardIntent.putExtra("pApiKey", apiKey);
        onBoardIntent.putExtra("mCode", loginKey);
        onBoardIntent.putExtra("mobile", AppUtils.currentUser.getMobile());
        onBoardIntent.putExtra("lat", latitude.toString());
        onBoardIntent.putExtra("lng", longitude.toString());
        onBoardIntent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        onBoardIntent.putExtra("email", AppUtils.currentUser.getEmail());
        onBoardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(onBoardIntent, 999);
    }

    /**
     * Only RESULT_OK with a true status extra resubmits, through submitRequest, using whichever
     * radio is checked now. The message extra is shown as a toast in both branches, and other
     * result codes do nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the onboarding screen started in startTeldevikOnboarding
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean status = data.getBooleanExtra("status", false);
                int responseCode = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");
                if (status) {
                    int NONE = Defaults.NONE;
                    AppUtils.showToast(this, message);
                    submitRequest();
                } else {
                    int NONE = Defaults.NONE;
                    AppUtils.showToast(this, message);
                }
            }
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The dialog can be dismissed without asking again. A denied permission after "enable
     * location" reopens this dialog through onRequestPermissionsResult.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MoneyTransferInstructions.this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialog.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Without fine location permission, it asks for it under permissionRequestCode and
                // continues in onRequestPermissionsResult. If the permission is already granted,
                // it calls requestLocation directly.
                if (ContextCompat.checkSelfPermission(MoneyTransferInstructions.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(MoneyTransferInstructions.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    ActivityCompat.requestPermissions(MoneyTransferInstructions.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
                } else {
                    requestLocation();
                }
            }
        });
        Dialog dialog = alertDialog.create();
        // Any exception from show, such as when the activity window is gone, is printed, and no
        // dialog appears.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the fine location request is handled. An empty grantResults, which Android delivers
     * when the request is interrupted, counts as a denial and reopens the dialog; a grant starts
     * requestLocation.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                showLocationDialog();
            }
        }
    }


    /**
     * The up arrow behaves like back, then returns the default result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Fills the radio labels and DMT instructions from the charges response; an error response
     * changes nothing. dmt_activation and pan_verification are required and read first, so if
     * either is missing getString throws, the exception is printed, and no label is updated.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String dmt_activation = jsonObject.getString("dmt_activation");
                String pan_verification = jsonObject.getString("pan_verification");
                if (jsonObject.has("aeps_activation")) {
                    String aeps_activation = jsonObject.getString("aeps_activation");
                    aepsRadio.setText(getResources().getString(R.string.aadhaar_enabled_payment_system) + " (" + getString(R.string.charges) + ": " + getString(R.string.rupee) + " " + aeps_activation+ ")");
                }
                // For Micro ATM, paypsrint_matm is used when present and teldevik_matm only when
                // it is absent. With neither key, the label keeps its layout text.
                if (jsonObject.has("paypsrint_matm")) {
                    String paypsrint_matm = jsonObject.getString("paypsrint_matm");
                    matmRadio.setText((getResources().getString(R.string.micro_atm)) + " (" + getString(R.string.charges) + ": " + getString(R.string.rupee) + " " + paypsrint_matm + ")");
                }
                 else if (jsonObject.has("teldevik_matm")) {
                    String teldevik_matm = jsonObject.getString("teldevik_matm");
                    matmRadio.setText(( getResources().getString(R.string.micro_atm)) + " (" + getString(R.string.charges) + ": " + getString(R.string.rupee) + " " + teldevik_matm + ")");

                }
                // Each label is the service name followed by the charge in brackets; for example,
                // dmt_activation "500" gives "<service name> (<charges>: <rupee> 500)".
                dmtRadio.setText(getResources().getString(R.string.domestic_money_transfer) + " (" + getString(R.string.charges) + ": " + getString(R.string.rupee) + " " + dmt_activation+ ")");


                // pan_verification is the format argument of the dmt_inst_2 string.
                String dmtInstructions = getResources().getString(R.string.dmt_inst_2, pan_verification);
                dmtInstructionsText.setText(dmtInstructions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
