/*
 * Lets the user enter an AEPS beneficiary as either a bank account (name, bank, IFSC, account
 * number) or a UPI ID (ID and holder name), check the fields, and post them to the add or update
 * endpoint. onCreate binds the views, starts loading the bank list, and fills the form from intent
 * extras when an existing beneficiary is passed in. Both verify buttons need a location fix first.
 * While latitude and longitude are both zero, they show a dialog that leads through the permission
 * and settings checks to requestCurrentLocation. Replies to ApiRequestTask calls come back through
 * navigateAfterLogin, which picks a parser from the shared requestType field set just before each
 * request.
 */
package com.fennotro.money_transfer.aeps;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.ViewUtils;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BankItem;
import com.fennotro.data.ListCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.VolleySingleton;

import app.response.ResponseHandler;

import in.srplus.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The activity is both the LoginResultCallback that receives text replies and the ListCallback
 * that receives a loaded bank list, and it passes itself into each request it starts.
 */
public class AEPSAddBeneficiary extends AppCompatActivity implements LoginResultCallback, ListCallback {

    public TextInputEditText beneficiaryNameInput, ifscCodeInput, accountNumberInput;
    /**
     * Holds the code of the request sent last, and navigateAfterLogin compares against it to
     * choose how to parse a reply. It starts at 0, which matches no branch there.
     */
    public Integer requestType = 0;
    /**
     * Four distinct codes, one per kind of reply that navigateAfterLogin can parse.
     */
    public final Integer bankListRequestCode = 1, addBeneficiaryRequestCode = 2, verifyBankRequestCode = 3, verifyUpiRequestCode = 4;
    public AutoCompleteTextView bankNameInput;
    /**
     * Backs the bank autocomplete and isValidBank. It is replaced as a whole by onListLoaded or by
     * the bank-list branch, not added to piecemeal.
     */
    public ArrayList<BankItem> bankList = new ArrayList<>();
    /**
     * Set only when both intent extras are present. onAddClick reads its id only when isUpdate is
     * true.
     */
    public AEPSBeneficiary beneficiary;
    public Button addButton;
    /**
     * Receives the bank id of the picked suggestion or of the prefilled beneficiary.
     */
    public TextView bankIdView;
    public Boolean isUpdate = false;
    public RadioGroup radioGroup;
    public RadioButton bankAccountRadio, upiRadio;
    public LinearLayout bankLayout, upiLayout, bankVerifyLayout, upiVerifyLayout;
    public TextInputEditText upiAccountHolderNameInput, upiIdInput;
    public TextInputLayout beneficiaryNameLayout, upiAccountHolderNameLayout;
    /**
     * A value of exactly 0.0 for both means no fix yet. The verify handlers test that pair and
     * show the location dialog instead of sending.
     */
    public Double latitude = 0.0, longitude = 0.0;
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Kept apart from the code 100 used for the location-settings resolution, so onActivityResult
     * and onRequestPermissionsResult each handle only their own flow.
     */
    public final Integer locationPermissionRequestCode = 101;

