/*
 * Collects a customer's bank, 12-digit Aadhaar number, 10-digit mobile number, an amount for
 * withdrawal-type services, the device location and a fingerprint, then posts an AEPS transaction
 * and shows the server's answer. On create it loads the bank list and asks for location. The
 * capture button validates the form and asks the chosen fingerprint device service for info, then
 * for a capture; the captured PID data and a fetched IP address are then posted. Every server
 * reply comes back through navigateAfterLogin, which reads the shared requestType field to tell a
 * bank-list reply from a transaction or receipt reply, and reads aepsService to choose how a
 * transaction reply is shown.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import forms.FormUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.AppConfig;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ErrorCodes;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import listeners.BalanceDialogOkListener;
import listeners.CashWithdrawalClickListener;
import listeners.CashWithdrawalOkListener;
import app.aeps.listeners.IgnoreCompleteListener;
import listeners.ReceiptPrintListener;

import servicetypes.AepsServiceType;

import rdservice.FingerprintDeviceConfig;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;



/**
 * Acts as the callback for its own API requests and IP lookups. Most state lives in public fields
 * that the listeners, activity results and reply handler read and write in a fixed order: form
 * fields and selectedBank first, then location, then pidData, then the request.
 */
public class TeldevikAEPSActivity extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {

    public EditText aadhaarField, mobileField, bankField;
    public ImageView iciciLogo, axisLogo, sbiLogo, bobLogo;
    public LinearLayout amountView;
    public EditText amountField;
    public Button captureButton;
    /**
     * Set from the capture activity's PID_DATA extra and read in onIpAddressReceived. While it is
     * null, an IP callback sends nothing.
     */
    public String pidData;
    public CheckBox termsCheckBox;
    /**
     * bankList holds every bank from the last bank-list reply; featuredBankList holds only the
     * entries whose names match four hard-coded names. Both lists are replaced on each bank-list
     * reply, and featuredBankList is what the bank chips are built from and matched against.
     */
    public ArrayList<TeldevikAEPSBank> bankList, featuredBankList;
    /**
     * Set from the launching intent, from the bank selector result (request code 3333) or from a
     * bank chip. Capture validation stops while it is null, and the transaction sends its IIN
     * value.
     */
    public TeldevikAEPSBank selectedBank = null;
    /**
     * Set just before each ApiRequestTask is sent, and read by navigateAfterLogin to route the
     * reply. Because this one field is shared, starting a second request before the first reply
     * arrives would make the first reply be handled as the second request's type.
     */
    public Integer requestType = 0;
    public final Integer BANK_LIST_REQUEST = 1, TRANSACTION_REQUEST = 2, RECEIPT_REQUEST = 3;
    public ChipGroup deviceChipGroup, amountChipGroup, bankChipGroup;
    /**
     * Comes from the AEPSService intent extra, or 0 when that extra is missing. It is compared
     * with the AepsServiceType constants to choose the screen title, whether an amount is needed,
     * the endpoint URL and how a transaction reply is shown.
     */
    public Integer aepsService = 0;
    /**
     * Copied from the auth_key extra when one is present and sent encrypted with each transaction.
     * It stays empty otherwise.
     */
    public String authKey = "";
    /**
     * Request code for the fine-location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    public final Integer LOCATION_PERMISSION_REQUEST = 101;
    /**
     * Both are created in startLocationUpdates. The callback removes itself after its first
     * result.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    public static final int DEFAULT_ID = 0;
    /**
     * Both stay 0.0 until a fix arrives. Capture validation treats 0.0 for both as no location
     * yet.
     */
    public Double latitude = 0.0, longitude = 0.0;

