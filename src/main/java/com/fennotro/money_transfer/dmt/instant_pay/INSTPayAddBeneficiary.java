/*
 * Collects a new money-transfer beneficiary, either a bank account or a UPI ID, validates it, and
 * can check it against the server before submitting it. Screen setup loads the bank list and
 * starts a one-shot location fetch, which fills latitude and longitude. The add and verify actions
 * refuse to run while both coordinates are still 0.0. The verify actions first fetch the device IP
 * with a Volley GET and then send the encrypted verify request. Every ApiRequestTask reply comes
 * back through navigateAfterLogin, which uses the shared requestType field to decide how to parse
 * it, so requestType is set just before each send.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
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
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.VolleySingleton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.BankVerifiedClickListener;
import listeners.LocationUpdatesRemovedListener;
import callbacks.UpiVerifiedClickListener;
import util.IntentUtils;

/**
 * The activity passes itself as the LoginResultCallback to each ApiRequestTask, so every API reply
 * on this screen arrives in navigateAfterLogin.
 */
public class INSTPayAddBeneficiary extends AppCompatActivity implements LoginResultCallback {

    /**
     * Entry in the bank suggestion list; the AutoCompleteTextView filters and shows entries by the
     * text from toString, and picking one copies its ifscCode into the IFSC field.
     */
    public final class BankBranch {
        public final String bankName, ifscCode, placeholder;

        public BankBranch(String bankName, String ifscCode) {
            this.bankName = bankName;
            this.ifscCode = ifscCode;
            this.placeholder = "";
        }

        /**
         * Returning bankName is what the ArrayAdapter displays in the dropdown and matches typed
         * text against.
         */
        @NonNull
        @Override
        public final String toString() {
            return bankName;
        }
    }

    public TextInputEditText txtBeneficiaryName, txtIFSCCode, txtBeneficiaryAccountNumber, txtBeneficiaryMobile, txtUPIAccountName, txtUPIMobileNumber, txtRemitterMobileNumber, txtPhonePeUPI, txtGooglePeUPI;
    public AutoCompleteTextView txtBeneficiaryBank, txtUPISuffix;
    public Button btnAdd, btnVerify, btnUPIVerify;
    /**
     * Replaced with a fresh list on each bank-list reply. Until that reply arrives it is empty, so
     * isBankInList fails and bank validation rejects every bank name.
     */
    public ArrayList<BankBranch> bankList = new ArrayList<>();
    /**
     * Holds the kind of the last request sent. It must be set before sendRequest, because
     * navigateAfterLogin reads it when the reply arrives to pick a parser.
     */
    public Integer requestType = 0;
    /**
     * Distinct codes for the four request kinds; navigateAfterLogin compares them with compareTo,
     * which compares the Integer values rather than object references.
     */
    public final Integer REQUEST_BANK_LIST = 1, REQUEST_ADD = 2, REQUEST_VERIFY_BANK = 3, REQUEST_VERIFY_UPI = 4;
    public TextInputLayout txtILBeneficiaryName, txtILRemitterMobile, txtILUPIResigedMobile, txtILGooglePe;
    public TextView tvBankID;
    public String senderMobile;
    public LinearLayout bankLayout, upiLayout;
    /**
     * Set from the bank_mt and upi_mt extras in onCreate; when either is true the mode picker is
     * hidden and the matching radio button is forced on.
     */
    public Boolean upiMode = false, bankMode = false;
    public RadioGroup radioGroup;
    public RadioButton rbBankAc, rbUPI, rbPhonePe, rbGooglePe;
    public RelativeLayout upiPhonePeLayout;

    // Location Access
    public FusedLocationProviderClient locationClient;
    /**
     * Kept so the same callback can be removed on a restart and in onDestroy; the fused client
     * only stops updates for the exact callback instance it was given.
     */
    public LocationCallback locationCallback;
    /**
     * Permission request code; it is kept apart from 100, which onActivityResult uses for the
     * location-settings resolution.
     */
    public final Integer PERMISSION_REQUEST_CODE = 101;