    /**
     * Gets a single location fix. It first checks that device settings allow a high-accuracy
     * request, then subscribes to updates. The callback unsubscribes on its first result, so only
     * one fix is stored per call.
     */
    public final void requestCurrentLocation() {

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Location location = locationResult.getLastLocation();
                // Unsubscribes before using the fix, so later updates do not keep overwriting
                // latitude and longitude. The empty completion listener only ties the task to this
                // activity.
                fusedLocationClient
                        .removeLocationUpdates(this)
                        .addOnCompleteListener(AEPSAddBeneficiary.this, task -> {});

                // A null location keeps the earlier coordinates, which are still 0.0 on first use,
                // so the verify buttons keep showing the location dialog.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSAddBeneficiary.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Passes 10 000 ms and 5 000 ms with high-accuracy priority to the helper that builds the
        // request.
        LocationRequest locationRequest = ViewUtils.createLocationRequest(10 * 1000L, 5 * 1000L, LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Updates start only after the settings check succeeds, and they are delivered on the
        // calling thread's looper.
        ViewUtils.checkLocationSettings(locationRequest, settingsClient)
                .addOnSuccessListener(this, locationSettingsResponse -> fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper()))
                .addOnFailureListener(this, e -> {
                    // The failure is cast to ApiException to read its status. Status codes other
                    // than the two below show nothing.
                    switch (((ApiException) e).getStatusCode()) {
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            AppUtils.showToast(this, getResources().getString(R.string.gps_not_enabled));
                            break;
                        // Settings the user can change open the system resolution dialog with
                        // request code 100. Its outcome arrives in onActivityResult.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(this, 100);
                            } catch (IntentSender.SendIntentException e1) {
                                AppUtils.showToast(this, getResources().getString(R.string.unable_to_execute_request));
                            }
                            break;
                    }
                });
    }

    /**
     * Checks the visible form and stops at the first failing field, because the checks form one
     * else-if chain, then sends the add or update request. Example: with the bank radio checked, a
     * name filled and a typed bank that is not in bankList, only the bank field gets an error and
     * focus, and no request is sent.
     */
    public void onAddClick(View view) {
        Boolean isValid = true;
        View firstInvalidView = null;

        if (bankAccountRadio.isChecked() && ViewUtils.isTextInputEqualTo(beneficiaryNameInput, "")) {
            isValid = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            if (firstInvalidView == null) firstInvalidView = beneficiaryNameInput;
        } else if (bankAccountRadio.isChecked() && ViewUtils.isAutoCompleteEqualTo(bankNameInput, "")) {
            isValid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            if (firstInvalidView == null) firstInvalidView = bankNameInput;
        } else if (bankAccountRadio.isChecked() && !ViewUtils.isAutoCompleteEqualTo(bankNameInput, "") && !isValidBank(ViewUtils.getAutoCompleteValue(bankNameInput))) {
            isValid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
            if (firstInvalidView == null) firstInvalidView = bankNameInput;
        } else if (bankAccountRadio.isChecked() && ViewUtils.isTextInputEqualTo(ifscCodeInput, "")) {
            isValid = false;
            ifscCodeInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
            if (firstInvalidView == null) firstInvalidView = ifscCodeInput;
        } else if (bankAccountRadio.isChecked() && ViewUtils.getTextInputLength(ifscCodeInput) < 11) {
            isValid = false;
            ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            if (firstInvalidView == null) firstInvalidView = ifscCodeInput;
        } else if (bankAccountRadio.isChecked() && ViewUtils.isTextInputEqualTo(accountNumberInput, "")) {
            isValid = false;
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            if (firstInvalidView == null) firstInvalidView = accountNumberInput;
        } else if (upiRadio.isChecked() && ViewUtils.isTextInputEqualTo(upiIdInput, "")) {
            isValid = false;
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            if (firstInvalidView == null) firstInvalidView = upiIdInput;
        } else if (upiRadio.isChecked() && ViewUtils.isTextInputEqualTo(upiAccountHolderNameInput, "")) {
            isValid = false;
            upiAccountHolderNameInput.setError(getResources().getString(R.string.please_enter_account_holder_name));
            if (firstInvalidView == null) firstInvalidView = upiAccountHolderNameInput;
        }

        if (firstInvalidView != null) {
            firstInvalidView.requestFocus();
        }

        if (isValid) {
            // Set before sending, so navigateAfterLogin parses the reply as an add/update result.
            requestType = addBeneficiaryRequestCode;

            HashMap<String, String> param = new HashMap<>();
            // Bank payloads also carry the user's mobile number and the bank name, encrypted here.
            // The UPI payload reuses the account_number and bene_name keys for the UPI ID and the
            // holder name.
            if (bankAccountRadio.isChecked()) {
                param.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
                param.put("bank_name", AppUtils.encryptAes(bankNameInput.getText().toString().trim()));
                ViewUtils.putTrimmedTextEntry(accountNumberInput, param, "account_number");
                ViewUtils.putTrimmedTextEntry(ifscCodeInput, param, "ifsc");

                ViewUtils.putTrimmedTextEntry(beneficiaryNameInput, param, "bene_name");
            } else {
                ViewUtils.putTrimmedTextEntry(upiIdInput, param, "account_number");

                ViewUtils.putTrimmedTextEntry(upiAccountHolderNameInput, param, "bene_name");
            }

            String url;

            // When editing, the stored beneficiary id is added and the update endpoint is used
            // instead of the add endpoint.
            if (isUpdate) {
                param.put("id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
                url = ApiUrls.UPDATE_AEPS_BENEFICIARY;
            } else {
                url = ApiUrls.ADD_AEPS_BENEFICIARY;
            }

            // The activity is passed as context and also as the callback that receives the reply.
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, url, param, this, true);
            apiRequestTask.sendRequest();
        }
    }

    /**
     * Checks in order: a location fix, a non-empty 11-character IFSC, then a non-empty account
     * number. The first failure shows its prompt and stops. When all pass, the device IP is
     * fetched first, and the verification request is sent from that callback.
     */
    public void onBankVerifyClick(View view) {
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if (ViewUtils.isTextInputEqualTo(ifscCodeInput, "")) {
            ifscCodeInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
            ifscCodeInput.requestFocus();
        } else if (ViewUtils.getTextInputLength(ifscCodeInput) < 11) {
            ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscCodeInput.requestFocus();
        }else if (ViewUtils.isTextInputEqualTo(accountNumberInput, "")) {
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberInput.requestFocus();
        } else {
            // Coordinates are formatted with US symbols and exactly four decimals, so the
            // separator is a dot in any locale. For example, 28.61394 becomes 28.6139 and 77.2
            // becomes 77.2000.
            DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
            df.setMinimumFractionDigits(4);
            df.setMaximumFractionDigits(4);

            // The device's public IP is looked up first and sent with the verification request.
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.CHECK_IP_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Built inside the IP callback because the ip field needs the response body,
                    // trimmed of surrounding whitespace.
                    HashMap<String, String> param = new HashMap<>();
                    ViewUtils.putTrimmedTextEntry(accountNumberInput, param, "account_number");
                    param.put("ifsc_code", AppUtils.encryptAes(ifscCodeInput.getText().toString().trim()));
                    param.put("bene_name", AppUtils.encryptAes("ABC"));
                    param.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                    param.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                    param.put("ip", AppUtils.encryptAes(response.trim()));
                    // Set only once the IP is known, right before sending, so the reply goes to
                    // the bank-verify branch.
                    requestType = verifyBankRequestCode;

                    ApiRequestTask apiRequestTask = new ApiRequestTask(AEPSAddBeneficiary.this, AEPSAddBeneficiary.this, ApiUrls.VERIFY_ACCOUNT, param, AEPSAddBeneficiary.this, true);
                    apiRequestTask.sendRequest();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // If the IP lookup fails, no verification request is sent. The failure is
                    // logged to Crashlytics along with the lookup URL.
                    AppUtils.showToast(AEPSAddBeneficiary.this, "Error fetching IP Address.");
                    FirebaseCrashlytics.getInstance().log(ApiUrls.CHECK_IP_URL);
                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            });
            // Timeout of 60 000 ms, zero retries and a backoff multiplier of 1, so the lookup is
            // attempted exactly once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Follows the same flow as bank verification, but only the UPI ID is required. The ID is sent
     * as account_number with an empty IFSC, and the reply is routed to the UPI branch.
     */
    public void onUPIVerifyClick(View view) {
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if (ViewUtils.isTextInputEqualTo(upiIdInput, "")) {
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            upiIdInput.requestFocus();
        } else {
            DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
            df.setMinimumFractionDigits(4);
            df.setMaximumFractionDigits(4);

            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.CHECK_IP_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String accountNumber = ViewUtils.getTextInputValue(upiIdInput);

                    HashMap<String, String> param = new HashMap<>();
                    param.put("account_number", AppUtils.encryptAes(accountNumber));
                    param.put("ifsc_code", AppUtils.encryptAes(""));
                    param.put("bene_name", AppUtils.encryptAes("ABC"));
                    param.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                    param.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                    param.put("ip", AppUtils.encryptAes(response.trim()));
                    requestType = verifyUpiRequestCode;

                    ApiRequestTask apiRequestTask = new ApiRequestTask(AEPSAddBeneficiary.this, AEPSAddBeneficiary.this, ApiUrls.VERIFY_ACCOUNT, param, AEPSAddBeneficiary.this, true);
                    apiRequestTask.sendRequest();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.showToast(AEPSAddBeneficiary.this, "Error fetching IP Address.");
                    FirebaseCrashlytics.getInstance().log(ApiUrls.CHECK_IP_URL);
                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * For add/update replies, the plain strings 1 and 2 mean success and failure, and anything
     * else is read as JSON with status and message. The other three branches always expect JSON.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // A response is handled only when isError is false. requestType is a single field, set
        // just before each request is sent, so the most recently sent request decides how this
        // response is parsed.
        if (!isError) {
            if (requestType.compareTo(addBeneficiaryRequestCode) == 0) {
                // On success, RESULT_OK is sent back to the calling screen and this form closes.
                if (response.equals("1")) {
                    if (isUpdate) {
                        AppUtils.showToast(this, getResources().getString(R.string.beneficiary_updated_successfully));
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.beneficiary_added_successfully));
                    }
                    setResult(RESULT_OK, new Intent(this, AEPSBeneficiaries.class));
                    finish();
                } else if (response.equals("2")) {
                    if (isUpdate) {
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_update_beneficiary));
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_add_beneficiary));
                    }
                } else {
                    // Any other reply is read as JSON and its message is shown. Status 1 also
                    // closes with RESULT_OK. Text that is not valid JSON, or that lacks either
                    // key, is only logged.
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);

                        if (status.equals("1")) {
                            setResult(RESULT_OK, new Intent(this, AEPSBeneficiaries.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(bankListRequestCode) == 0) {
                // The list is reset before parsing, so a failed or non-1 reply leaves the adapter
                // empty rather than holding old entries.
                bankList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.getJSONObject(i);
                            String bankName, ifsc;

                            bankName = json.getString("bank_name");
                            // Each entry keeps its branch_ifsc, which the item listener below
                            // copies into the IFSC field.
                            ifsc = json.getString("branch_ifsc");

                            BankItem item = new BankItem(bankName, ifsc, 0);
                            bankList.add(item);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);
                    }

                } catch (Exception e) {
                    // A parse error ends the loop early. Items added before the error are kept and
                    // still bound to the adapter below.
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> listAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
                bankNameInput.setAdapter(listAdapter);
                // Suggestions appear after three typed characters.
                bankNameInput.setThreshold(3);

                // Picking a suggestion here fills both the bank id and the IFSC. The listener set
                // in onListLoaded fills only the bank id.
                bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final BankItem item = (BankItem) bankNameInput.getAdapter().getItem(position);
                        bankIdView.setText(item.bankId);
                        ifscCodeInput.setText(item.ifscCode);
                    }
                });
            } else if (requestType.compareTo(verifyBankRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status 1 shows a dialog that cannot be cancelled, with the name the server
                    // returned beside the entered bank, IFSC and account number. Any other status
                    // only shows the message.
                    if (status.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        String accountHolderName = object.getString("bene_name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.verify_account_dialog, null);

                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = view.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = view.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
                        Button okButton = view.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(accountHolderName);
                        tvMessage.setText(message);
                        tvBank.setText(bankNameInput.getText().toString().trim());
                        tvIFSCCode.setText(ifscCodeInput.getText().toString().trim());
                        tvAccountNumber.setText(accountNumberInput.getText().toString().trim());

                        builder.setView(view);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        // OK copies the returned name into the beneficiary name field, hides the
                        // verify row and shows the name field, so the verified name is in place
                        // before adding.
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                beneficiaryNameInput.setText(accountHolderName);
                                bankVerifyLayout.setVisibility(View.GONE);
                                beneficiaryNameLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        // This click-effect helper comes from the com.fennotro.data package, not
                        // from the imported com.fennotro.ViewUtils.
                        com.fennotro.data.ViewUtils.applyClickEffect(okButton);
                    } else {
                        AppUtils.showToast(this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(verifyUpiRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The same dialog layout is reused for UPI: the bank and IFSC rows are hidden
                    // and the labels are renamed for a holder name and a UPI ID.
                    if (status.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        String accountHolderName = object.getString("bene_name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.verify_account_dialog, null);

                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = view.findViewById(R.id.tvAccountHolderName);
                        TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
                        TextView tvAcHolderNameLabel = view.findViewById(R.id.tvAcHolderNameLabel);
                        TextView tvAcUPINumberLabel = view.findViewById(R.id.tvAccountNumberLabel);
                        Button okButton = view.findViewById(R.id.btnOK);
                        LinearLayout bankLayout = view.findViewById(R.id.bankLayout);
                        LinearLayout ifscLayout = view.findViewById(R.id.ifscLayout);

                        tvAccountHolderName.setText(accountHolderName);
                        tvMessage.setText(message);
                        tvAccountNumber.setText(upiIdInput.getText().toString().trim());
                        tvAcHolderNameLabel.setText(R.string.account_holder_name);
                        tvAcUPINumberLabel.setText(R.string.upi);
                        bankLayout.setVisibility(View.GONE);
                        ifscLayout.setVisibility(View.GONE);

                        builder.setView(view);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        // OK fills the UPI holder name field and swaps the verify row for that
                        // field.
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                upiAccountHolderNameInput.setText(accountHolderName);
                                upiVerifyLayout.setVisibility(View.GONE);
                                upiAccountHolderNameLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        com.fennotro.data.ViewUtils.applyClickEffect(okButton);
                    } else {
                        AppUtils.showToast(this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Binds the views, hides the UPI form, the type selector and both verify rows, and wires the
     * radio toggle, so the screen opens on the bank form.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankNameInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);
        radioGroup = findViewById(R.id.radioGroup);
        bankLayout = findViewById(R.id.bankLayout);
        upiLayout = findViewById(R.id.upiLayout);
        bankAccountRadio = findViewById(R.id.rbBankAccount);
        upiRadio = findViewById(R.id.rbUPI);
        upiAccountHolderNameInput = findViewById(R.id.txtUPIAccountHolderName);
        upiIdInput = findViewById(R.id.txtUPIID);
        bankVerifyLayout = findViewById(R.id.bankVerifyLayout);
        upiVerifyLayout = findViewById(R.id.upiVerifyLayout);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);
        upiAccountHolderNameLayout = findViewById(R.id.txtIpUPIAccountHolderName);

        upiLayout.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
        bankVerifyLayout.setVisibility(View.GONE);
        upiVerifyLayout.setVisibility(View.GONE);

        // Only one of the bank and UPI forms is visible at a time. Unchecking the bank radio shows
        // the UPI form, which covers the UPI radio being checked in the same group.
        bankAccountRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    bankLayout.setVisibility(View.VISIBLE);
                    upiLayout.setVisibility(View.GONE);
                } else {
                    bankLayout.setVisibility(View.GONE);
                    upiLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // IFSC input is forced to upper case and cut at 11 characters, which the length checks in
        // onAddClick and onBankVerifyClick rely on.
        InputFilter[] fArray = new InputFilter[2];
        fArray[0] = new InputFilter.AllCaps();
        fArray[1] = new InputFilter.LengthFilter(11);
        ifscCodeInput.setFilters(fArray);

        // Starts the bank-list request as soon as the screen opens, with an empty parameter map
        // and this activity as callback.
        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.BANK_LIST, new HashMap<>(), this, true, 2);
        responseHandler.execute();
        com.fennotro.data.ViewUtils.applyClickEffect(addButton);

        Intent intent = getIntent();
        // Both extras must be present to prefill. A beneficiary whose bank name is empty or the
        // text null is treated as UPI. Checking the UPI radio then fires the listener above and
        // switches the visible form.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("isUpdate")) {
            beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            isUpdate = intent.getBooleanExtra("isUpdate", false);

            if (!beneficiary.getBank_name().equals("null") && !beneficiary.getBank_name().equals("")) {
                beneficiaryNameInput.setText(beneficiary.getBeneficiary_name());
                ifscCodeInput.setText(beneficiary.getIfsc_code());
                accountNumberInput.setText(beneficiary.getAccount_number());
                bankNameInput.setText(beneficiary.getBank_name());
                bankIdView.setText(beneficiary.getBank_id());
            } else {
                upiAccountHolderNameInput.setText(beneficiary.getBeneficiary_name());
                upiIdInput.setText(beneficiary.getAccount_number());
                upiRadio.setChecked(true);
            }

            // The type selector stays hidden while editing, so an existing beneficiary keeps its
            // type.
            if (isUpdate) {
                getSupportActionBar().setTitle(R.string.edit_beneficiary);
                addButton.setText(R.string.update);
                radioGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces bankList, which isValidBank then checks against, and rebinds the autocomplete with
     * a three-character threshold. Picking a suggestion here sets only the bank id, not the IFSC.
     */
    @Override
    public final void onListLoaded(ArrayList<BankItem> list) {
        bankList = list;
        ArrayAdapter<BankItem> listAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        bankNameInput.setAdapter(listAdapter);
        bankNameInput.setThreshold(3);

        bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BankItem item = (BankItem) bankNameInput.getAdapter().getItem(position);
                bankIdView.setText(item.bankId);
            }

        });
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
     * The dialog can be dismissed without asking again; its button asks for location again.
     */
    public final void showLocationDialog() {
        // The dialog can be cancelled. Its button requests fine-location permission with code 101
        // when it is missing, and onRequestPermissionsResult continues from there. Otherwise a fix
        // is requested straight away.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (ContextCompat.checkSelfPermission(AEPSAddBeneficiary.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    ActivityCompat.requestPermissions(AEPSAddBeneficiary.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
                } else {
                    requestCurrentLocation();
                }
            }
        });

        Dialog dialog = builder.create();

        // A failure to show the dialog is caught and only logged.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Matches the given text exactly, and case-sensitively, against each trimmed bank name. For
     * example, a list entry " State Bank " matches "State Bank" but not "state bank". An empty
     * list makes every name invalid.
     */
    private Boolean isValidBank(String bankName) {
        Boolean isValid = false;

        for (int i = 0; i < bankList.size(); i++) {
            BankItem bankItem = bankList.get(i);
            if (bankItem.bankName.trim().equals(bankName)) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Code 100 is the location-settings resolution. Accepting fetches a fix, and cancelling shows
     * the location dialog again, so the user is asked until they accept or dismiss it.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    requestCurrentLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * Only the location permission request (code 101) is handled. A grant fetches a fix, and a
     * denial or an empty result shows the location dialog again.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation();
            } else {
                showLocationDialog();
            }
        }
    }

}
