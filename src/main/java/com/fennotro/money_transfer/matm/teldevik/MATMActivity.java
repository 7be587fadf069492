/*
 * Collects a customer's mobile number, remark, card reader choice and, for cash withdrawal, an
 * amount, then fetches partner credentials from the server and launches the micro ATM host screen
 * with them. The service type comes from the launching intent's "MATMService" extra and sets the
 * title, whether the amount field shows, and the amount that is sent. Location permission is
 * requested as soon as the screen opens, and the first location fix fills latitude and longitude.
 * Until that fix arrives, submission is blocked. submitMatmRequest hands this activity to the
 * response handler as the PartnerView, which leads to startTeldevikOnboarding. The host screen's
 * result comes back under request code 999 and, on success, opens the receipt. A location-settings
 * resolution comes back under request code 100.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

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
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.teldevik.microatmlib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.matm.MATMReceipt;

import app.aeps.listeners.IgnoreCompleteListener;
import onboarding.PartnerView;
import app.response.ResponseHandler;

import in.srplus.R;

import java.util.HashMap;

public class MATMActivity extends AppCompatActivity implements PartnerView {

    /**
     * Set to "BE" or "CW" from the launching intent in onCreate, and stays empty when that extra
     * is absent.
     */
    public String serviceType = "";
    /**
     * Request codes for runtime permission dialogs, matched in onRequestPermissionsResult. They
     * are separate from 100 and 999, which are activity-result codes.
     */
    public final Integer bluetoothRequestCode = 102;
    public final Integer locationRequestCode = 101;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Both values at exactly 0.0 mean no fix has arrived yet, and onProceedClick treats that as
     * location unavailable.
     */
    public Double latitude = 0.0, longitude = 0.0;
    public LinearLayout amountLayout;
    public TextInputEditText amountInput, remarkInput, mobileNumberInput;
    public ChipGroup deviceChipGroup;
    public Button proceedButton;
    public CheckBox termsCheckBox;

    /**
     * Runs every check in a fixed order and reports only the first failure. When all checks pass,
     * the request is sent: right away below Android 12, or only after Bluetooth permission on
     * Android 12 and later.
     */
    public void onProceedClick(View view) {
        Double amount = 0.0;
        try {
            // An empty or non-numeric amount leaves 0.0, so "abc" fails the cash withdrawal check
            // below. For balance enquiry the amount is never checked.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception ignored) {

        }

        Boolean isValidDetails = true;

        // No location fetched yet
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValidDetails = false;
            // The dialog's only button calls requestLocationPermission, which can lead to a fresh
            // fix.
            showLocationDisabledDialog();
        } else {
            if (com.fennotro.ViewUtils.isTextInputEqualTo(mobileNumberInput, "")) {
                isValidDetails = false;
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                mobileNumberInput.requestFocus();
            } else if (com.fennotro.ViewUtils.getTextInputLength(mobileNumberInput) != 10 || !com.fennotro.ViewUtils.isTextInputFilled(mobileNumberInput)) {
                isValidDetails = false;
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                mobileNumberInput.requestFocus();
            } else if (serviceType.equals("CW") && amount.compareTo(0.0) <= 0) {
                isValidDetails = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else if (deviceChipGroup.getCheckedChipId() == -1) {
                isValidDetails = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_select_device));
            } else if (com.fennotro.ViewUtils.isTextInputEqualTo(remarkInput, "")) {
                isValidDetails = false;
                remarkInput.setError(getResources().getString(R.string.please_enter_remark));
                remarkInput.requestFocus();
            } else if (!termsCheckBox.isChecked()) {
                isValidDetails = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        if (isValidDetails) {
            // From Android 12, Bluetooth scan and connect are runtime permissions. Below that, the
            // request is submitted without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Only the scan permission decides whether to ask. Both permissions are requested
                // together, and the result is handled in onRequestPermissionsResult, which then
                // submits.
                if (ContextCompat.checkSelfPermission(MATMActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MATMActivity.this, Manifest.permission.BLUETOOTH_SCAN)) {
                        ActivityCompat.requestPermissions(MATMActivity.this, permissions, bluetoothRequestCode);
                    } else {
                        ActivityCompat.requestPermissions(MATMActivity.this, permissions, bluetoothRequestCode);
                    }
                } else {
                    submitMatmRequest();
                }
            } else {
                submitMatmRequest();
            }
        }
    }

    /**
     * Posts to ApiUrls.MATM_REQUEST with no parameters. This activity is passed as the
     * PartnerView, and its startTeldevikOnboarding receives the partner credentials.
     */
    public final void submitMatmRequest() {
        new ResponseHandler(this, this, ApiUrls.MATM_REQUEST, new HashMap<>(), this, true, 24).execute();
    }

    @Override
    public final void startTeldevikOnboarding(String partnerId, String authorizationKey, String subMerchantId) {
        // Unique reference: user id, "Q" and the current time
        String referenceNumber = AppUtils.currentUser.getId() + "Q" + System.currentTimeMillis();

        Intent intent = new Intent(this, HostActivity.class);
        intent.putExtra("partnerId", partnerId);
        intent.putExtra("apiKey", authorizationKey);
        intent.putExtra("merchantCode", subMerchantId);
        intent.putExtra("transactionType", serviceType);
        // Balance enquiry always sends "0". Any other service type sends the amount field's text.
        intent.putExtra("amount", serviceType.equals("BE") ? "0" : com.fennotro.ViewUtils.getTextInputValue(amountInput));
        intent.putExtra("remarks", remarkInput.getText().toString().trim());
        intent.putExtra("mobileNumber", mobileNumberInput.getText().toString().trim());
        intent.putExtra("referenceNumber", referenceNumber);
        // Coordinates go to the host as Double.toString text, for example "12.9716".
        intent.putExtra("latitude", latitude.toString());
        intent.putExtra("longitude", longitude.toString());
        intent.putExtra("subMerchantId", subMerchantId);
        // chip1 maps to manufacturer id 1, and any other checked chip maps to 2. onProceedClick
        // has already made sure a chip is checked.
        intent.putExtra("deviceManufacturerId", deviceChipGroup.getCheckedChipId() == R.id.chip1 ? 1 : 2);

        // The host screen's result is read in onActivityResult under 999.
        startActivityForResult(intent,999);
    }

    /**
     * When fine location is already granted, updates start at once. Otherwise the answer to the
     * permission dialog arrives in onRequestPermissionsResult, which starts updates or shows the
     * location dialog.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, permissions, locationRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, permissions, locationRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        // Each call removes the previous callback's updates and replaces the client and callback
        // fields. The callback removes itself after its first result.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        // The new callback is stored in the field before any request is made, so onDestroy and
        // later calls can remove this callback.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Location location = locationResult.getLastLocation();

                // A single fix is enough
                locationClient.removeLocationUpdates(this).addOnCompleteListener(MATMActivity.this, new IgnoreCompleteListener());

                // When there is no location, the old coordinates are kept. On the first attempt
                // they stay at 0.0, so Proceed will show the location dialog again.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(MATMActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are requested only after the device's location settings satisfy the request.
        // Otherwise the failure listener handles the problem.
        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient).addOnSuccessListener(MATMActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Both listeners are registered with the activity, so they run on the main thread,
                // and location callbacks are delivered on that thread's looper.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(MATMActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                // Status codes other than these two produce no message and no updates.
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // The user's choice in the system settings dialog comes back in
                            // onActivityResult under 100.
                            rae.startResolutionForResult(MATMActivity.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(MATMActivity.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(MATMActivity.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any pending updates so the callback does not outlive the activity.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Location settings resolution
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Accepting the settings change retries the whole settings check and
                        // update request. Cancelling shows the non-cancelable location dialog.
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        showLocationDisabledDialog();
                        break;
                }
                break;
            // Result of the micro ATM transaction
            case 999:
                // Any result other than OK, or OK with no data, is ignored without a message.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A missing "status" extra counts as failure and only shows the message
                        // toast.
                        Boolean status = data.getBooleanExtra("status", false);
                        int response = data.getIntExtra("response", 0);
                        String responseMessage = data.getStringExtra("message");
                        String responseData = data.getStringExtra("data:response");
                        String amount = data.getStringExtra("data:transAmount");
                        String balanceAmount = data.getStringExtra("data:balAmount");
                        String bankRrn = data.getStringExtra("data:bankRrn");
                        String txnId = data.getStringExtra("data:txnid");
                        String tnxType = data.getStringExtra("data:transType");
                        String type = data.getStringExtra("data:type");
                        String cardNumber = data.getStringExtra("data:cardNumber");
                        String cardType = data.getStringExtra("data:cardType");
                        String terminalId = data.getStringExtra("data:terminalId");
                        String bankName = data.getStringExtra("data:bankName");

                        // On success the receipt opens with the host's values under the receipt's
                        // own extra keys. finish removes this form from the back stack.
                        if (status) {
                            AppUtils.showToast(this, responseMessage);

                            Intent intent = new Intent(this, MATMReceipt.class);
                            intent.putExtra("SERVICE", serviceType);
                            intent.putExtra("status", status);
                            intent.putExtra("message", responseMessage);
                            intent.putExtra("TransAmount", amount);
                            intent.putExtra("BalAmount", balanceAmount);
                            intent.putExtra("BankRrn", bankRrn);
                            intent.putExtra("TxnId", txnId);
                            intent.putExtra("TransType", tnxType);
                            intent.putExtra("Type", type);
                            intent.putExtra("CardNumber", cardNumber);
                            intent.putExtra("CardType", cardType);
                            intent.putExtra("TerminalId", terminalId);
                            intent.putExtra("BankName", bankName);

                            startActivity(intent);
                            finish();
                        } else {
                            AppUtils.showToast(this, responseMessage);
                        }
                    }
                }
        }
    }

    /**
     * The dialog cannot be dismissed. Its single button re-runs the permission flow, which ends in
     * location updates or in this dialog again.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, (dialog, which) -> requestLocationPermission());
        AlertDialog alertDialog = builder.create();
        // Any exception from show is printed instead of being thrown.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmactivity);

        // Starts with the generic micro ATM title, which the service type below may replace.
        getSupportActionBar().setTitle(R.string.micro_atm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountLayout = findViewById(R.id.amountView);
        amountInput = findViewById(R.id.txtAmount);
        deviceChipGroup = findViewById(R.id.chip_group);
        proceedButton = findViewById(R.id.btnProceed);
        remarkInput = findViewById(R.id.txtRemark);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        termsCheckBox = findViewById(R.id.cbTerms);

        Intent intent = getIntent();
        // Without the extra, the generic title stays, the amount field stays visible, and the
        // amount check is skipped.
        if (intent.hasExtra("MATMService")) {
            serviceType = intent.getStringExtra("MATMService");

            if (serviceType.equals("BE")) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountLayout.setVisibility(View.GONE);
            } else if (serviceType.equals("CW")) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }
        }

        ViewUtils.applyClickEffect(proceedButton);

        // Starts getting location at once, so a fix is usually ready before the user taps Proceed.
        requestLocationPermission();

        String termsText = "Terms and Conditions";
        // The link text is chosen by the app's language code, with the English text used for any
        // code other than "hi" and "mr".
        if (AppUtils.getLanguageCode(this).equals("hi")) termsText = "\u0928\u093f\u092f\u092e \u0914\u0930 \u0936\u0930\u094d\u0924\u094b\u0902";
        else if (AppUtils.getLanguageCode(this).equals("mr")) termsText = "\u0905\u091f\u0940 \u0935 \u0936\u0930\u094d\u0924\u0940\u0902\u0936\u0940";

        // Tapping that part of the checkbox label opens the terms page in WebViewActivity.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<String, View.OnClickListener>(termsText, view -> {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
            i.putExtra("Url", AppConfig.TELDEVIK_MATM_TERMS_AND_CONDITIONS);
            startActivity(i);
        })});
    }

    /**
     * Only the first grant result is checked. An empty result array, as from an interrupted
     * request, counts as denial.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDisabledDialog();
            }
        } else if (requestCode == bluetoothRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After Bluetooth permission is granted, the request goes out without the form
                // being checked again.
                submitMatmRequest();
            } else {
                AppUtils.showToast(MATMActivity.this, getResources().getString(R.string.permission_denied));
            }
        }
    }
}