    /**
     * 0.0 for both means no fix has arrived yet; each action checks this pair and shows the
     * location dialog instead of sending anything.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Entry point of the location flow. If fine location is already granted it goes straight to
     * startLocationUpdates; otherwise the system prompt answers in onRequestPermissionsResult,
     * which either starts updates or shows the location-required dialog.
     */
    public final void requestLocationPermission() {
        // Both branches below issue the same permission request with PERMISSION_REQUEST_CODE, so
        // the result always comes back through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * The lint check is suppressed because every caller reaches this only after the permission
     * check or a grant result.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        // This can run several times (from the dialog, the permission result and the settings
        // result), so any earlier callback is removed first to avoid stacking callbacks.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);

        // Acts as a one-shot fix: the first result removes the callback, so a later fix needs
        // another call to startLocationUpdates.
        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();

                // Removing the updates happens before the null check, so a null location also ends
                // updates; the user then gets a toast and the coordinates stay at 0.0.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(INSTPayAddBeneficiary.this, new LocationUpdatesRemovedListener());

                // Only a real location overwrites the coordinates, which is what lifts the 0.0/0.0
                // block in the add and verify actions.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(INSTPayAddBeneficiary.this, getResources().getString(in.srplus.R.string.unable_to_fetch_location));
                }
            }
        };

        // The request built here is used both for the settings check and for the updates
        // themselves, so the two agree on priority and timing.
        LocationRequest locationRequest = ViewUtils.createLocationRequest(10000L, 5000L, LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Checks that device location settings can satisfy the request before any updates are
        // asked for.
        Task<LocationSettingsResponse> task = ViewUtils.checkLocationSettings(locationRequest, client);

        // Passing the activity scopes these Task listeners to it, so they run on the main thread
        // and are dropped when the activity stops.
        task.addOnSuccessListener(INSTPayAddBeneficiary.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public final void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Looper.myLooper() is the main looper here because onSuccess runs on the main
                // thread, so onLocationResult can write the fields and show toasts directly.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(INSTPayAddBeneficiary.this, new OnFailureListener() {
            // A failed settings check is read as an ApiException status code; any status other
            // than the two cases below does nothing.
            @Override
            public final void onFailure(@NonNull Exception e) {
                switch (((ApiException) e).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Shows the system dialog for turning location on; its answer comes
                            // back to onActivityResult with request code 100.
                            resolvable.startResolutionForResult(INSTPayAddBeneficiary.this, 100);
                        } catch (IntentSender.SendIntentException ex) {
                            AppUtils.showToast(INSTPayAddBeneficiary.this, getResources().getString(in.srplus.R.string.unable_to_execute_request));
                        }
                        break;

                    // The settings cannot be fixed from the app, so the user only gets a toast and
                    // the coordinates stay at 0.0.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(INSTPayAddBeneficiary.this, getResources().getString(in.srplus.R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Exact, case-sensitive match of bankName against each list entry's trimmed name; only the
     * list side is trimmed here. An empty list returns false.
     */
    public final Boolean isBankInList(String bankName, ArrayList<BankBranch> bankList) {
        Boolean isExist = false;
        // The loop runs over the whole list even after a match; the result only records whether
        // any entry matched.
        for (int i = 0; i < bankList.size(); i++) {
            if (bankList.get(i).bankName.trim().equals(bankName)) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Validates the visible form for the selected mode and submits the beneficiary through
     * ApiRequestTask as a REQUEST_ADD. Unlike the verify actions, the location is only a gate here
     * and is not part of the payload.
     */
    public void onAddClick(View view) {
        Boolean flag = true;
        // Both coordinates must be non-zero together to count as "no fix"; a fix with exactly one
        // zero coordinate still passes.
        if (Double.compare(longitude, 0D) == 0 && Double.compare(latitude, 0D) == 0) {
            flag = false;
            showLocationRequiredDialog();
        } else {

            // The chain stops at the first failing field, so only one error is shown and that
            // field gets focus; each check is tied to the mode by testing the radio buttons.
            View focusView = null;
            // Bank mode checks fields in this order: name, bank present, bank in the loaded list,
            // IFSC present, IFSC length, account number, then mobile.
            if (rbBankAc.isChecked() && ViewUtils.isTextInputEqualTo(txtBeneficiaryName, "")) {
                txtBeneficiaryName.setError(getResources().getString(in.srplus.R.string.please_enter_beneficiary_name));
                focusView = txtBeneficiaryName;
                flag = false;
            } else if (rbBankAc.isChecked() && ViewUtils.isAutoCompleteEqualTo(txtBeneficiaryBank, "")) {
                txtBeneficiaryBank.setError(getResources().getString(in.srplus.R.string.please_enter_beneficiary_bank));
                focusView = txtBeneficiaryBank;
                flag = false;
            } else if (rbBankAc.isChecked() && !isBankInList(ViewUtils.getAutoCompleteValue(txtBeneficiaryBank), bankList)) {
                txtBeneficiaryBank.setError(getResources().getString(in.srplus.R.string.please_enter_valid_beneficiary_bank));
                focusView = txtBeneficiaryBank;
                flag = false;
            } else if (rbBankAc.isChecked() && ViewUtils.isTextInputEqualTo(txtIFSCCode, "")) {
                txtIFSCCode.setError(getResources().getString(in.srplus.R.string.please_enter_ifsc_code));
                focusView = txtIFSCCode;
                flag = false;
            } else if (rbBankAc.isChecked() && ViewUtils.getTextInputLength(txtIFSCCode) < 11) {
                txtIFSCCode.setError(getResources().getString(in.srplus.R.string.please_enter_valid_ifsc_code));
                focusView = txtIFSCCode;
                flag = false;
            } else if (rbBankAc.isChecked() && ViewUtils.isTextInputEqualTo(txtBeneficiaryAccountNumber, "")) {
                txtBeneficiaryAccountNumber.setError(getResources().getString(in.srplus.R.string.please_enter_account_number));
                focusView = txtBeneficiaryAccountNumber;
                flag = false;
            } else if (rbBankAc.isChecked() && (ViewUtils.getTextInputLength(txtBeneficiaryMobile) != 10 || !ViewUtils.isTextInputFilled(txtBeneficiaryMobile))) {
                txtBeneficiaryMobile.setError(getResources().getString(in.srplus.R.string.please_enter_valid_beneficiary_mobile_number));
                focusView = txtBeneficiaryMobile;
                flag = false;
            } else if (rbUPI.isChecked() && rbPhonePe.isChecked() && ViewUtils.isTextInputEqualTo(txtPhonePeUPI, "")) {
                txtPhonePeUPI.setError(getResources().getString(in.srplus.R.string.please_enter_upi_id));
                focusView = txtPhonePeUPI;
                flag = false;
            } else if (rbUPI.isChecked() && rbGooglePe.isChecked() && ViewUtils.isTextInputEqualTo(txtGooglePeUPI, "")) {
                txtGooglePeUPI.setError(getResources().getString(in.srplus.R.string.please_enter_upi_id));
                focusView = txtGooglePeUPI;
                flag = false;
            } else if (rbUPI.isChecked() && ViewUtils.isTextInputEqualTo(txtUPIAccountName, "")) {
                txtUPIAccountName.setError(getResources().getString(in.srplus.R.string.please_enter_account_name));
                focusView = txtUPIAccountName;
                flag = false;
            } else if (rbUPI.isChecked() && (ViewUtils.getTextInputLength(txtUPIMobileNumber) != 10 || !ViewUtils.isTextInputFilled(txtUPIMobileNumber))) {
                txtUPIMobileNumber.setError(getResources().getString(in.srplus.R.string.please_enter_valid_mobile_number));
                focusView = txtUPIMobileNumber;
                flag = false;
            }

            // flag stays true only if the location gate and every check for the active mode
            // passed; otherwise the field that failed gets focus.
            if (flag) {
                HashMap<String, String> user = new HashMap<String, String>();

                String accountNo = null;
                String customerMobile = null;
                String accountHolderName = null;

                // The bank key is sent only in bank mode. The other fields below are filled from
                // whichever form group is active.
                if (rbBankAc.isChecked()) {
                    accountNo = ViewUtils.getTextInputValue(txtBeneficiaryAccountNumber);
                    customerMobile = ViewUtils.getTextInputValue(txtBeneficiaryMobile);
                    accountHolderName = ViewUtils.getTextInputValue(txtBeneficiaryName);
                    user.put("bank", AppUtils.encryptAes(txtBeneficiaryBank.getText().toString().trim()));
                } else {
                    // For the PhonePe option the ID is the typed handle plus the suffix field,
                    // e.g. "abc" and "@ybl" give "abc@ybl". The Google Pay option takes the whole
                    // ID from its own field.
                    if (rbPhonePe.isChecked()) {
                        accountNo = txtPhonePeUPI.getText().toString().trim() + txtUPISuffix.getText().toString().trim();
                    } else {
                        accountNo = ViewUtils.getTextInputValue(txtGooglePeUPI);
                    }
                    customerMobile = ViewUtils.getTextInputValue(txtUPIMobileNumber);
                    accountHolderName = ViewUtils.getTextInputValue(txtUPIAccountName);
                }

                // The holder name and account number (or UPI ID) go into the payload under
                // "bene_name" and "account_number".
                IntentUtils.putEntries(accountHolderName, user, "bene_name",
                        accountNo, "account_number");
                // ifsc is always sent and always read from the IFSC field, including in UPI mode.
                user.put("ifsc", AppUtils.encryptAes(txtIFSCCode.getText().toString().trim()));
                user.put("customer_mobile", AppUtils.encryptAes(customerMobile));
                user.put("sender_mobile", AppUtils.encryptAes(senderMobile));

                String url = ApiUrls.addBeneficiaryUrl;
                // Set just before the send so that navigateAfterLogin parses the reply as an add
                // result.
                requestType = REQUEST_ADD;
                new ApiRequestTask(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, url, user, INSTPayAddBeneficiary.this, true).sendRequest();
            } else {
                // Focus moves to the first field that failed, where setError already placed the
                // message.
                focusView.requestFocus();
            }
        }
    }

    /**
     * Order matters here. Views are bound before the listeners and intent handling that use them,
     * the IFSC filters are set, and then the bank list request and the location flow start.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(in.srplus.R.layout.activity_instpay_add_beneficiary);

        getSupportActionBar().setTitle(in.srplus.R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtBeneficiaryName = findViewById(in.srplus.R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(in.srplus.R.id.txtIFSCCode);
        txtBeneficiaryAccountNumber = findViewById(in.srplus.R.id.txtAccountNumber);
        txtBeneficiaryMobile = findViewById(in.srplus.R.id.txtBeneficiaryMobile);
        txtBeneficiaryBank = findViewById(in.srplus.R.id.txtBeneficiaryBank);
        btnAdd = findViewById(in.srplus.R.id.btnAdd);
        btnVerify = findViewById(in.srplus.R.id.btnVerify);
        txtILBeneficiaryName = findViewById(in.srplus.R.id.txtIpBeneficiaryName);
        bankLayout = findViewById(in.srplus.R.id.bankLayout);
        upiLayout = findViewById(in.srplus.R.id.upiLayout);
        rbBankAc = findViewById(in.srplus.R.id.rbBankAccount);
        rbUPI = findViewById(in.srplus.R.id.rbUPI);
        radioGroup = findViewById(in.srplus.R.id.radioGroup);
        upiPhonePeLayout = findViewById(in.srplus.R.id.phonePeUPILayout);
        txtUPISuffix = findViewById(in.srplus.R.id.txtUPISuffix);
        rbPhonePe = findViewById(in.srplus.R.id.rbPhonePe);
        rbGooglePe = findViewById(in.srplus.R.id.rbGooglePay);
        txtPhonePeUPI = findViewById(in.srplus.R.id.txtPhonePeUPIID);
        txtILGooglePe = findViewById(in.srplus.R.id.txtIpGooglePeUPIID);
        txtGooglePeUPI = findViewById(in.srplus.R.id.txtGooglePeUPIID);
        btnUPIVerify = findViewById(in.srplus.R.id.btnUPIVerify);
        txtUPIAccountName = findViewById(in.srplus.R.id.txtUPIAccountName);
        txtUPIMobileNumber = findViewById(in.srplus.R.id.txtMobileNumber);
        txtILUPIResigedMobile = findViewById(in.srplus.R.id.txtIpUPIAccountName);
        tvBankID = findViewById(in.srplus.R.id.tvBankID);
        txtILRemitterMobile = findViewById(in.srplus.R.id.txtILRemitterMobile);
        txtRemitterMobileNumber = findViewById(in.srplus.R.id.txtRemitterMobile);

        // Initial state: the remitter field is hidden, and the bank form shows while the UPI form
        // and the Google Pay ID input are hidden.
        txtILRemitterMobile.setVisibility(View.GONE);
        upiLayout.setVisibility(View.GONE);
        txtILGooglePe.setVisibility(View.GONE);

        // Only rbBankAc is listened to. Unchecking it, which happens when the other radio in the
        // group is chosen, swaps the bank form out for the UPI form.
        rbBankAc.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bankLayout.setVisibility(View.VISIBLE);
                    upiLayout.setVisibility(View.GONE);
                } else {
                    bankLayout.setVisibility(View.GONE);
                    upiLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each change shows one UPI input and clears the input it just showed, so the newly
        // visible ID field starts empty.
        rbPhonePe.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    upiPhonePeLayout.setVisibility(View.VISIBLE);
                    txtILGooglePe.setVisibility(View.GONE);
                    txtPhonePeUPI.setText("");
                } else {
                    upiPhonePeLayout.setVisibility(View.GONE);
                    txtILGooglePe.setVisibility(View.VISIBLE);
                    txtGooglePeUPI.setText("");
                }
            }
        });

        // Fixed suffix suggestions for the PhonePe handle; the chosen suffix is added after the
        // typed handle when the ID is built.
        ArrayList<String> suggestions = new ArrayList<>();
        suggestions.add("@ybl");
        suggestions.add("@ibl");
        suggestions.add("@axl");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,in.srplus.R.layout.list_item,in.srplus.R.id.txt, suggestions);
        txtUPISuffix.setAdapter(adapter);

        // Get Intent
        Intent intent = getIntent();
        // The sender mobile is set only when both extras are present. Every request payload reads
        // senderMobile, and the mode restrictions below are applied only inside this block.
        if (intent.hasExtra("RemitterID") && intent.hasExtra("MobileNumber")) {
            intent.getStringExtra("RemitterID");
            senderMobile = intent.getStringExtra("MobileNumber");

            // Both mode extras must be present before either is read; each defaults to false.
            if (intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankMode = intent.getBooleanExtra("bank_mt", false);
                upiMode = intent.getBooleanExtra("upi_mt", false);

                // If both flags are true, bank mode wins because it is tested first.
                if (bankMode || upiMode) {
                    radioGroup.setVisibility(View.GONE);
                    if (bankMode) {
                        rbBankAc.setChecked(true);
                    } else if (upiMode) {
                        rbUPI.setChecked(true);
                    }
                }
            }

            // This runs after the mode flags, so upi_status false overrides them. For example,
            // bank_mt=false, upi_mt=true, upi_status=false first checks rbUPI, then ends with
            // rbBankAc checked and the picker hidden.
            if (intent.hasExtra("upi_status")) {
                if (!IntentUtils.getBooleanExtra(intent, "upi_status", false)) {
                    radioGroup.setVisibility(View.GONE);
                    rbBankAc.setChecked(true);
                }
            }

            txtRemitterMobileNumber.setText(senderMobile);
        }

        // AllCaps upper-cases input as it is typed and LengthFilter stops it at 11 characters,
        // e.g. typing "abcd0123456" gives "ABCD0123456".
        txtIFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The bank list is requested with an empty parameter map; requestType is set first so the
        // reply fills bankList and the bank field's adapter.
        requestType = REQUEST_BANK_LIST;
        String url = ApiUrls.bankListUrl;
        new ApiRequestTask(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, url, new HashMap<>(), INSTPayAddBeneficiary.this, true).sendRequest();

        // Click effect applied to the three action buttons.
        com.fennotro.data.ViewUtils.applyClickEffect(btnAdd, btnVerify, btnUPIVerify);

        // Started last, after the bank-list request has been sent; its result is what the action
        // buttons later depend on.
        requestLocationPermission();
    }

    /**
     * Request code 100 is the settings resolution started in startLocationUpdates. OK restarts the
     * location flow; cancel shows the location-required dialog, and any other result is ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationRequiredDialog();
                    break;
            }
        }
    }

    /**
     * Answers the prompt from requestLocationPermission. A grant starts updates; a denial or an
     * empty result, as with an interrupted request, shows the location-required dialog.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The length check comes first so that an empty grantResults array cannot be indexed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationRequiredDialog();
            }
        }
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Removes the pending location callback so it does not outlive the activity; it may still be
     * registered if no fix ever arrived.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Bank verify runs in two steps. A Volley GET fetches the IP, and its success handler builds
     * the verify payload and sends it as REQUEST_VERIFY_BANK. Location and the bank, IFSC and
     * account fields must be valid first; the beneficiary name and mobile are not checked here.
     */
    public void onVerifyClick(View view) {
        Boolean flag = true;
        if (Double.compare(longitude, 0D) == 0 && Double.compare(latitude, 0D) == 0) {
            flag = false;
            showLocationRequiredDialog();
        } else {

            View focusView = null;

            // Same order as in onAddClick's bank checks, but without testing the radio buttons,
            // because this button belongs to the bank form.
            if (ViewUtils.isAutoCompleteEqualTo(txtBeneficiaryBank, "")) {
                txtBeneficiaryBank.setError(getResources().getString(in.srplus.R.string.please_enter_beneficiary_bank));
                focusView = txtBeneficiaryBank;
                flag = false;
            } else if (!isBankInList(ViewUtils.getAutoCompleteValue(txtBeneficiaryBank), bankList)) {
                txtBeneficiaryBank.setError(getResources().getString(in.srplus.R.string.please_enter_valid_beneficiary_bank));
                focusView = txtBeneficiaryBank;
                flag = false;
            } else if (ViewUtils.isTextInputEqualTo(txtIFSCCode, "")) {
                txtIFSCCode.setError(getResources().getString(in.srplus.R.string.please_enter_ifsc_code));
                focusView = txtIFSCCode;
                flag = false;
            } else if (ViewUtils.getTextInputLength(txtIFSCCode) < 11) {
                txtIFSCCode.setError(getResources().getString(in.srplus.R.string.please_enter_valid_ifsc_code));
                focusView = txtIFSCCode;
                flag = false;
            } else if (ViewUtils.isTextInputEqualTo(txtBeneficiaryAccountNumber, "")) {
                txtBeneficiaryAccountNumber.setError(getResources().getString(in.srplus.R.string.please_enter_account_number));
                focusView = txtBeneficiaryAccountNumber;
                flag = false;
            }

            // Nothing is sent if any check failed; the IP request is only queued after validation
            // passes.
            if (flag) {
                RequestQueue queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
                String url = ApiUrls.CHECK_IP_URL;
                // Method 0 is Volley's GET. The IP body comes back as plain text and is trimmed
                // before use.
                Request stringRequest = new StringRequest(0, url, new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                        // Coordinates are sent with exactly four decimals, and US symbols keep the
                        // decimal separator as "."; for example, 12.971598 becomes "12.9716" and
                        // 77.5 becomes "77.5000".
                        DecimalFormat df = new DecimalFormat();
                        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                        df.setMinimumFractionDigits(4);
                        df.setMaximumFractionDigits(4);
                        HashMap<String, String> user = new HashMap<String, String>();
                        user.put("mobile_number", AppUtils.encryptAes(senderMobile));
                        // The trimmed account number is put in under "account_number"; every other
                        // value in this map goes through AppUtils.encryptAes.
                        ViewUtils.putTrimmedTextEntry(txtBeneficiaryAccountNumber, user, "account_number");
                        user.put("ifsc_code", AppUtils.encryptAes(txtIFSCCode.getText().toString().trim()));
                        user.put("bene_name", AppUtils.encryptAes("ABC"));
                        user.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                        user.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                        // The IP text from the first request goes into the payload, which is why
                        // the verify call can only be sent from this success handler.
                        user.put("ip", AppUtils.encryptAes(response.trim()));
                        user.put("bank", AppUtils.encryptAes(txtBeneficiaryBank.getText().toString().trim()));
                        requestType = REQUEST_VERIFY_BANK;
                        String url = ApiUrls.verifyAccountUrl;
                        new ApiRequestTask(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, url, user, INSTPayAddBeneficiary.this, true).sendRequest();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        AppUtils.showToast(INSTPayAddBeneficiary.this, "Error fetching IP Address.");
                        FirebaseCrashlytics.getInstance().log(url);
                        FirebaseCrashlytics.getInstance().log("IP Address Error");
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
                // 60000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a slow or failed
                // IP lookup goes straight to the error listener after at most one attempt.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
                queue.add(stringRequest);

            } else {
                focusView.requestFocus();
            }
        }
    }

    /**
     * UPI verify follows the same two-step IP-then-verify flow as onVerifyClick. It checks only
     * the ID field of the selected app; the account name and mobile are left to onAddClick.
     */
    public void onUPIVerifyClick(View view) {
        Boolean flag = true;
        if (Double.compare(longitude, 0D) == 0 && Double.compare(latitude, 0D) == 0) {
            flag = false;
            showLocationRequiredDialog();
        } else {

            View focusView = null;

            // If neither app radio is checked, neither check applies and the request goes ahead.
            if (rbPhonePe.isChecked() && ViewUtils.isTextInputEqualTo(txtPhonePeUPI, "")) {
                txtPhonePeUPI.setError(getResources().getString(in.srplus.R.string.please_enter_upi_id));
                focusView = txtPhonePeUPI;
                flag = false;
            } else if (rbGooglePe.isChecked() && ViewUtils.isTextInputEqualTo(txtGooglePeUPI, "")) {
                txtGooglePeUPI.setError(getResources().getString(in.srplus.R.string.please_enter_upi_id));
                focusView = txtGooglePeUPI;
                flag = false;
            }

            if (flag) {
                RequestQueue queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
                String url = ApiUrls.CHECK_IP_URL;
                Request stringRequest = new StringRequest(0, url, new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                        // The ID is rebuilt from the fields when the IP reply arrives, so the
                        // payload reflects the field contents at that moment, not at the click.
                        String accountNo = null;

                        if (rbPhonePe.isChecked()) {
                            accountNo = txtPhonePeUPI.getText().toString().trim() + txtUPISuffix.getText().toString().trim();
                        } else {
                            accountNo = ViewUtils.getTextInputValue(txtGooglePeUPI);
                        }

                        DecimalFormat df = new DecimalFormat();
                        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                        df.setMinimumFractionDigits(4);
                        df.setMaximumFractionDigits(4);
                        HashMap<String, String> user = new HashMap<String, String>();
                        user.put("mobile_number", AppUtils.encryptAes(senderMobile));
                        user.put("account_number", AppUtils.encryptAes(accountNo));
                        // ifsc_code goes through encryptAes with an empty value in UPI mode.
                        user.put("ifsc_code", AppUtils.encryptAes(""));
                        user.put("bene_name", AppUtils.encryptAes("ABC"));
                        user.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                        user.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                        user.put("ip", AppUtils.encryptAes(response.trim()));
                        // The UPI ID is sent twice, as account_number and as vpa, together with
                        // upi_mode "VPA".
                        user.put("upi_mode", AppUtils.encryptAes("VPA"));
                        user.put("vpa", AppUtils.encryptAes(accountNo));
                        requestType = REQUEST_VERIFY_UPI;
                        String url = ApiUrls.verifyAccountUrl;
                        new ApiRequestTask(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, url, user, INSTPayAddBeneficiary.this, true).sendRequest();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        AppUtils.showToast(INSTPayAddBeneficiary.this, "Error fetching IP Address.");
                        FirebaseCrashlytics.getInstance().log(url);
                        FirebaseCrashlytics.getInstance().log("IP Address Error");
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
                queue.add(stringRequest);

            } else {
                focusView.requestFocus();
            }
        }
    }

    /**
     * Single handler for every ApiRequestTask reply. It ignores replies flagged as errors and
     * parses the rest according to the current requestType.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Error replies get no handling here; the current state and bankList stay as they were.
        if (!isError) {
            if (requestType.compareTo(REQUEST_BANK_LIST) == 0) {
                // The list is reset before parsing. A status other than "1" leaves it empty, and a
                // parse exception partway through keeps only the entries added before the failure.
                bankList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String bank_name = object.getString("bank_name");
                            String bank_ifsc = object.getString("branch_ifsc");

                            BankBranch bank = new BankBranch(bank_name, bank_ifsc);

                            bankList.add(bank);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(INSTPayAddBeneficiary.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is attached even when parsing failed, so the field always ends up
                // showing the current bankList.
                ArrayAdapter<BankBranch> adapter = new ArrayAdapter<BankBranch>(this, in.srplus.R.layout.list_item, in.srplus.R.id.txt, bankList);
                txtBeneficiaryBank.setAdapter(adapter);
                // Suggestions appear only after three characters have been typed.
                txtBeneficiaryBank.setThreshold(3);

                // Selecting a suggestion fills the IFSC field from that entry, which also
                // satisfies the IFSC checks because the stored code goes through the same
                // 11-character filter.
                txtBeneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is read from the adapter because the position refers to the
                        // filtered dropdown list, not to bankList.
                        BankBranch selectedItem = (BankBranch) txtBeneficiaryBank.getAdapter().getItem(position);
                        txtIFSCCode.setText(selectedItem.ifscCode);
                        tvBankID.setText(selectedItem.placeholder);
                    }
                });
            } else if (requestType.compareTo(REQUEST_ADD) == 0) {
                // The add reply may be a bare "1" (success) or "2" (failure); anything else is
                // parsed as JSON.
                if (response.equals("1")) {
                    AppUtils.showToast(INSTPayAddBeneficiary.this, getResources().getString(in.srplus.R.string.beneficiary_added_successfully));
                    Intent i = new Intent(INSTPayAddBeneficiary.this, INSTPayBeneficiaries.class);
                    // The Intent only carries the result back to the caller.
                    setResult(RESULT_OK, i);
                    finish();
                } else if (response.equals("2")) {
                    AppUtils.showToast(INSTPayAddBeneficiary.this, getResources().getString(in.srplus.R.string.failed_to_add_beneficiary));
                } else {
                    // For a JSON reply the message is always shown. The activity finishes only
                    // when status is "1" and data.beneficiary.status is "1"; a missing key throws
                    // JSONException, which is printed, and the screen stays open.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(INSTPayAddBeneficiary.this, message);
                        if (status.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // data.remitter.id must be present; its value is read but not used.
                            data.getJSONObject("remitter").getString("id");
                            String status_text = data.getJSONObject("beneficiary").getString("status");
                            if (status_text.equals("1")) {
                                Intent i = new Intent(INSTPayAddBeneficiary.this, INSTPayBeneficiaries.class);
                                setResult(RESULT_OK, i);
                                finish();
                            } else if (status_text.equals("0")) {

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(REQUEST_VERIFY_BANK) == 0) {
                // Verify reply: status "1" brings up a dialog with the verified name, and any
                // other status only toasts the message. A reply missing status, message or (on
                // success) name is printed and ignored.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {

                        // The verified holder name comes from the reply; the bank, IFSC and
                        // account shown next to it are read from the form fields.
                        String name = jsonObject.getString("name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(INSTPayAddBeneficiary.this);
                        // The dialog cannot be dismissed by back or an outside touch, so btnOK is
                        // the only way out.
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(INSTPayAddBeneficiary.this);
                        View dialogView = inflater.inflate(in.srplus.R.layout.verify_account_dialog, null);

                        TextView tvMessage = dialogView.findViewById(in.srplus.R.id.tvMessage);
                        TextView tvName = dialogView.findViewById(in.srplus.R.id.tvAccountHolderName);
                        TextView tvBank = dialogView.findViewById(in.srplus.R.id.tvBank);
                        TextView tvIFSCCode = dialogView.findViewById(in.srplus.R.id.tvIFSCCode);
                        TextView tvAccountNumber = dialogView.findViewById(in.srplus.R.id.tvAccountNumber);
                        Button btnOK = dialogView.findViewById(in.srplus.R.id.btnOK);

                        tvName.setText(name);
                        tvMessage.setText(message);
                        tvBank.setText(txtBeneficiaryBank.getText().toString().trim());
                        tvIFSCCode.setText(txtIFSCCode.getText().toString().trim());
                        tvAccountNumber.setText(txtBeneficiaryAccountNumber.getText().toString().trim());

                        builder.setView(dialogView);

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // The listener gets the activity, the dialog and the verified name. It is
                        // attached after show, on the button inside the inflated view.
                        btnOK.setOnClickListener(new BankVerifiedClickListener(INSTPayAddBeneficiary.this, dialog, name));

                        com.fennotro.data.ViewUtils.applyClickEffect(btnOK);

                    } else {
                        AppUtils.showToast(INSTPayAddBeneficiary.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_VERIFY_UPI) == 0) {
                // UPI verify reply, handled like the bank case but in the same dialog layout,
                // relabelled for UPI.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {

                        String name = jsonObject.getString("name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(INSTPayAddBeneficiary.this);
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(INSTPayAddBeneficiary.this);
                        View dialogView = inflater.inflate(in.srplus.R.layout.verify_account_dialog, null);

                        TextView tvMessage = dialogView.findViewById(in.srplus.R.id.tvMessage);
                        TextView tvName = dialogView.findViewById(in.srplus.R.id.tvAccountHolderName);
                        TextView tvAccountNumber = dialogView.findViewById(in.srplus.R.id.tvAccountNumber);
                        TextView tvACHolderNameLabel = dialogView.findViewById(in.srplus.R.id.tvAcHolderNameLabel);
                        TextView tvACNumberLabel = dialogView.findViewById(in.srplus.R.id.tvAccountNumberLabel);
                        Button btnOK = dialogView.findViewById(in.srplus.R.id.btnOK);
                        LinearLayout lLayoutBank = dialogView.findViewById(in.srplus.R.id.bankLayout);
                        LinearLayout lLayoutIFSC = dialogView.findViewById(in.srplus.R.id.ifscLayout);

                        tvName.setText(name);
                        tvMessage.setText(message);
                        // The ID shown is rebuilt from the current fields the same way as in the
                        // request, so edits made while the request was in flight show up here.
                        String accNo;
                        if (rbPhonePe.isChecked()) {
                            accNo = txtPhonePeUPI.getText().toString().trim() + txtUPISuffix.getText().toString().trim();
                        } else {
                            accNo = txtGooglePeUPI.getText().toString().trim();
                        }
                        tvAccountNumber.setText(accNo);
                        tvACHolderNameLabel.setText(in.srplus.R.string.account_name);
                        tvACNumberLabel.setText(in.srplus.R.string.upi);
                        // The bank and IFSC rows of the shared layout are hidden because a UPI
                        // check has no values for them.
                        lLayoutBank.setVisibility(View.GONE);
                        lLayoutIFSC.setVisibility(View.GONE);

                        builder.setView(dialogView);

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // Same pattern as the bank case, with the UPI listener and the verified
                        // account name.
                        btnOK.setOnClickListener(new UpiVerifiedClickListener(INSTPayAddBeneficiary.this, dialog, name));

                        com.fennotro.data.ViewUtils.applyClickEffect(btnOK);

                    } else {
                        AppUtils.showToast(INSTPayAddBeneficiary.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Non-cancelable prompt whose only button restarts requestLocationPermission, so it can lead
     * to the system prompt, the settings resolution or straight to updates.
     */
    public final void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(in.srplus.R.string.please_enable_location);
        builder.setMessage(in.srplus.R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(in.srplus.R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        AlertDialog alert = builder.create();
        // Any exception from show is printed and swallowed, so a failed show leaves the screen as
        // it was without a prompt.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
