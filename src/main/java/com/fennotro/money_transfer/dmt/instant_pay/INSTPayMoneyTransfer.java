/*
 * Drives a transfer to a stored beneficiary. Fields are filled from the launching intent, charges
 * are fetched for the chosen mode and amount, and an OTP may be sent. After a confirmation dialog
 * and PIN entry, the device IP and location go out with the transfer request. Every server call
 * passes through ApiRequestTask and replies to navigateAfterLogin, which picks its handling from
 * currentAction as it stands when the reply arrives. Changing the amount or picking a mode calls
 * resetForm, hiding the OTP and transfer steps until charges are fetched again, and transfers are
 * refused while latitude and longitude are both still zero.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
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
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import listeners.DMTTransactionHistoryDetailsClickListener;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import util.IntentUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;

import org.json.JSONException;
import org.json.JSONObject;

import dialogmodel.DialogButton;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import transfer.TransferMode;

public class INSTPayMoneyTransfer extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {
    /**
     * Tells navigateAfterLogin how to read the next reply. Each request method sets it just before
     * sending, so a later request replaces the value an earlier one left.
     */
    public Integer currentAction = 0;
    /**
     * Codes stored in currentAction, one per kind of request this screen sends; they are compared
     * by value with compareTo.
     */
    public final Integer ACTION_TRANSFER = 1;
    public final Integer ACTION_CHARGES = 2;
    public final Integer ACTION_CHECK_OTP_AUTH = 3;
    public final Integer ACTION_SEND_OTP = 4;
    public INSTPayBeneficiary beneficiary;
    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput, remarkInput, upiIdInput, otpInput, remitterMobileInput;
    public Button transferButton, viewChargesButton, sendOtpButton;
    public String mobileNumber;
    public RoundRectView chargesLayout;
    public TextView amountText, chargesText;
    public AutoCompleteTextView modeInput;
    public LinearLayout bankLayout;
    public TextInputLayout upiIdLayout, otpLayout, remitterMobileLayout, ipModeLayout, ipAccountLayout, ipIfscLayout;
    /**
     * Becomes true only when the OTP-auth reply's flag is "1" and is never set back to false. It
     * decides whether the charges reply leads to Send OTP and whether an OTP is validated and
     * sent.
     */
    public Boolean otpRequired = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final Integer LOCATION_PERMISSION_REQUEST = 101;
    /**
     * Both at zero means no fix has arrived yet; onTransferClick shows the location dialog until
     * the location callback replaces them.
     */
    public Double longitude = 0.0, latitude = 0.0;
    public FusedLocationProviderClient locationClient;
    /**
     * Kept so startLocationUpdates and onDestroy can unregister the same callback instance they
     * registered.
     */
    public LocationCallback locationCallback;

    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);
        modeInput = findViewById(R.id.txtMode);
        otpLayout = findViewById(R.id.txtILOTP);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        otpInput = findViewById(R.id.txtOTP);
        remarkInput = findViewById(R.id.txtRemark);
        upiIdLayout = findViewById(R.id.txtILUPIID);
        bankLayout = findViewById(R.id.bankLayout);
        upiIdInput = findViewById(R.id.txtUPIID);
        ipModeLayout = findViewById(R.id.txtIpMode);
        ipAccountLayout = findViewById(R.id.txtIpAccountNumber);
        ipIfscLayout = findViewById(R.id.txtIpIFSCCode);
        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = findViewById(R.id.txtRemitterMobile);
        TextInputLayout ipRemarkLayout = findViewById(R.id.txtIpRemark);

        // Both start hidden; the UPI ID field is shown again only when the mode listener sees the
        // UPI entry picked.
        remitterMobileLayout.setVisibility(View.GONE);
        upiIdLayout.setVisibility(View.GONE);

        // Asks the server whether OTP is needed. The reply sets otpRequired, which the charges
        // reply reads later.
        currentAction = ACTION_CHECK_OTP_AUTH;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.OTP_AUTH_SETTING, params, INSTPayMoneyTransfer.this, true).sendRequest();

        Intent intent = getIntent();
        // The form is filled only when both extras are present; otherwise the fields stay empty.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (INSTPayBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiary_id());
            beneficiaryNameInput.setText(beneficiary.getBene_name());
            accountNumberInput.setText(beneficiary.getAccount());
            ifscInput.setText(beneficiary.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");

            // The dropdown offers only IMPS and NEFT; UPI is set directly below for beneficiaries
            // without a bank.
            ArrayList<String> modeList = new ArrayList<>();
            modeList.add(getResources().getString(R.string.imps));
            modeList.add(getResources().getString(R.string.neft));

            ArrayAdapter<String> adapter = new ArrayAdapter<>(INSTPayMoneyTransfer.this, R.layout.list_item_1, R.id.txt, modeList);
            modeInput.setAdapter(adapter);

            modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any mode pick discards fetched charges and OTP progress, since charges are
                    // requested per mode.
                    resetForm(INSTPayMoneyTransfer.this);
                    String mode = modeInput.getAdapter().getItem(position).toString();
                    if (mode.equals(getResources().getString(R.string.upi))) {
                        bankLayout.setVisibility(View.GONE);
                        upiIdLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankLayout.setVisibility(View.VISIBLE);
                        upiIdLayout.setVisibility(View.GONE);
                    }
                }
            });

            // A bank stored as the text "null" or as empty marks a UPI beneficiary. The mode is
            // fixed to UPI and disabled, the account field is relabelled as UPI ID, IFSC is
            // hidden, and the stored account value is copied into the UPI ID field.
            if (beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                // UPI
                modeInput.setText(R.string.upi);
                modeInput.setEnabled(false);
                ipModeLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
                ipAccountLayout.setHint(R.string.upi_id);
                ipIfscLayout.setVisibility(View.GONE);
                upiIdInput.setText(beneficiary.getAccount());
                upiIdInput.setEnabled(false);
                upiIdLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            remitterMobileInput.setText(mobileNumber);
        }

        // Opens the whole list on tap, so a mode can be picked without typing.
        modeInput.setOnClickListener(v -> modeInput.showDropDown());

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any amount edit, including clearing it, hides charges, OTP and transfer
                // controls, so charges must be fetched again for the new amount.
                resetForm(INSTPayMoneyTransfer.this);
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(transferButton, viewChargesButton, sendOtpButton);

        // Starts the permission check now; the fix it eventually produces is what onTransferClick
        // requires before a transfer.
        checkLocationPermission();
    }

    /**
     * Charges are requested from mode and amount only, both encrypted. The reply is handled in the
     * ACTION_CHARGES branch of navigateAfterLogin.
     */
    public void onViewChargesClick(View view) {
        if (validateInputs()){
            currentAction = ACTION_CHARGES;
            HashMap<String, String> params = new HashMap<>();
            params.put("mode", AppUtils.encryptAes(getTransferMode().toString()));
            params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));

            new ApiRequestTask(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_CHARGES, params, INSTPayMoneyTransfer.this, true).sendRequest();
        }
    }

    /**
     * Checks only mode and amount, the inputs that the charges and OTP requests need, and reports
     * only the first failure. Amount text that does not parse becomes zero, and compareTo(ZERO) <
     * 1 rejects anything not above zero: "abc" and "0" fail, while "0.01" passes.
     */
    public final Boolean validateInputs() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e){
            amount = BigDecimal.ZERO;
        }

        Boolean valid = true;
        if (ViewUtils.isAutoCompleteEqualTo(modeInput, "")) {
            valid = false;
            AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        return valid;
    }

    /**
     * Requests fine location when it is missing, with the answer arriving in
     * onRequestPermissionsResult. When it is already granted, it goes straight to
     * startLocationUpdates.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, LOCATION_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, LOCATION_PERMISSION_REQUEST);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Can run several times: after a permission grant, after the settings resolution, and from the
     * location dialog through checkLocationPermission. It therefore unregisters any earlier
     * callback first, so only one stays registered.
     */
    public final void startLocationUpdates() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // The callback unregisters itself on its first result, making this a one-shot fix.
                // A fresh position needs another call to startLocationUpdates.
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(INSTPayMoneyTransfer.this, new DMTTransactionHistoryDetailsClickListener());
                // A null location keeps the previous coordinates and only shows a toast.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else
                    AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.unable_to_fetch_location));
            }
        };

        LocationRequest locationRequest = ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);

        // checking the location settings before requesting location updates
        Task<LocationSettingsResponse> task = ViewUtils.checkLocationSettings(locationRequest, settingsClient);
        // Updates are requested only after the settings check succeeds, on the looper of the
        // thread running onSuccess.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // RESOLUTION_REQUIRED opens the system prompt to turn on location, whose answer
                // returns to onActivityResult with request code 100. SETTINGS_CHANGE_UNAVAILABLE
                // only shows a toast, and other codes are ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            // requesting a pop up to enabling gps
                            resolvableApiException.startResolutionForResult(INSTPayMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Reuses validateInputs, then sends mode and amount. A status "1" reply in the ACTION_SEND_OTP
     * branch reveals the OTP field and the Transfer button.
     */
    public void onSendOTPClick(View view) {
        if (validateInputs()){
            HashMap<String, String> params = new HashMap<>();
            params.put("txn_mode", AppUtils.encryptAes(getTransferMode().toString()));
            ViewUtils.putTrimmedTextEntry(amountInput, params, "credit_amount");

            currentAction = ACTION_SEND_OTP;
            new ApiRequestTask(this, this, ApiUrls.INST_PAY_SEND_OTP, params, this, true).sendRequest();
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure, so a missing location fix is
     * reported before any field error. Only when every check passes does it ask for confirmation.
     * Yes leads to the PIN screen, and the transfer itself is sent later from onIpAddressReceived.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e){
            amount = BigDecimal.ZERO;
        }

        Boolean valid = true;
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            valid = false;
            showLocationRequiredDialog();
        } else if (ViewUtils.isTextInputEqualTo(beneficiaryCodeInput, "")){
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (ViewUtils.isTextInputEqualTo(beneficiaryNameInput, "")){
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (ViewUtils.isTextInputEqualTo(accountNumberInput, "")){
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if (ViewUtils.isAutoCompleteEqualTo(modeInput, "")){
            valid = false;
            AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (getTransferMode().compareTo(3) == 0 && ViewUtils.isTextInputEqualTo(upiIdInput, "")) {
            valid = false;
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            upiIdInput.requestFocus();
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (otpRequired && ViewUtils.isTextInputEqualTo(otpInput, "")) {
            valid = false;
            otpInput.setError(getResources().getString(R.string.please_enter_otp));
            otpInput.requestFocus();
        } else if (ViewUtils.isTextInputEqualTo(remarkInput, "")){
            valid = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        }

        if (valid) {
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String title = getResources().getString(R.string.dmt);
            // Yes hands off to EnterPIN with request code 9874. onActivityResult continues only
            // when that screen returns RESULT_OK with a true Status extra.
            DialogButton yesButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog d) {
                    d.dismiss();
                    Intent intent = new Intent(INSTPayMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "INST_PAY_DMT");
                    startActivityForResult(intent, 9874);
                }
            });

            DialogButton noButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DismissListener());
            ConfirmationDialog dialog = new ConfirmationDialog(INSTPayMoneyTransfer.this, title, message, false, yesButton, noButton);
            dialog.show();
        }
    }

    /**
     * Maps the selected text back to a code by comparing it with the same string resources. IMPS
     * and NEFT give their TransferMode constants and UPI gives 3; any other text, including empty,
     * gives 0.
     */
    public final Integer getTransferMode() {
        Integer mode = 0;
        String value = ViewUtils.getAutoCompleteValue(modeInput);
        if (value.equals(getResources().getString(R.string.imps)))
            mode = TransferMode.IMPS;
        else if (value.equals(getResources().getString(R.string.neft)))
            mode = TransferMode.NEFT;
        else if (value.equals(getResources().getString(R.string.upi)))
            mode = 3;

        return mode;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a confirmed PIN, the IP fetch runs, and its callback onIpAddressReceived sends the
        // transfer.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                IpAddressFetcher fetcher = new IpAddressFetcher(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this);
                fetcher.fetchIpAddress();
            }
        } else if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationRequiredDialog();
                    break;
            }
        }
    }

    @Override
    public final void onIpAddressReceived(String ip) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setMinimumFractionDigits(4);
        decimalFormat.setMaximumFractionDigits(4);

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        params.put("mode", AppUtils.encryptAes(getTransferMode().toString()));
        ViewUtils.putTrimmedTextEntry(amountInput, params, "amount");
        ViewUtils.putTrimmedTextEntry(accountNumberInput, params, "credit_account");
        ViewUtils.putTrimmedTextEntry(ifscInput, params, "ifsc_code");
        ViewUtils.putTrimmedTextEntry(beneficiaryNameInput, params, "bene_name");
        params.put("latitude", AppUtils.encryptAes(decimalFormat.format(latitude)));
        params.put("longitude", AppUtils.encryptAes(decimalFormat.format(longitude)));
        params.put("ip", AppUtils.encryptAes(ip));
        ViewUtils.putTrimmedTextEntry(remarkInput, params, "remark");
        // The bank comes from the beneficiary passed in the intent, not from a field on screen.
        params.put("bank", AppUtils.encryptAes(beneficiary.getBank()));
        // Both values stay empty strings unless the mode code is 3, when the mode becomes "VPA"
        // and the UPI ID is read from its field.
        String upiMode = "";
        String vpa = "";
        if (getTransferMode().compareTo(3) == 0) {
            upiMode = "VPA";
            vpa = ViewUtils.getTextInputValue(upiIdInput);
        }
        IntentUtils.putEntries(upiMode, params, "upi_mode", vpa, "vpa");

        // Without OTP auth, the otp key is still sent, holding an encrypted empty string.
        params.put("otp", AppUtils.encryptAes(otpRequired ? ViewUtils.getTextInputValue(otpInput) : ""));
        
        // Set just before sending, so the reply is read as a transfer result.
        currentAction = ACTION_TRANSFER;
        new ApiRequestTask(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_TRANSFER, params, INSTPayMoneyTransfer.this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Replies are handled only when isError is false.
        if (!isError) {
            if (currentAction.compareTo(ACTION_CHARGES) == 0) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    if (status.equals("1")) {
                        JSONObject jsonObj = responseObj.getJSONObject("message");

                        String amount = jsonObj.getString("amount");
                        BigDecimal amountValue;
                        try {
                            amountValue = new BigDecimal(amount);
                        } catch (Exception e){
                            amountValue = BigDecimal.ZERO;
                        }

                        // Values are shown rounded half-up to two places: "100" gives "100.00" and
                        // "2.345" gives "2.35". Text that does not parse shows "0.00".
                        amountText.setText(amountValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String charges = jsonObj.getString("charges");
                        BigDecimal chargesValue;
                        try {
                            chargesValue = new BigDecimal(charges);
                        } catch (Exception e){
                            chargesValue = BigDecimal.ZERO;
                        }

                        chargesText.setText(chargesValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Charges replace the View Charges button. The next step shown is Send OTP
                        // when OTP auth is on, otherwise Transfer.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        (otpRequired ? sendOtpButton :transferButton).setVisibility(View.VISIBLE);
                    } else if (status.equals("2")) {
                        // A status of "2" carries error text in message, which is appended to the
                        // failure toast; other statuses besides "1" change nothing.
                        String message = responseObj.getString("message");
                        AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentAction.compareTo(ACTION_TRANSFER) == 0) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    String message = responseObj.getString("message");

                    // The server message is toasted whatever the status; only success or pending
                    // open the receipt.
                    AppUtils.showToast(INSTPayMoneyTransfer.this, message);
                    if (status.equals(StatusCodes2.TXN_SUCCESS.toString()) || status.equals(StatusCodes2.TXN_PENDING.toString())) {
                        String referenceNumber = responseObj.optString("rrn");
                        String requestID = responseObj.optString("txn_id");

                        // Receipt fields are read from the form as it stands now. The whole amount
                        // is reported as successful, "0" as failed, and the displayed charges as
                        // CCF.
                        Intent intent = new Intent(INSTPayMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBank());
                        intent.putExtra("IFSCode",  ifscInput.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        intent.putExtra("Status", (status.equals(StatusCodes2.TXN_SUCCESS.toString())) ? getResources().getString(R.string.success) : getResources().getString(R.string.pending));

                        startActivity(intent);
                        // Finishing removes this screen, so going back from the receipt skips the
                        // completed form.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentAction.compareTo(ACTION_CHECK_OTP_AUTH) == 0) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Only the exact string "1" turns OTP on. A missing key throws JSONException
                    // and leaves it off.
                    String otpAuth = responseObj.getString("aeps_otp_auth");
                    if (otpAuth.equals("1")) {
                        otpRequired = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentAction.compareTo(ACTION_SEND_OTP) == 0) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    String message = responseObj.getString("message");

                    AppUtils.showToast(INSTPayMoneyTransfer.this, message);
                    // Once the OTP is sent, mode and amount are disabled, so the user can no
                    // longer type a new amount. That keeps the amount watcher from resetting the
                    // form and ties the OTP to the values it was sent for.
                    if (status.equals("1")) {
                        sendOtpButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.VISIBLE);
                        otpLayout.setVisibility(View.VISIBLE);
                        modeInput.setEnabled(false);
                        amountInput.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback, in case no fix had arrived yet, so it does not outlive the
        // activity.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Static and applied to the activity passed in. Restores the pre-charges layout, with only
     * View Charges visible and both charges texts cleared. It leaves the OTP text and the enabled
     * state of mode and amount unchanged.
     */
    public static void resetForm(INSTPayMoneyTransfer activity) {
        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);
        activity.sendOtpButton.setVisibility(View.GONE);
        activity.otpLayout.setVisibility(View.GONE);
        activity.amountText.setText("");
        activity.chargesText.setText("");
    }

    // showing location required dialog
    public final void showLocationRequiredDialog() {
        // Not cancelable, so the only way out is the Enable Location button. That button reruns
        // the permission check and, once granted, restarts location updates.
        AlertDialog.Builder builder = new AlertDialog.Builder(INSTPayMoneyTransfer.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });
        final AlertDialog alert = builder.create();
        // A failure while showing the dialog is only printed.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // handling the location permission result
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result other than a granted first entry, including an empty array from an
        // interrupted request, shows the location dialog again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationRequiredDialog();
            }
        }
    }
}
