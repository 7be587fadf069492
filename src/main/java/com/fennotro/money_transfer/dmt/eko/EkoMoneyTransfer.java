/*
 * Runs one money transfer to a saved beneficiary: the form is prefilled from the launching intent,
 * the user picks a transfer mode and amount, fetches charges, confirms, and enters a PIN before
 * the transfer request is sent. On open it asks for fine location and takes a single location fix,
 * because a transfer is refused while latitude and longitude are both still 0.0. Both server calls
 * go through ApiRequestTask and come back to navigateAfterLogin, which tells them apart by the
 * requestType field set just before each call. Editing the amount or picking a mode clears the
 * fetched charges and hides the transfer button, so charges must be fetched again for the current
 * inputs. A successful transfer opens DMTReceipt with the entered details and finishes this
 * screen.
 */
package com.fennotro.money_transfer.dmt.eko;

import forms.FormUtils;

import android.Manifest;
import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;

import in.srplus.R;

import util.IntentUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also acts as the LoginResultCallback passed to its ApiRequestTask calls, so API
 * replies arrive in navigateAfterLogin.
 */
public class EkoMoneyTransfer extends AppCompatActivity implements LoginResultCallback {

    /**
     * Input fields bound in onCreate; the beneficiary fields are prefilled from the intent's
     * Beneficiary extra and read again for the transfer request and the receipt.
     */
    public TextInputEditText accountNumberInput, beneficiaryNameInput, beneficiaryCodeInput, amountInput, ifscInput;
    /**
     * Charge display fields; amountText and ccfText are filled from the charges reply, and
     * resetChargeFields empties these texts again.
     */
    public TextView operatorIdText, amountText, chargesText, ccfText, gstText, commissionWithoutGstText, commissionWithGstText, tdsText, ccfLabelText;
    public TextView chargesGstText, commissionGstText;
    /**
     * Mode picker; the picked item's id is copied into operatorIdText, and that id is what gets
     * sent as the mode.
     */
    public AutoCompleteTextView modeInput;
    public Button transferButton, viewChargesButton;
    public RoundRectView chargesLayout;
    public LinearLayout chargesDetailsLayout;
    /**
     * Beneficiary from the launching intent; null when the extras were missing, in which case the
     * receipt's Bank is an empty string.
     */
    public EkoRecipient recipient;
    /**
     * Sender mobile number from the intent; stays null when the extras were missing.
     */
    public String mobileNumber;
    /**
     * requestType records which call is in flight so navigateAfterLogin knows how to parse the
     * reply; the other three are fixed tags, compared by value with compareTo rather than by
     * reference.
     */
    public Integer requestType = 0, TRANSFER_REQUEST = 1, CHARGES_REQUEST = 2, OPERATORS_REQUEST = 3;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Both at 0.0 means no fix has arrived yet, and onTransferClick blocks the transfer in that
     * case; the location callback overwrites them.
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public final Integer PERMISSION_REQUEST_CODE = 101;

    /**
     * Returns the screen to its state before charges were fetched: the view charges button shows
     * again, the charges panel and transfer button hide, and the charge texts are emptied. It runs
     * on every amount edit and mode pick, so a transfer can only follow charges fetched for the
     * current amount and mode.
     */
    public static void resetChargeFields(final EkoMoneyTransfer EkoMoneyTransfer) {
        EkoMoneyTransfer.viewChargesButton.setVisibility(View.VISIBLE);
        EkoMoneyTransfer.chargesLayout.setVisibility(View.GONE);
        EkoMoneyTransfer.transferButton.setVisibility(View.GONE);
        EkoMoneyTransfer.amountText.setText("");
        EkoMoneyTransfer.ccfText.setText("");
        EkoMoneyTransfer.chargesText.setText("");
        EkoMoneyTransfer.gstText.setText("");
        EkoMoneyTransfer.commissionWithoutGstText.setText("");
        EkoMoneyTransfer.commissionWithGstText.setText("");
        EkoMoneyTransfer.tdsText.setText("");

        EkoMoneyTransfer.chargesGstText.setText("");
        EkoMoneyTransfer.commissionGstText.setText("");
    }