    /**
     * Asks for fine location with request code 101 when it is not yet granted, and the answer
     * continues in onRequestPermissionsResult. When it is already granted, it starts updates at
     * once. Both onCreate and the location dialog's button call it.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Gets a single location fix. It first checks that the device settings fit a high-accuracy
     * request, then starts updates. The callback stores the first fix and unsubscribes, so each
     * call updates latitude and longitude at most once.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // Removes the updates before reading the result, so later fixes are not delivered
                // even when this one is null.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(TeldevikAEPSActivity.this, new IgnoreCompleteListener());
                // A null location leaves the earlier coordinates in place, which is 0.0 and 0.0 if
                // no fix ever came, and only shows a toast.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    int errors = ErrorCodes.NONE;
                    AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Builds a high-accuracy request from the two timing values 10000 and 5000 given to the
        // helper. The same request object is used for the settings check and for the later update
        // subscription.
        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000L, 5000L, LocationRequest.PRIORITY_HIGH_ACCURACY);
        Task<LocationSettingsResponse> task = com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The success listener is bound to this activity, so it runs on the main thread,
                // and Looper.myLooper() makes the location callback run on that thread too.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Expects the failure to be an ApiException that carries a location-settings
                // status code.
                int statusCode = ((ApiException) e).getStatusCode();
                String errorMessage = "";
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // Shows the system prompt to change location settings. Its result
                            // comes back to onActivityResult under request code 100, which starts
                            // updates again on OK or shows the location dialog on cancel.
                            rae.startResolutionForResult(TeldevikAEPSActivity.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            int errors = ErrorCodes.NONE;
                            errorMessage = getResources().getString(R.string.unable_to_execute_request);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        errorMessage = getResources().getString(R.string.gps_not_enabled);
                        int errors = ErrorCodes.NONE;
                        break;
                }
                // An empty message means either that a resolution prompt was launched or that the
                // status code is not handled here, so no toast is shown.
                if (!errorMessage.isEmpty()) {
                    AppUtils.showToast(TeldevikAEPSActivity.this, errorMessage);
                }
            }
        });
    }

    /**
     * Validates the form in a fixed order, and only the first failing check is reported. The order
     * is: location, chosen bank, typed bank name found in the list, Aadhaar present and 12 long,
     * mobile present and 10 long, amount for withdrawal-type services, device chip, then terms
     * box. When every check passes, it starts the chosen device service's INFO activity with
     * request code 0, or opens its store page if that app is missing.
     */
    public void onCaptureFingerprintClick(View view) {
        boolean isValidated = true;
        Double amount = 0.0;
        try {
            // Any text that does not parse counts as 0.0. For example, an empty field or "abc"
            // gives 0.0, which then fails the amount check for cash withdrawal and Aadhaar pay.
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // Both coordinates at exactly 0.0 means no fix has been stored yet, so the location dialog
        // is shown instead of going on.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValidated = false;
            showLocationRequiredDialog();
        } else if (selectedBank == null) {
            isValidated = false;
            bankField.setError(getResources().getString(R.string.please_enter_bank));
            bankField.requestFocus();
        } else {
            // The text in the bank field must equal a trimmed name from bankList exactly, case
            // included. This catches a field edited after a bank was picked. It also means that
            // while bankList is empty, for example before or after a failed bank-list load, every
            // bank is rejected.
            String enteredBank = com.fennotro.ViewUtils.getEditTextValue(bankField);
            boolean found = false;
            for (int i = 0; i < bankList.size(); i++) {
                if (bankList.get(i).getBankName().trim().equals(enteredBank)) {
                    found = true;
                }
            }
            if (!found) {
                isValidated = false;
                bankField.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankField.requestFocus();
            } else if (FormUtils.textEquals(aadhaarField, "")) {
                isValidated = false;
                aadhaarField.setError(getResources().getString(R.string.please_enter_aadhar_number));
                aadhaarField.requestFocus();
            } else if (FormUtils.textLength(aadhaarField) != 12) {
                isValidated = false;
                aadhaarField.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                aadhaarField.requestFocus();
            } else if (FormUtils.textEquals(mobileField, "")) {
                isValidated = false;
                mobileField.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                mobileField.requestFocus();
            } else if (FormUtils.textLength(mobileField) != 10 || !com.fennotro.ViewUtils.isEditTextFilled(mobileField)) {
                isValidated = false;
                mobileField.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                mobileField.requestFocus();
            } else if ((aepsService.compareTo(AepsServiceType.CASH_WITHDRAWAL) == 0 || aepsService.compareTo(AepsServiceType.AADHAAR_PAY) == 0) && amount.compareTo(0.0) <= 0) {
                isValidated = false;
                amountField.setError(getResources().getString(R.string.please_enter_amount));
                amountField.requestFocus();
            } else if (deviceChipGroup.getCheckedChipId() == View.NO_ID) {
                isValidated = false;
                int errors = ErrorCodes.NONE;
                AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.please_select_device));
            } else if (!termsCheckBox.isChecked()) {
                isValidated = false;
                int errors = ErrorCodes.NONE;
                AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        if (isValidated) {
            // Takes the package from the currently checked device chip. An id the mapping does not
            // know gives an empty package name.
            String packageName = getDeviceServicePackage(deviceChipGroup.getCheckedChipId());

            if (AppUtils.isPackageInstalled(TeldevikAEPSActivity.this, packageName)) {
                try {
                    Intent intr = new Intent();
                    intr.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intr.setPackage(packageName);
                    // Request code 0 sends the device info reply to onActivityResult, which then
                    // starts the actual capture.
                    startActivityForResult(intr, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    int errors = ErrorCodes.NONE;
                    AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else openPlayStore(packageName);
        }
    }

    /**
     * Request code 101 is the location prompt: a grant starts updates and a refusal shows the
     * location dialog. Request code 6874 is the camera prompt from the Aadhaar field's scan icon:
     * a grant opens the barcode scanner with request code 3, and a refusal shows a toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationRequiredDialog();
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent iBC = new Intent(TeldevikAEPSActivity.this, BarcodeScanner.class);
                startActivityForResult(iBC, 3);
            } else {
                int errors = ErrorCodes.NONE;
                AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Runs when the IP fetch started after a capture finishes. It plays the default notification
     * sound, builds the post body with most values passed through AppUtils.encryptAes, marks the
     * request as a transaction and sends it. The reply then arrives in navigateAfterLogin.
     */
    @Override
    public final void onIpAddressReceived(String ipAddress) {
        if(pidData != null) {
            Uri uriRing = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringTon = RingtoneManager.getRingtone(getApplicationContext(), uriRing);
            ringTon.play();

            HashMap<String, String> postData = new HashMap<>();
            // selectedBank was checked for null by the capture validation that began this flow,
            // and its IIN is what identifies the bank to the server.
            postData.put("bank", AppUtils.encryptAes(selectedBank.getIinno()));
            FormUtils.putText(aadhaarField, postData, "aadhaar_number");
            FormUtils.putText(mobileField, postData, "customer_mobile");
            postData.put("piddata", AppUtils.encryptAes(pidData));
            // The amount field is sent only for cash withdrawal and Aadhaar pay. For example, a
            // withdrawal with "500" in the field sends "500", while a balance enquiry sends "0"
            // whatever the field holds.
            postData.put("amount", AppUtils.encryptAes((aepsService.compareTo(AepsServiceType.CASH_WITHDRAWAL) == 0 || aepsService.compareTo(AepsServiceType.AADHAAR_PAY) == 0) ? com.fennotro.ViewUtils.getEditTextValue(amountField) : "0"));
            postData.put("latitude", AppUtils.encryptAes(latitude.toString()));
            postData.put("longitude", AppUtils.encryptAes(longitude.toString()));
            postData.put("ip", AppUtils.encryptAes(ipAddress));
            FormUtils.putText(bankField, postData, "bank_name");
            postData.put("auth_key", AppUtils.encryptAes(authKey));

            // Set before sending, so the reply is routed to the transaction branch of
            // navigateAfterLogin.
            requestType = TRANSACTION_REQUEST;
            String url = ApiUrls.AEPS_TRANSACTION_URL;
            // Aadhaar pay has its own endpoint and sends no service field. Every other service
            // posts to the shared AEPS URL with the service number included so the server can tell
            // them apart.
            if (aepsService.compareTo(AepsServiceType.AADHAAR_PAY) == 0) {
                url = ApiUrls.AADHAAR_PAY_URL;
            } else {
                postData.put("service", AppUtils.encryptAes(aepsService.toString()));
            }

            // This activity implements LoginResultCallback and is given to the task, so the reply
            // comes back through navigateAfterLogin.
            ApiRequestTask task = new ApiRequestTask(this, this, url, postData, this, true);
            task.sendRequest();
        }
    }
    /**
     * Maps a device chip id to the package of that device's fingerprint service app. The result is
     * used for the install check, the INFO and CAPTURE intents and the store link. Any other id,
     * including View.NO_ID, gives "".
     */
    public final String getDeviceServicePackage(int deviceId) {
        String packageName = "";

        if (deviceId == R.id.chipMantra) packageName = "com.mantra.rdservice";
        else if (deviceId == R.id.chipMorpho) packageName = "com.scl.rdservice";
        else if (deviceId == R.id.chipStartek) packageName = "com.acpl.registersdk";
        else if (deviceId == R.id.chipTatvik) packageName = "com.tatvik.bio.tmf20";
        else if (deviceId == R.id.chipEvolute) packageName = "com.evolute.rdservice";
        else if (deviceId == R.id.chipSecuGen) packageName = "com.secugen.rdservice";
        else if (deviceId == R.id.chipAratek) packageName = "co.aratek.asix_gms.rdservice";
        else if (deviceId == R.id.chipPrecision) packageName = "com.precision.pb510.rdservice";
        else if (deviceId == R.id.chipNext) packageName = "com.nextbiometrics.onetouchrdservice";

        return packageName;
    }

    /**
     * Opens the store's web details page for the package through ACTION_VIEW. With an empty
     * package name, the link carries an empty id.
     */
    public final void openPlayStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    /**
     * Sends every server reply to a handler based on requestType, and for transactions also on
     * aepsService. Error replies (isError true) are ignored. Parse failures in each branch are
     * caught and only logged, so a malformed reply leaves the screen as it was.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(BANK_LIST_REQUEST) == 0) {
                // Both lists are emptied before parsing. If parsing fails partway, only the
                // entries read so far remain, and the chips are still rebuilt from whatever
                // featuredBankList holds.
                bankList = new ArrayList<>();
                featuredBankList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    // Status "1" means success. Any other status shows the server's message and
                    // leaves both lists empty.
                    if (status.equals("1")) {
                        JSONArray banklistArray = jsonObject.getJSONArray("banklist");

                        for (int i = 0; i < banklistArray.length(); i++) {
                            JSONObject objBankList = banklistArray.getJSONObject(i);

                            String id = objBankList.getString("id");
                            String bankName = objBankList.getString("bankName");
                            String iinno = objBankList.getString("iinno");
                            String activeFlag = objBankList.getString("activeFlag");

                            TeldevikAEPSBank b = new TeldevikAEPSBank(id, bankName, iinno, activeFlag);
                            bankList.add(b);

                            // Only these four names, matched ignoring case, become featured chips.
                            // The logo click handlers in onCreate search the chips for the same
                            // names, so the two sets of strings must stay in step.
                            if (bankName.equalsIgnoreCase("STATE BANK OF INDIA") || bankName.equalsIgnoreCase("ICICI Bank") || bankName.equalsIgnoreCase("AXIS BANK") || bankName.equalsIgnoreCase("BANK OF BARODA")) {
                                featuredBankList.add(b);
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        int errors = ErrorCodes.NONE;
                        AppUtils.showToast(TeldevikAEPSActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clears the old chips first, so a repeated bank-list reply does not add
                // duplicates.
                bankChipGroup.removeAllViews();

                for (int i = 0; i < featuredBankList.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.chip_bank_view, null);
                    // The chip text is the exact bank name. The bank chip listener later matches
                    // this text back to its entry in featuredBankList.
                    chip.setText(featuredBankList.get(i).getBankName());
                    bankChipGroup.addView(chip);
                }
            } else if (requestType.compareTo(TRANSACTION_REQUEST) == 0) {
                // A balance enquiry with status "1" shows the returned balance in a dialog that
                // cannot be cancelled. The account-number row and the withdrawal button are
                // hidden, so OK is the only visible action.
                if (aepsService.compareTo(AepsServiceType.BALANCE_ENQUIRY) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        if (status.equals("1")) {
                            JSONObject objData = jsonObject.getJSONObject("data");
                            String balanceAmount = objData.getString("balanceamount");

                            AlertDialog.Builder builder = new AlertDialog.Builder(TeldevikAEPSActivity.this);
                            View view = LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.balance_enquiry_view, null);

                            TextView tvAccountBalance = (TextView) view.findViewById(R.id.tvAccountBalance);
                            Button btnOK = (Button) view.findViewById(R.id.btnOK);
                            Button btnCashWithdrawal = (Button) view.findViewById(R.id.btnCashWithdrawal);
                            LinearLayout accountNumberLayout = (LinearLayout) view.findViewById(R.id.accountNumberLayout);

                            accountNumberLayout.setVisibility(View.GONE);
                            btnCashWithdrawal.setVisibility(View.GONE);

                            tvAccountBalance.setText(balanceAmount);

                            builder.setCancelable(false);
                            builder.setView(view);
                            AlertDialog dialog = builder.create();

                            // The window background is made transparent, so only the inflated
                            // layout's own drawing shows.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            // A failure while showing the dialog is only logged, and the button
                            // listeners below are still attached.
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            btnOK.setOnClickListener(new BalanceDialogOkListener(TeldevikAEPSActivity.this, dialog));
                            btnCashWithdrawal.setOnClickListener(new CashWithdrawalClickListener(TeldevikAEPSActivity.this, dialog));
                        } else {
                            String message = jsonObject.getString("message");
                            int errors = ErrorCodes.NONE;
                            AppUtils.showToast(TeldevikAEPSActivity.this, message);

                            // A login_status of "2" in a failed reply closes the activity. Any
                            // other failure keeps the form open.
                            if (jsonObject.has("login_status"))
                                if (jsonObject.getString("login_status").equals("2"))
                                    finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (aepsService.compareTo(AepsServiceType.MINI_STATEMENT) == 0) {
                    // Starts true, so a success reply finishes the activity after opening the
                    // statement. A failure reply finishes it only when login_status is "2". An
                    // exception thrown before the finish check skips finishing entirely.
                    boolean isFinish = true;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            String balance = object.getString("balanceamount");
                            JSONArray jsonArray = object.getJSONArray("ministatement");
                            ArrayList<MiniStatement> miniStatements = new ArrayList<>();

                            // Groups entries by their exact date string and keeps dates in the
                            // order they first appear. For example, entries dated A, B, A give two
                            // groups: A with two details and B with one.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                String date = jsonObject1.getString("date");
                                String transactionType = jsonObject1.getString("txnType");
                                String amount = jsonObject1.getString("amount");
                                String narration = jsonObject1.getString("narration");

                                MiniStatementDetails subData = new MiniStatementDetails(transactionType, amount, narration);

                                boolean available = false;
                                // A linear scan over the groups built so far. Its only job is to
                                // decide whether this entry's date already has a group.
                                for (MiniStatement data : miniStatements) {
                                    if (data.getDate().equals(date)) {
                                        available = true;
                                        break;
                                    }
                                }
                                if (available) {
                                    for (int k = 0; k < miniStatements.size(); k++) {
                                        MiniStatement dt = miniStatements.get(k);
                                        if (dt.getDate().equals(date)) {
                                            ArrayList<MiniStatementDetails> miniStatementDetails = dt.getDetailsList();
                                            miniStatementDetails.add(subData);
                                            dt.setDetailsList(miniStatementDetails);
                                            miniStatements.set(k, dt);
                                            break;
                                        }
                                    }
                                } else {
                                    ArrayList<MiniStatementDetails> miniStatementDetails = new ArrayList<>();
                                    miniStatementDetails.add(subData);
                                    miniStatements.add(new MiniStatement(date, miniStatementDetails));
                                }
                            }

                            Intent intent = new Intent(TeldevikAEPSActivity.this, ViewStatement.class);
                            intent.putExtra("balance", balance);
                            // The ArrayList travels through the Serializable putExtra overload, so
                            // every MiniStatement in it must be serializable when the intent is
                            // sent.
                            intent.putExtra("mini_statement", miniStatements);
                            // These extra keys are the same ones onCreate reads, so a new instance
                            // of this screen started with them gets the customer and bank filled
                            // in.
                            intent.putExtra("aadhaar_number", aadhaarField.getText().toString().trim());
                            intent.putExtra("mobile_number", mobileField.getText().toString().trim());
                            intent.putExtra("teldevik_bank", selectedBank);
                            startActivity(intent);
                        } else {
                            String message = jsonObject.getString("message");
                            int errors = ErrorCodes.NONE;
                            AppUtils.showToast(TeldevikAEPSActivity.this, message);

                            isFinish = jsonObject.has("login_status") && jsonObject.getString("login_status").equals("2");
                        }
                        if (isFinish) finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (aepsService.compareTo(AepsServiceType.CASH_WITHDRAWAL) == 0) {
                    // Shows a cash withdrawal result for any status. Values missing from the reply
                    // keep their defaults: empty text, and a balance of "0.00" when there is no
                    // data object. A status other than "1", "2" or "3" leaves the layout's default
                    // icon and status text.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String amount = "";
                        String operatorReferenceID = "";
                        String orderID = "";
                        String accountBalance = "0.00";
                        String message = "";
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            amount = data.getString("amount");
                            operatorReferenceID = data.getString("bankrrn");
                            orderID = data.getString("clientrefno");
                            accountBalance = data.getString("balanceamount");
                        }
                        if (jsonObject.has("message"))
                            message = jsonObject.getString("message");

                        AlertDialog.Builder builder = new AlertDialog.Builder(TeldevikAEPSActivity.this);
                        View view = LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.cash_withdrawal_view, null);

                        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
                        TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                        TextView tvBankReferenceNumber = (TextView) view.findViewById(R.id.tvBankReferenceNumber);
                        TextView tvTransactionID = (TextView) view.findViewById(R.id.tvTransactionID);
                        TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                        Button btnOK = (Button) view.findViewById(R.id.btnOK);
                        TextView tvBalance = (TextView) view.findViewById(R.id.tvBalance);
                        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
                        Button btnPrint = (Button) view.findViewById(R.id.btnPrint);

                        // The print button stays hidden, even though it gets a click listener
                        // further down.
                        btnPrint.setVisibility(View.GONE);

                        tvAmount.setText(amount);
                        tvBankReferenceNumber.setText(operatorReferenceID);
                        tvTransactionID.setText(orderID);
                        tvBalance.setText(accountBalance);
                        tvMessage.setText(message);
                        // Status "1" shows success in green, "2" failure in red and "3" pending in
                        // yellow, each with a matching icon.
                        if (status.equals("1")) {
                            fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                            tvStatus.setText(R.string.transaction_success);
                            int green = ContextCompat.getColor(TeldevikAEPSActivity.this, R.color.green);
                            tvStatus.setTextColor(green);
                        } else if (status.equals("2")) {
                            fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                            tvStatus.setText(R.string.transaction_failed);
                            tvStatus.setTextColor(ContextCompat.getColor(TeldevikAEPSActivity.this, android.R.color.holo_red_dark));
                        } else if (status.equals("3")) {
                            fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                            tvStatus.setText(R.string.transaction_pending);
                            int yellow = ContextCompat.getColor(TeldevikAEPSActivity.this, R.color.yellow);
                            tvStatus.setTextColor(yellow);
                        }

                        builder.setCancelable(false);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Boolean loginError = false;
                        if (jsonObject.has("login_status"))
                            if (jsonObject.getString("login_status").equals("2"))
                                loginError = true;

                        // The OK and print buttons are wired after the dialog is shown. All of
                        // this runs on the main thread, so no click can be handled before the
                        // listeners are set.
                        btnOK.setOnClickListener(new CashWithdrawalOkListener(TeldevikAEPSActivity.this, dialog));

                        btnPrint.setOnClickListener(new ReceiptPrintListener(TeldevikAEPSActivity.this, dialog, orderID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (aepsService.compareTo(AepsServiceType.AADHAAR_PAY) == 0) {
                    // Aadhaar pay uses its own result dialog, which also decides whether the
                    // activity finishes.
                    showAadhaarPayResult(response);
                }
            } else if (requestType.compareTo(RECEIPT_REQUEST) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        String rrn = jsonObject1.getString("rrn");
                        String txnID = jsonObject1.getString("txn_id");
                        String operatorID = jsonObject1.getString("operator_id");
                        String amount = jsonObject1.getString("amount");
                        String bankName = "";
                        if (jsonObject1.has("bank_name"))
                            bankName = jsonObject1.getString("bank_name");
                        String date = jsonObject1.getString("created_at");
                        String status = jsonObject1.getString("status");
                        String surcharge = jsonObject1.getString("surcharge");
                        String commission = jsonObject1.getString("commission");
                        String message = jsonObject1.getString("description");
                        String operatorName = jsonObject1.getString("operator_name");
                        String receiptID = jsonObject1.getString("id");
                        // Each amount defaults to zero with scale 2 (0.00). If its text fails to
                        // parse, that default is kept. For example, "abc" shows as 0.00.
                        BigDecimal transactionAmount = new BigDecimal(BigInteger.ZERO, 2);
                        try {
                            transactionAmount = new BigDecimal(amount);
                        } catch (Exception e) {
                        }
                        BigDecimal commissionAmount = new BigDecimal(BigInteger.ZERO, 2);
                        try {
                            commissionAmount = new BigDecimal(commission);
                        } catch (Exception e) {
                        }
                        BigDecimal surchargeAmount = new BigDecimal(BigInteger.ZERO, 2);
                        try {
                            surchargeAmount = new BigDecimal(surcharge);
                        } catch (Exception e) {
                        }
                        String aadhaarNumber = "";
                        if (jsonObject1.has("account_number"))
                            aadhaarNumber = jsonObject1.getString("account_number");
                        String IFSCCode = "";
                        if (jsonObject1.has("ifsc"))
                            IFSCCode = jsonObject1.getString("ifsc");
                        String customerName = "";
                        if (jsonObject1.has("bene_name"))
                            customerName = jsonObject1.getString("bene_name");
                        String auth_code = "";
                        if (jsonObject1.has("aadhaar_uid"))
                            auth_code = jsonObject1.getString("aadhaar_uid");
                        String orderID = "";
                        if (jsonObject1.has("api_txn_id"))
                            orderID = jsonObject1.getString("api_txn_id");
                        // Reformats a 24-hour server timestamp to day-first with a 12-hour clock
                        // and an AM/PM marker, so a time of 13:05:09 becomes 01:05:09 PM. If
                        // parsing fails, the current time is used instead.
                        Date dt = new Date();
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            dt = sdf.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat newSDF = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        date = newSDF.format(dt);

                        // The receipt shows commission by default. If the surcharge is strictly
                        // above zero, it shows the surcharge label and amount instead, both
                        // rounded half-up to two places. For example, commission "1.5" with
                        // surcharge "0" gives Commission 1.50, and surcharge "2" gives Surcharge
                        // 2.00.
                        String commissionType = getResources().getString(R.string.commission);
                        String commissionAmt = commissionAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        if (surchargeAmount.compareTo(BigDecimal.ZERO) == 1) {
                            commissionType = getResources().getString(R.string.surcharge);
                            commissionAmt = surchargeAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        }
                        // The numeric status text is turned into a localized word. Any code other
                        // than the three known ones gives an empty status.
                        if (status.equals(StatusCodes.CODE_ONE.toString()))
                            status = getResources().getString(R.string.success);
                        else if (status.equals(StatusCodes.CODE_TWO.toString()))
                            status = getResources().getString(R.string.failed);
                        else if (status.equals(StatusCodes.CODE_THREE.toString()))
                            status = getResources().getString(R.string.pending);
                        else
                            status = "";

                        // Replaces every word character that has at least four more word
                        // characters after it with X, so only the last four characters of each run
                        // stay. For example, "123456789012" becomes "XXXXXXXX9012". A run of four
                        // or fewer characters is left unchanged.
                        String encodedAuthCode = auth_code.replaceAll("\\w(?=\\w{4})", "X");

                        // The extra names here are the keys AEPSReceipt is given. AccountBalance
                        // is added only when the reply carries it.
                        Intent intent = new Intent(TeldevikAEPSActivity.this, AEPSReceipt.class);
                        intent.putExtra("Amount", transactionAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        intent.putExtra("Date", date);
                        intent.putExtra("BeneficiaryName", customerName);
                        intent.putExtra("AccountNumber", aadhaarNumber);
                        intent.putExtra("Bank", bankName);
                        intent.putExtra("IFSCCode", IFSCCode);
                        intent.putExtra("Operator", operatorName);
                        intent.putExtra("RRN", rrn);
                        intent.putExtra("TransactionID", txnID);
                        intent.putExtra("CommissionLabel", commissionType);
                        intent.putExtra("Commission", commissionAmt);
                        intent.putExtra("Message", message);
                        intent.putExtra("Status", status);
                        intent.putExtra("AadhaarNumber", encodedAuthCode);
                        intent.putExtra("OrderID", orderID);
                        if (jsonObject1.has("account_balance"))
                            intent.putExtra("AccountBalance", jsonObject1.getString("account_balance"));
                        startActivity(intent);

                        // This screen closes once the receipt is opened.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses an Aadhaar pay reply the same way as the cash withdrawal branch and shows the same
     * style of dialog. Here, OK closes the dialog and finishes the activity on success ("1"), on
     * pending ("3") or when login_status is "2". On failure ("2") the filled form stays open, so
     * the user can try again.
     */
    public final void showAadhaarPayResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String amount = "";
            String operatorReferenceID = "";
            String orderID = "";
            String accountBalance = "0.00";
            String message = "";
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                amount = data.getString("amount");
                operatorReferenceID = data.getString("bankrrn");
                orderID = data.getString("clientrefno");
                accountBalance = data.getString("balanceamount");
            }
            if (jsonObject.has("message"))
                message = jsonObject.getString("message");

            AlertDialog.Builder builder = new AlertDialog.Builder(TeldevikAEPSActivity.this);
            View view = LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.aadhaar_pay_view, null);

            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            TextView tvBankReferenceNumber = (TextView) view.findViewById(R.id.tvBankReferenceNumber);
            TextView tvTransactionID = (TextView) view.findViewById(R.id.tvTransactionID);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            Button btnOK = (Button) view.findViewById(R.id.btnOK);
            TextView tvBalance = (TextView) view.findViewById(R.id.tvBalance);
            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

            tvAmount.setText(amount);
            tvBankReferenceNumber.setText(operatorReferenceID);
            tvTransactionID.setText(orderID);
            tvBalance.setText(accountBalance);
            tvMessage.setText(message);

            if (status.equals("1")) {
                fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                tvStatus.setText(R.string.transaction_success);
                int green = ContextCompat.getColor(TeldevikAEPSActivity.this, R.color.green);
                tvStatus.setTextColor(green);
            } else if (status.equals("2")) {
                fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                tvStatus.setText(R.string.transaction_failed);
                tvStatus.setTextColor(ContextCompat.getColor(TeldevikAEPSActivity.this, android.R.color.holo_red_dark));
            } else if (status.equals("3")) {
                fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                tvStatus.setText(R.string.transaction_pending);
                int yellow = ContextCompat.getColor(TeldevikAEPSActivity.this, R.color.yellow);
                tvStatus.setTextColor(yellow);
            }

            builder.setCancelable(false);
            builder.setView(view);
            AlertDialog dialog = builder.create();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Boolean loginError = false;
            if (jsonObject.has("login_status"))
                if (jsonObject.getString("login_status").equals("2"))
                    loginError = true;

            // loginError is reassigned above, so the anonymous listener cannot capture it. This
            // copy is never reassigned, which lets the listener use it. status and dialog are
            // captured the same way.
            Boolean finalLoginError = loginError;
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (status.equals("1") || status.equals("3") || finalLoginError) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be dismissed without asking again, or its button asks for location again.
     */
    public final void showLocationRequiredDialog() {
        // A new cancellable dialog is built on every call. Closing it leaves the coordinates
        // unset, so the next capture attempt shows it again.
        AlertDialog.Builder builder = new AlertDialog.Builder(TeldevikAEPSActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        // The button runs requestLocationPermission again. That either shows the permission prompt
        // or, when permission is already granted, starts a new location fix.
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Handles five request codes: 0 for device info, 1 for fingerprint capture, 3 for the barcode
     * scanner, 3333 for the bank selector and 100 for the location-settings prompt. Codes 0 and 1
     * run inside the try block and return, so a failure in them is logged and never reaches the
     * later checks.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 0) {
                // When the device service reports usable info, this sets the shared capture
                // settings, builds the PID options and starts the CAPTURE action with request code
                // 1. When the info is null, nothing happens and the user must press capture again.
                if (FingerprintDeviceConfig.getDeviceInfo(this, data) != null) {
                    FingerprintDeviceConfig.fingerCount = "1";
                    FingerprintDeviceConfig.irisCount = "0";
                    FingerprintDeviceConfig.format = "0";
                    FingerprintDeviceConfig.fingerType = "1";
                    FingerprintDeviceConfig.timeout = "15000";
                    FingerprintDeviceConfig.posh = "";
                    FingerprintDeviceConfig.environment = "P";
                    FingerprintDeviceConfig.buildPidOptions();

                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    // The capture intent carries this fixed PID options string, passed directly as
                    // the PID_OPTIONS extra.
                    intent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>");

                    // Reads the device chip again, so the capture goes to the same service app
                    // that answered the INFO request, as long as the chip was not changed in
                    // between.
                    intent.setPackage(getDeviceServicePackage(deviceChipGroup.getCheckedChipId()));

                    startActivityForResult(intent, 1);
                }
                return;
            } else if (requestCode == 1) {
                // If the capture activity returns no Intent, the NullPointerException is caught
                // below and no request is sent. A missing PID_DATA extra leaves pidData null, so
                // the IP callback sends nothing.
                pidData = data.getStringExtra("PID_DATA");
                // The IP lookup answers through onIpAddressReceived, which posts the transaction.
                // That makes the capture, then IP fetch, then send order fixed.
                IpAddressFetcher fetcher = new IpAddressFetcher(this, this, this);
                fetcher.fetchIpAddress();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (requestCode == 3) {
            // The scanner's AadhaarNumber extra replaces the field text only when the scan ends
            // with OK and returns data.
            if (resultCode == RESULT_OK && data != null) {
                String aadhaarNumber = data.getStringExtra("AadhaarNumber");
                aadhaarField.setText(aadhaarNumber);
            }
        } else if (requestCode == 3333) {
            if (resultCode == RESULT_OK && data != null) {
                // The selector returns the chosen bank as a Serializable extra. Putting its name
                // into the field lets the bank-name check in validation pass.
                selectedBank = (TeldevikAEPSBank) data.getSerializableExtra("Bank");
                bankField.setText(selectedBank.getBankName());
            }
        } else if (requestCode == 100) {
            // After the settings prompt, OK retries the location updates and cancel shows the
            // location dialog. Any other result code is ignored.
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

    /**
     * Sets up the screen in a fixed order: empty bank lists, views, logo shortcuts, values from
     * the launching intent, the bank-list request, chip and field listeners, the location request
     * and the terms link. Several of these steps depend on earlier ones, as noted at each step.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsactivity);

        // Starting with empty lists means validation and the bank selector have non-null lists
        // before the bank-list reply arrives.
        bankList = new ArrayList<>();
        featuredBankList = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankField = (EditText) findViewById(R.id.txtBank);
        mobileField = (EditText) findViewById(R.id.txtMobileNumber);
        aadhaarField = (EditText) findViewById(R.id.txtAadhaarNumber);
        captureButton = (Button) findViewById(R.id.btnCaptureFingerprint);
        amountView = (LinearLayout) findViewById(R.id.amountView);
        amountField = (EditText) findViewById(R.id.txtAmount);
        deviceChipGroup = (ChipGroup) findViewById(R.id.chip_group);
        amountChipGroup = (ChipGroup) findViewById(R.id.cgAmount);
        bankChipGroup = (ChipGroup) findViewById(R.id.cgBank);
        bobLogo = (ImageView) findViewById(R.id.ivBOB);
        iciciLogo = (ImageView) findViewById(R.id.ivICICI);
        axisLogo = (ImageView) findViewById(R.id.ivAxis);
        sbiLogo = (ImageView) findViewById(R.id.ivSBI);
        termsCheckBox = (CheckBox) findViewById(R.id.cbTerms);

        // Each logo checks the featured chip whose text matches its bank name, ignoring case.
        // Checking a chip fires the bank chip listener, which sets selectedBank. If the chips are
        // not built yet or that bank is not featured, the click does nothing.
        sbiLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("STATE BANK OF INDIA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        // Same lookup as the first logo, for a second featured bank name.
        axisLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("AXIS BANK")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        // Same lookup, for a third featured bank name.
        iciciLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("ICICI Bank")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        // Same lookup, for the fourth featured bank name.
        bobLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("BANK OF BARODA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        Intent intent = getIntent();
        // Every extra, including the prefill values and the auth key, is read only when
        // AEPSService is present. Balance enquiry and mini statement hide the amount row because
        // they send no amount.
        if (intent.hasExtra("AEPSService")) {
            aepsService = intent.getIntExtra("AEPSService", 0);
            if (aepsService.compareTo(AepsServiceType.BALANCE_ENQUIRY) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountView.setVisibility(View.GONE);
            } else if (aepsService.compareTo(AepsServiceType.MINI_STATEMENT) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountView.setVisibility(View.GONE);
            } else if (aepsService.compareTo(AepsServiceType.CASH_WITHDRAWAL) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            } else if (aepsService.compareTo(AepsServiceType.AADHAAR_PAY) == 0) {
                getSupportActionBar().setTitle(R.string.aadhaar_pay);
            }

            // Both the Aadhaar and mobile extras must be present before either is filled in. These
            // are the keys the mini statement branch passes on.
            if (intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
                String aadhaarNumber = intent.getStringExtra("aadhaar_number");
                String mobileNumber = intent.getStringExtra("mobile_number");
                aadhaarField.setText(aadhaarNumber);
                mobileField.setText(mobileNumber);
            }

            if (intent.hasExtra("teldevik_bank")) {
                // A preselected bank fills the field and selectedBank, so validation can pass
                // without touching the bank chips.
                selectedBank = (TeldevikAEPSBank) intent.getSerializableExtra("teldevik_bank");
                bankField.setText(selectedBank.getBankName());
            }

            if (intent.hasExtra("auth_key")) {
                authKey = intent.getStringExtra("auth_key");
            }
        }
        ViewUtils.applyClickEffect(captureButton);

        // requestType is set before sending, so the reply fills the bank lists. This request posts
        // an empty body.
        requestType = BANK_LIST_REQUEST;
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.BANK_LIST_URL, new HashMap<>(), this, true);
        task.sendRequest();

        // Choosing a device whose service app is not installed opens that app's store page
        // straight away, instead of waiting for the capture press.
        deviceChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String packageName = getDeviceServicePackage(checkedId);

                if (!AppUtils.isPackageInstalled(TeldevikAEPSActivity.this, packageName)) {
                    openPlayStore(packageName);
                }
            }
        });

        // Each preset chip writes its amount into the field. An id that is not listed, such as
        // when no chip is checked, clears the field.
        amountChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                int i = checkedId;
                String amount = "";
                if (i == R.id.chip500) {
                    amount = "500";
                } else if (i == R.id.chip1000) {
                    amount = "1000";
                } else if (i == R.id.chip2000) {
                    amount = "2000";
                } else if (i == R.id.chip3000) {
                    amount = "3000";
                } else if (i == R.id.chip5000) {
                    amount = "5000";
                } else if (i == R.id.chip10000) {
                    amount = "10000";
                }
                amountField.setText(amount);
            }
        });

        // Turns a checked bank chip into selectedBank by exact name match in featuredBankList, and
        // copies that name into the bank field. When no chip is checked, or no name matches,
        // selectedBank becomes null and the field is emptied.
        bankChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                if (checkedId != View.NO_ID) {
                    Chip chip = (Chip) bankChipGroup.findViewById(checkedId);
                    String bankName = chip.getText().toString();
                    TeldevikAEPSBank bank = null;
                    for (int i = 0; i < featuredBankList.size(); i++) {
                        TeldevikAEPSBank b = featuredBankList.get(i);
                        if (bankName.equals(b.getBankName())) {
                            bank = b;
                            break;
                        }
                    }
                    selectedBank = bank;
                } else {
                    selectedBank = null;
                }
                if (selectedBank != null) {
                    bankField.setText(selectedBank.getBankName());
                } else {
                    bankField.setText("");
                }
            }
        });

        // A tap that ends within the width of the right-hand drawable, measured from the field's
        // right edge, starts a scan instead of normal editing. This needs the field to have a
        // right compound drawable. Returning true consumes that tap, and every other touch returns
        // false so typing works as usual.
        aadhaarField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (aadhaarField.getRight() - aadhaarField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (ContextCompat.checkSelfPermission(TeldevikAEPSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                            // Request code 6874 makes onRequestPermissionsResult open the scanner
                            // once the camera permission is granted.
                            ActivityCompat.requestPermissions(TeldevikAEPSActivity.this, new String[]{Manifest.permission.CAMERA}, 6874);
                        } else {
                            Intent iBC = new Intent(TeldevikAEPSActivity.this, BarcodeScanner.class);
                            startActivityForResult(iBC, 3);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        bankField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole bankList to the selector, which returns the chosen bank under
                // request code 3333. Before the bank-list reply, this list is empty.
                Intent intent = new Intent(TeldevikAEPSActivity.this, TeldevikSelectBank.class);
                intent.putExtra("BankList", bankList);
                startActivityForResult(intent, 3333);
            }
        });

        // Location is requested while the form loads, so a fix usually exists by the time capture
        // is pressed.
        requestLocationPermission();

        // Chooses the terms phrase by the app's language code: "hi" and "mr" get their own wording
        // and every other code gets English. setClickableLinks pairs the phrase with a listener
        // that opens the terms page in WebViewActivity.
        String termsAndCondition = "Terms and Conditions";
        String selectedCode = AppUtils.getLanguageCode(TeldevikAEPSActivity.this);
        if (selectedCode.equals("hi")) termsAndCondition = "नियम और शर्तों";
        else if (selectedCode.equals("mr")) termsAndCondition = "अटी व शर्तींशी";

        Pair<String, View.OnClickListener>[] clickList = new Pair[]{
                new Pair<>(termsAndCondition, new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(TeldevikAEPSActivity.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                        startActivity(intent);
                    }
                })};
        AppUtils.setClickableLinks(termsCheckBox, clickList);
    }

    /**
     * Up navigation behaves like Back, and the superclass result is still returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
