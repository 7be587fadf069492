/*
 * Sends an AePS settlement to a bank account (IMPS, NEFT, RTGS) or to a UPI ID, after a location
 * fix, a transaction PIN and, when the server asks for it, an OTP. Each server request passes this
 * activity as its LoginResultCallback, and navigateAfterLogin tells the replies apart by
 * currentState, which is set just before each send. On the OTP path the user goes through
 * onSendOTPClick and then onTransferClick; on the direct path the user goes straight to
 * onTransferClick. A confirmed transfer opens EnterPIN, whose result starts an IP lookup, and
 * onIpAddressReceived sends the settlement with the coordinates that the location callback stored.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.ViewUtils;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;

import androidx.core.content.PermissionChecker;

import dmt.DMTTransactionHistoryDetailsClickListener;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import listeners.LocationUpdatesRemovedListener;

import util.IntentUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONException;
import org.json.JSONObject;


public class AEPSSettlement extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {

    AutoCompleteTextView transactionModeInput;
    TextInputEditText amountInput, creditAccountInput, ifscInput, beneficiaryNameInput, upiIdInput, otpInput, remarkInput, bankInput;
    Button sendOtpButton, transferButton;
    /**
     * settlementLayout stays hidden until the OTP-auth reply or a successful OTP send shows it.
     * bankLayout and upiIdLayout are swapped according to the chosen mode.
     */
    LinearLayout settlementLayout, bankLayout;

    /**
     * These tag the request in flight for navigateAfterLogin. transferState marks the OTP-send
     * request, not the settlement request.
     */
    private final Integer otpAuthCheckState = 1, transferState = 2, settlementState = 3;
    /**
     * Starts at 0, which no branch of navigateAfterLogin handles.
     */
    private Integer currentState = 0;

    TextInputLayout upiIdLayout, otpLayout;

    /**
     * otpVerified turns true once the OTP-send reply has status "1"; from then on the OTP field is
     * required and its text is sent. upiStatus defaults to true, so UPI is offered unless the
     * launching intent passes upi_status as false.
     */
    Boolean otpVerified = false, upiStatus = true;

    /**
     * Both at 0.0 means no fix yet, and onTransferClick refuses to go on in that case. Only the
     * location callback overwrites them.
     */
    private Double latitude = 0.0, longitude = 0.0;
    /**
     * Matched in onRequestPermissionsResult.
     */
    private final Integer locationPermissionRequestCode = 101;

    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;

    /**
     * Starts updates at once when fine location is already granted; otherwise it asks, and
     * onRequestPermissionsResult carries on. It is called from onCreate and from the location
     * dialog's button.
     */
    private void requestLocationPermission() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            }
        } else {
            // We already have the location permission
            startLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending updates so the callback, which writes fields and shows toasts, does not
        // run after the activity is destroyed.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Called only once the permission is granted, or after the settings dialog returns OK. Each
     * call removes the previous callback's updates and builds a fresh client and callback.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Drops the old callback before replacing it, so repeated calls (permission grant,
        // settings OK, dialog retries) do not leave the previous callback registered.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Takes the latest fix and unregisters straight away, which makes this a one-shot
                // lookup rather than continuous tracking. On a null fix the previous coordinates
                // are kept and a toast is shown.
                Location location = locationResult.getLastLocation();
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(AEPSSettlement.this, new LocationUpdatesRemovedListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSSettlement.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Interval 10 s, fastest 5 s, up to 100 fixes, all passed to
        // ViewUtils.createLocationRequest; the callback still unregisters after its first result.
        int LOCATION_UPDATE_INTERVAL = 10000;
        int FASTEST_LOCATION_UPDATE_INTERVAL = 5000;
        int TOTAL_NO_OF_LOCATIONS = 100;
        final LocationRequest locationRequest = ViewUtils.createLocationRequest(
                LOCATION_UPDATE_INTERVAL,
                FASTEST_LOCATION_UPDATE_INTERVAL,
                TOTAL_NO_OF_LOCATIONS
        );

        // Updates are requested only after the device's location settings have been checked
        // against this request.
        com.google.android.gms.tasks.Task<LocationSettingsResponse> task = ViewUtils.checkLocationSettings(locationRequest, settingsClient);

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            // Looper.myLooper() here is the main thread's looper because the listener is bound to
            // this activity, so the callback can write fields and show toasts directly.
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // All location settings are satisfied. The client can initialize
                // location requests here
                locationClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        Looper.myLooper()
                );
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                final String message;
                // RESOLUTION_REQUIRED opens the system dialog under request code 100, which
                // onActivityResult answers; if sending it fails, the flow breaks to the toast
                // below. SETTINGS_CHANGE_UNAVAILABLE shows a GPS toast. Any other status returns
                // without feedback.
                switch (((ApiException) e).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(AEPSSettlement.this, 100);
                            return;
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Display the toast message below
                            message = getResources().getString(R.string.unable_to_execute_request);
                            break;
                        }
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        message = getResources().getString(R.string.gps_not_enabled);
                        break;
                    default:
                        return;
                }
                AppUtils.showToast(AEPSSettlement.this, message);
            }
        });
    }

    /**
     * Maps the displayed mode to a server code by comparing it with the localized strings: IMPS to
     * imps, NEFT to transaction, RTGS to owner, UPI to upi. Empty or unmatched text gives 0.
     */
    private Integer getTransactionModeCode() {
        Integer transactionModeCode = 0;
        String transactionMode = ViewUtils.getAutoCompleteValue(transactionModeInput);
        if (transactionMode.equals(getResources().getString(R.string.imps))) {
            transactionModeCode = DMTTransactionHistoryDetailsClickListener.imps;
        } else if (transactionMode.equals(getResources().getString(R.string.neft))) {
            transactionModeCode = DMTTransactionHistoryDetailsClickListener.transaction;
        } else if (transactionMode.equals(getResources().getString(R.string.rtgs))) {
            transactionModeCode = DMTTransactionHistoryDetailsClickListener.owner;
        } else if (transactionMode.equals(getResources().getString(R.string.upi))) {
            transactionModeCode = DMTTransactionHistoryDetailsClickListener.upi;
        }
        return transactionModeCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the EnterPIN request from onTransferClick. Only a Status extra of true goes on:
        // the IP fetcher gets this activity as its callback, and the settlement is built in
        // onIpAddressReceived. A false status or a cancelled PIN entry leaves the form as it is.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                IpAddressFetcher ipAddressFetcher = new IpAddressFetcher(this, this, this);
                ipAddressFetcher.fetchIpAddress();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // All required changes were successfully made
                startLocationUpdates();
            } else if (resultCode == RESULT_CANCELED) {
                // User was asked to change settings, but chose not to
                showLocationRequiredDialog();
            }
        }
    }

    public void onSendOTPClick(View view) {
        BigDecimal amount;
        try {
            // Blank or unparsable text, such as "12a" or "", becomes zero and so fails the amount
            // check below.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean cancel = false;

        // Checks stop at the first failure, so only one error is reported per click. No location
        // fix is needed to request the OTP.
        if (ViewUtils.isAutoCompleteEqualTo(transactionModeInput, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_transaction_mode));
            cancel = true;
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            HashMap<String, String> params = new HashMap<>();
            // Here the amount goes under credit_amount, but the settlement request sends it under
            // amount.
            params.put("txn_mode", AppUtils.encryptAes(getTransactionModeCode().toString()));
            ViewUtils.putTrimmedTextEntry(amountInput, params, "credit_amount");
            // Must be set before sending, because the OTP-send reply is handled in the
            // transferState branch of navigateAfterLogin.
            currentState = transferState;
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.aepsSettlementOtp, params, this, true);
            apiRequestTask.sendRequest();
        }
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        View focusView = null;

        // Checks run in order and stop at the first failure, so a single field gets the error and
        // the focus. A missing fix is checked first and reopens the location dialog. Example: a
        // UPI transfer of 500 with an empty UPI ID skips the account, IFSC and name checks and
        // fails at the UPI ID check.
        if (latitude.compareTo(0.0) == 0 && longitude.compareTo(0.0) == 0) {
            cancel = true;
            showLocationRequiredDialog();
        } else if (ViewUtils.isAutoCompleteEqualTo(transactionModeInput, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_transaction_mode));
            cancel = true;
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            focusView = amountInput;
            cancel = true;
        } else if (getTransactionModeCode().compareTo(DMTTransactionHistoryDetailsClickListener.upi) != 0 && ViewUtils.isTextInputEqualTo(creditAccountInput, "")) {
            creditAccountInput.setError(getResources().getString(R.string.please_enter_bank_account_number));
            focusView = creditAccountInput;
            cancel = true;
        } else if (getTransactionModeCode().compareTo(DMTTransactionHistoryDetailsClickListener.upi) != 0 && ViewUtils.isTextInputEqualTo(ifscInput, "")) {
            ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
            focusView = ifscInput;
            cancel = true;
        } else if (getTransactionModeCode().compareTo(DMTTransactionHistoryDetailsClickListener.upi) != 0 && ViewUtils.getTextInputLength(ifscInput) < 11) {
            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            focusView = ifscInput;
            cancel = true;
        } else if (getTransactionModeCode().compareTo(DMTTransactionHistoryDetailsClickListener.upi) != 0 && ViewUtils.isTextInputEqualTo(beneficiaryNameInput, "")) {
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameInput;
            cancel = true;
        } else if (getTransactionModeCode().compareTo(DMTTransactionHistoryDetailsClickListener.upi) == 0 && ViewUtils.isTextInputEqualTo(upiIdInput, "")) {
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            focusView = upiIdInput;
            cancel = true;
        } else if (ViewUtils.isTextInputEqualTo(remarkInput, "")) {
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            focusView = remarkInput;
            cancel = true;
        } else if (otpVerified && ViewUtils.isTextInputEqualTo(otpInput, "")) {
            otpInput.setError(getResources().getString(R.string.please_enter_otp));
            focusView = otpInput;
            cancel = true;
        }

        if (focusView != null) {
            focusView.requestFocus();
        }

        if (!cancel) {
            // The title is the action bar title set in onCreate. Confirming opens EnterPIN for
            // request 9874, and nothing reaches the server until onActivityResult sees its result.
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            ConfirmDialog.DialogListener dialogListener = dialog -> {
                dialog.dismiss();
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "InstantPay AePS Settlement");
                startActivityForResult(intent, 9874);
            };
            DialogButton positiveButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, dialogListener);
            // No only dismisses the dialog and keeps the form as filled in.
            DialogButton negativeButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DismissClickListener());

            ConfirmationDialog dialog = new ConfirmationDialog(this, title, message, false, positiveButton, negativeButton);
            dialog.show();
        }
    }

    @Override
    public void onIpAddressReceived(String ipAddress) {
        // Coordinates go out with exactly four decimals, e.g. 19.07609 becomes "19.0761". The
        // decimal separator is a dot in every locale.
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        df.setMinimumFractionDigits(4);
        df.setMaximumFractionDigits(4);

        HashMap<String, String> params = new HashMap<>();
        // Form fields are read here, after PIN entry and the IP lookup, and values put directly
        // into the map go through AppUtils.encryptAes.
        params.put("txn_mode", AppUtils.encryptAes(getTransactionModeCode().toString()));
        ViewUtils.putTrimmedTextEntry(amountInput, params, "amount");
        ViewUtils.putTrimmedTextEntry(creditAccountInput, params, "credit_account");
        ViewUtils.putTrimmedTextEntry(ifscInput, params, "ifsc_code");
        ViewUtils.putTrimmedTextEntry(beneficiaryNameInput, params, "bene_name");
        // In UPI mode the bank layout is hidden, but whatever the bank field holds is still sent.
        params.put("bank_name", AppUtils.encryptAes(bankInput.getText().toString().trim()));
        String upiMode = "";
        String upiId = "";
        // For IMPS, NEFT and RTGS both the upi_mode and vpa values are empty strings; for UPI the
        // mode is "VPA" with the entered ID.
        if (getTransactionModeCode().compareTo(DMTTransactionHistoryDetailsClickListener.upi) == 0) {
            upiMode = "VPA";
            upiId = ViewUtils.getTextInputValue(upiIdInput);
        }
        IntentUtils.putEntries(upiMode, params, "upi_mode", upiId, "vpa");
        params.put("latitude", AppUtils.encryptAes(df.format(latitude)));
        params.put("longitude", AppUtils.encryptAes(df.format(longitude)));
        params.put("ip", AppUtils.encryptAes(ipAddress));
        ViewUtils.putTrimmedTextEntry(remarkInput, params, "remark");
        // Without OTP auth, an encrypted empty string is sent for otp.
        params.put("otp", AppUtils.encryptAes(otpVerified ? ViewUtils.getTextInputValue(otpInput) : ""));
        // Set before sending so that the reply is routed to the settlement branch.
        currentState = settlementState;
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.aepsSettlement, params, this, true);
        apiRequestTask.sendRequest();
    }

    @Override
    public void navigateAfterLogin(String response,  boolean isVerified) {
        // Replies are acted on only when isVerified is false, and the branch is chosen by
        // whichever request last set currentState.
        if (!isVerified) {
            // This is the OTP-auth check sent from onCreate. aeps_otp_auth "1" keeps the OTP path
            // with only the send button; any other value, or a parse failure, opens the direct
            // path with the transfer fields and no OTP field.
            if (currentState.compareTo(otpAuthCheckState) == 0) {
                Boolean otpAuth = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String aepsOTPAuth = jsonObject.getString("aeps_otp_auth");
                    if (aepsOTPAuth.equals("1")) {
                        otpAuth = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (otpAuth) {
                    sendOtpButton.setVisibility(View.VISIBLE);
                    transferButton.setVisibility(View.GONE);
                    settlementLayout.setVisibility(View.GONE);
                    otpLayout.setVisibility(View.VISIBLE);
                } else {
                    sendOtpButton.setVisibility(View.GONE);
                    transferButton.setVisibility(View.VISIBLE);
                    settlementLayout.setVisibility(View.VISIBLE);
                    otpLayout.setVisibility(View.GONE);
                }
            } else if (currentState.compareTo(transferState) == 0) {
                // This is the OTP-send reply, and its message is always toasted. Status "1" shows
                // the transfer fields with the OTP field and locks mode and amount, so the
                // settlement carries the values the OTP was requested for. Any other status leaves
                // the send button for a retry.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(AEPSSettlement.this, message);
                    if (status.equals("1")) {
                        otpVerified = true;
                        sendOtpButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.VISIBLE);
                        settlementLayout.setVisibility(View.VISIBLE);
                        otpLayout.setVisibility(View.VISIBLE);
                        transactionModeInput.setEnabled(false);
                        amountInput.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentState.compareTo(settlementState) == 0) {
                // This is the settlement reply. Status "1" or "3" closes the screen after the
                // toast, and any other status keeps the form for another try. A missing status or
                // message key throws, and the exception is only printed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                    if (status.equals("1") || status.equals("3")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, and its one button re-runs the permission request, which
        // starts updates at once if permission is already held.
        builder.setCancelable(false).setTitle(R.string.please_enable_location).setMessage(R.string.location_is_required_for_this_transaction).setNeutralButton(R.string.enable_location, (dialogInterface, i) -> requestLocationPermission());
        AlertDialog alert = builder.create();
        // Any exception from show() is printed rather than propagated.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepssettlement);

        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        transactionModeInput = findViewById(R.id.txtTransactionMode);
        amountInput = findViewById(R.id.txtAmount);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        transferButton = findViewById(R.id.btnTransfer);
        settlementLayout = findViewById(R.id.settlementLayout);

        creditAccountInput = findViewById(R.id.txtCreditAccount);
        ifscInput = findViewById(R.id.txtIFSCCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        upiIdLayout = findViewById(R.id.txtILUPIID);
        upiIdInput = findViewById(R.id.txtUPIID);
        otpInput = findViewById(R.id.txtOTP);
        otpLayout = findViewById(R.id.txtILOTP);
        remarkInput = findViewById(R.id.txtRemark);
        bankInput = findViewById(R.id.txtBank);
        bankLayout = findViewById(R.id.bankLayout);

        TextInputLayout amountLayout = findViewById(R.id.txtIpAmount);

        // Upper-cases IFSC text and caps it at 11 characters; this pairs with the minimum-length
        // check in onTransferClick.
        ifscInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });
        // Swaps the bank and UPI ID sections when a mode is picked. Only a pick from the list
        // fires this, so the UPI prefill below toggles the layouts itself.
        transactionModeInput.setOnItemClickListener((adapterView, view1, i, l) -> {
            String selectedItem = transactionModeInput.getAdapter().getItem(i).toString();
            if (selectedItem.equals(getResources().getString(R.string.upi))) {
                bankLayout.setVisibility(View.GONE);
                upiIdLayout.setVisibility(View.VISIBLE);
            } else {
                bankLayout.setVisibility(View.VISIBLE);
                upiIdLayout.setVisibility(View.GONE);
            }
        });

        // Starts in the OTP layout until the OTP-auth reply decides, with the UPI and OTP fields
        // hidden.
        sendOtpButton.setVisibility(View.VISIBLE);
        transferButton.setVisibility(View.GONE);
        settlementLayout.setVisibility(View.GONE);
        upiIdLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        com.fennotro.data.ViewUtils.applyClickEffect(sendOtpButton, transferButton);

        // The reply is handled in navigateAfterLogin under otpAuthCheckState.
        currentState = otpAuthCheckState;
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.aepsOtpAuth, new HashMap<>(), this, true);
        apiRequestTask.sendRequest();

        Intent intent = getIntent();
        // A passed beneficiary fills and locks the payee fields. A bank name of "null" or empty
        // marks a UPI payee: the mode is fixed to UPI and the stored account number is used as the
        // UPI ID.
        if (intent.hasExtra("Beneficiary")) {
            AEPSBeneficiary beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameInput.setText(beneficiary.getBeneficiary_name());
            ifscInput.setText(beneficiary.getIfsc_code());
            creditAccountInput.setText(beneficiary.getAccount_number());
            bankInput.setText(beneficiary.getBank_name());
            beneficiaryNameInput.setEnabled(false);
            ifscInput.setEnabled(false);
            creditAccountInput.setEnabled(false);
            bankInput.setEnabled(false);

            // UPI
            if (intent.hasExtra("upi_status")) {
                // Read before the mode list below is built; that list includes UPI only when
                // upiStatus is true.
                upiStatus = intent.getBooleanExtra("upi_status", false);
            }
            if (beneficiary.getBank_name().equals("null") || beneficiary.getBank_name().equals("")) {
                transactionModeInput.setText(R.string.upi);
                transactionModeInput.setEnabled(false);
                bankLayout.setVisibility(View.GONE);
                upiIdLayout.setVisibility(View.VISIBLE);
                upiIdInput.setText(beneficiary.getAccount_number());
                upiIdInput.setEnabled(false);
            }
        }

        ArrayList<String> transactionMode = new ArrayList<>();
        transactionMode.add(getResources().getString(R.string.imps));
        transactionMode.add(getResources().getString(R.string.neft));
        transactionMode.add(getResources().getString(R.string.rtgs));
        if (upiStatus) {
            transactionMode.add(getResources().getString(R.string.upi));
        }

        ArrayAdapter<String> transactionModeAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, transactionMode);
        transactionModeInput.setAdapter(transactionModeAdapter);

        // Location is requested last, and a fix must arrive before onTransferClick will go on.
        requestLocationPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant starts updates; a denial, or an empty result from an interrupted request, shows
        // the location dialog again.
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted. We start the location update
                startLocationUpdates();
            } else {
                // Permission was denied or request was cancelled
                showLocationRequiredDialog();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