    /**
     * Starts location updates at once when fine location is already granted; otherwise asks for
     * it, and the answer arrives in onRequestPermissionsResult, which starts updates or shows the
     * enable-location dialog.
     */
    public void requestLocationPermission() {
        if (PermissionChecker.checkSelfPermission(EkoMoneyTransfer.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(EkoMoneyTransfer.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(EkoMoneyTransfer.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Takes one location fix: the device location settings are checked first, and only on success
     * is a callback registered, which removes itself after its first result.
     */
    public void startLocationUpdates() {
        // Removing the earlier callback first keeps repeated calls, from the settings result or
        // the dialog button, from leaving several callbacks registered.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation gives the most recent location in the delivered batch and may be
                // null.
                Location location = locationResult.getLastLocation();
                // Only a single location fix is needed
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(EkoMoneyTransfer.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> voidTask) {

                    }
                });
                // On null the coordinates keep their previous values, 0.0 until a first fix
                // arrives, so a transfer stays blocked.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        // The request asks for high accuracy and is checked against the device settings before any
        // updates are requested.
        LocationRequest locationRequest = ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);
        ViewUtils.checkLocationSettings(locationRequest, settingsClient).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // This success listener is bound to the activity and so runs on the main thread,
                // whose looper then delivers the location results.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Settings failures come as an ApiException whose status code picks the handling
                // below.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // The user can change the settings through a system dialog; its outcome comes
                    // back to onActivityResult with request code 100.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(EkoMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(EkoMoneyTransfer.this, EkoMoneyTransfer.this.getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // The settings cannot be changed from here, so only a toast is shown; any
                    // other status code is ignored.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(EkoMoneyTransfer.this, EkoMoneyTransfer.this.getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Handles the PIN screen result by sending the transfer, and the location settings result by
     * retrying location or asking again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: result of PIN entry, 100: result of the location settings resolution
        if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // With Status false or absent nothing is sent and the form stays as it was.
            if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                HashMap<String, String> postData = new HashMap<>();
                // Mobile number, mode and location go through AppUtils.encryptAes here; the other
                // fields are added by ViewUtils.putTrimmedTextEntry.
                postData.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                ViewUtils.putTrimmedTextEntry(amountInput, postData, "amount");
                // The mode sent is the id in operatorIdText, such as "1", not the name shown in
                // modeInput.
                postData.put("mode", AppUtils.encryptAes(operatorIdText.getText().toString().trim()));
                // Location is latitude, a space, then longitude: 12.5 and 77.25 give "12.5 77.25".
                postData.put("location", AppUtils.encryptAes(latitude + " " + longitude));
                ViewUtils.putTrimmedTextEntry(beneficiaryCodeInput, postData, "recipient_id");
                ViewUtils.putTrimmedTextEntry(beneficiaryNameInput, postData, "banking_name");
                ViewUtils.putTrimmedTextEntry(accountNumberInput, postData, "account_number");
                ViewUtils.putTrimmedTextEntry(ifscInput, postData, "ifsc");
                // Set before sending so navigateAfterLogin parses the reply as a transfer result.
                requestType = TRANSFER_REQUEST;
                ApiRequestTask task = new ApiRequestTask(EkoMoneyTransfer.this, EkoMoneyTransfer.this, ApiUrls.DMT_TRANSFER, postData, EkoMoneyTransfer.this, true);
                task.sendRequest();
            }
        } else if(requestCode == 100) {
            // RESULT_OK means the settings were fixed, so updates restart; RESULT_CANCELED reopens
            // the blocking dialog; other result codes are ignored.
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showEnableLocationDialog();
                    break;
            }
        }
    }

    /**
     * Entry in the mode picker: toString returns the name, which ArrayAdapter displays and the
     * field shows once picked, while the id is kept for the request.
     */
    public final class OperatorItem {
        public final String operatorId;
        public final String operatorName;

        public OperatorItem(String operatorId, String operatorName) {
            this.operatorId = operatorId;
            this.operatorName = operatorName;
        }

        @NonNull
        @Override
        public String toString() {
            return operatorName;
        }
    }

    /**
     * Validates the form and, when it passes, asks for confirmation; confirming opens EnterPIN,
     * and the transfer itself is sent later from onActivityResult.
     */
    public void onTransferClick(View view){
        boolean errFlag;
        BigDecimal amount;
        // An empty or unparsable amount becomes zero, so it fails the amount check below instead
        // of throwing.
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // The checks run in order and only the first failure is reported; location comes first, so
        // no transfer goes out without a fix.
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            errFlag = false;
            showEnableLocationDialog();
        } else if(ViewUtils.isTextInputEqualTo(beneficiaryCodeInput, "")) {
            errFlag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if(ViewUtils.isTextInputEqualTo(beneficiaryNameInput, "")) {
            errFlag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if(ViewUtils.isTextInputEqualTo(accountNumberInput, "")) {
            errFlag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if(ViewUtils.isAutoCompleteEqualTo(modeInput, "") || FormUtils.textEquals(operatorIdText, "")) {
            // Reached when either the mode text or the id copied in on item pick is empty.
            errFlag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1){
            // compareTo below 1 rejects zero and negatives: "0" and "-5" fail here, while "0.01"
            // passes.
            errFlag = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            errFlag = true;
        }

        // errFlag is true only when every check above passed.
        if(errFlag) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveBtnText = getResources().getString(R.string.yes);
            ConfirmDialog.DialogListener positiveDialogClick = new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(EkoMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "EKO_DMT");
                    // Request code 9874 ties the PIN result back to onActivityResult.
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton positiveDialogButton = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveDialogClick);

            String negativeBtnText = getResources().getString(R.string.no);
            // The No button only closes the dialog.
            DismissClickListener negativeDialogClick = new DismissClickListener();
            DialogButton negativeDialogButton = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeDialogClick);

            ConfirmationDialog confirmDialog = new ConfirmationDialog(this, title, message, false, positiveDialogButton, negativeDialogButton);
            confirmDialog.show();
        }
    }

    /**
     * Asks the server for the charges on the chosen mode and amount; only those two are validated
     * here, not location or the beneficiary fields.
     */
    public void onViewChargesClick(View view) {
        boolean errFlag;
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if(ViewUtils.isAutoCompleteEqualTo(modeInput, "") || FormUtils.textEquals(operatorIdText, "")) {
            errFlag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1){
            errFlag = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            errFlag = true;
        }

        if (errFlag) {
            // Set before sending so the reply is parsed as charges.
            requestType = CHARGES_REQUEST;
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putText(operatorIdText, postData, "mode");
            // The amount is sent trimmed and encrypted, while the mode comes from operatorIdText
            // via FormUtils.putText.
            postData.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            ApiRequestTask task = new ApiRequestTask(EkoMoneyTransfer.this, EkoMoneyTransfer.this, ApiUrls.DMT_CHARGES, postData, EkoMoneyTransfer.this, true);
            task.sendRequest();
        }
    }

    /**
     * Receives each API reply and dispatches on requestType; with isError true nothing happens and
     * the screen stays as it was.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(CHARGES_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // CODE_69 carries a message object holding amount and charges; CODE_70 carries
                    // a text shown after a failure prefix; other statuses are ignored.
                    if (status.equals(StatusCodes2.CODE_69.toString())) {
                        JSONObject msgObj = jsonObject.getJSONObject("message");

                        BigDecimal amount;
                        try {
                            // Missing or unparsable values display as 0.00 rather than aborting
                            // the display.
                            amount = new BigDecimal(msgObj.getString("amount"));
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        // Two decimals, rounding half up: "10.005" shows as 10.01 and "100" as
                        // 100.00.
                        amountText.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        BigDecimal charges;
                        try {
                            charges = new BigDecimal(msgObj.getString("charges"));
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        // Charges go into ccfText, whose label onCreate sets to the charges
                        // string; the receipt later reads this text as its CCF.
                        ccfText.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // The button swap makes transfer available only once charges are shown;
                        // resetChargeFields swaps them back.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (status.equals(StatusCodes2.CODE_70.toString())) {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing status is only printed, and the screen stays
                    // unchanged.
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(TRANSFER_REQUEST) == 0) {
                // Handles the transfer reply; a successful one leads to the receipt screen.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // message is read before the status check, so a reply without it goes to the
                    // catch and the user sees nothing.
                    String message = jsonObject.getString("message");
                    // CODE_27 is taken as success; any other status only shows the server's
                    // message.
                    if (status.equals(StatusCodes2.CODE_27.toString())) {
                        AppUtils.showToast(this, message);
                        // res is optional; without it the reference number and transaction id are
                        // sent to the receipt as empty strings.
                        JSONObject resObj = jsonObject.optJSONObject("res");
                        String referenceNumber = resObj != null ? resObj.optString("ref_no") : "";
                        String txnId= resObj != null ? resObj.optString("txn_id") : "";
                        Intent intent = new Intent(this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", recipient != null ? recipient.getBank() : "");
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", txnId);
                        intent.putExtra("Message", message);
                        // The whole entered amount is reported as succeeded and zero as failed.
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", ccfText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);
                        // finish removes this screen, so going back from the receipt does not
                        // return to the used form.
                        finish();
                    } else {
                        AppUtils.showToast(this,message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(OPERATORS_REQUEST) == 0) {
                ArrayList<OperatorItem> operators = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        operators.add(new OperatorItem(operatorId, operatorName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaces the two-item list set up in onCreate.
                ArrayAdapter<OperatorItem> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, operators);
                modeInput.setAdapter(adapter);
            }
        }
    }

    /**
     * Dialog that cannot be cancelled; its single button restarts the permission and location
     * flow, which can lead back to this dialog if refused again.
     */
    public void showEnableLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        Dialog dialog=builder.create();
        // An exception from show is printed rather than thrown.
        try {
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, prefills the beneficiary, seeds the mode list, wires the listeners that
     * reset charges, and starts the location flow last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        accountNumberInput = findViewById(R.id.txtAccountNumber);
        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        modeInput = findViewById(R.id.txtMode);
        operatorIdText = findViewById(R.id.tvOperatorID);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        commissionWithGstText = findViewById(R.id.tvCommissionWithGST);
        ccfText = findViewById(R.id.tvCCF);
        chargesText = findViewById(R.id.tvCharges);
        gstText = findViewById(R.id.tvGST);
        commissionWithoutGstText = findViewById(R.id.tvCommissionWithoutGST);
        tdsText = findViewById(R.id.tvTDS);

        chargesGstText = findViewById(R.id.tvChargesGST);
        commissionGstText = findViewById(R.id.tvCommissionGST);
        ccfLabelText = findViewById(R.id.tvCCFLabel);
        chargesDetailsLayout = findViewById(R.id.chargesDetailsLayout);

        Intent intent = getIntent();
        // Both extras must be present; otherwise the form starts empty and recipient and
        // mobileNumber stay null.
        if(intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")){
            recipient = (EkoRecipient) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(recipient.getRecipient_id());
            beneficiaryNameInput.setText(recipient.getRecipient_name());
            accountNumberInput.setText(recipient.getAccount());
            ifscInput.setText(recipient.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
        }
        // The charges panel shows a single charges line: its label is set here and the detailed
        // breakdown is hidden.
        ccfLabelText.setText(R.string.charges);
        chargesDetailsLayout.setVisibility(View.GONE);
        // Two fixed modes with ids "1" and "2"; picking one copies its id into operatorIdText.
        ArrayList<OperatorItem> operators = new ArrayList<>();
        operators.add(new OperatorItem("1", getResources().getString(R.string.imps)));
        operators.add(new OperatorItem("2", getResources().getString(R.string.neft)));
        ArrayAdapter<OperatorItem> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, operators);
        modeInput.setAdapter(adapter);

        // Any amount edit clears the charges, so charges fetched for an old amount cannot lead to
        // a transfer.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetChargeFields(EkoMoneyTransfer.this);
            }
        });

        // Tapping the field opens the full list at once instead of waiting for typed text.
        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeInput.showDropDown();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(transferButton, viewChargesButton);

        modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item at the picked position is an OperatorItem, whose id becomes the mode
                // that is sent.
                OperatorItem operatorItem = (OperatorItem) modeInput.getAdapter().getItem(i);
                operatorIdText.setText(operatorItem.operatorId);
                // A new mode also voids earlier charges.
                resetChargeFields(EkoMoneyTransfer.this);
            }
        });

        // Location is requested as soon as the screen opens, so a fix can arrive before the user
        // reaches transfer.
        requestLocationPermission();
    }

    /**
     * Only the first result is checked since one permission is asked; an empty array, as when the
     * request is interrupted, counts as denied and shows the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending updates so the callback cannot fire after the activity is gone.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * The Up arrow behaves like Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
