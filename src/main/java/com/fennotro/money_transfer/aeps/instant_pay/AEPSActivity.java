/*
 * Runs one Aadhaar-based banking transaction (balance enquiry, mini statement or cash withdrawal)
 * from a form that collects the bank, the customer's Aadhaar and mobile numbers and, for
 * withdrawals, an amount. onCreate wires the views, asks the server for the bank list and starts a
 * one-time location fix. The capture button validates the form, then goes through two external RD
 * service steps, device info and then fingerprint capture. The captured PID data and the form
 * values are encrypted one by one and posted as the transaction. Every server reply comes back
 * through navigateAfterLogin, which picks a parser from the shared currentRequest tag and from
 * serviceType.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import forms.FormUtils;

import android.Manifest;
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
import android.os.Build;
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
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import listeners.BalanceDialogCashWithdrawalClickListener;
import listeners.BalanceDialogOkClickListener;
import listeners.DMTTransactionHistoryDetailsClickListener;
import listeners.LocationUpdatesRemovedListener;
import listeners.PrintReceiptClickListener;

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
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.AppConfig;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;

import aeps.AEPSService;
import aeps.PidData;

import rdservice.FingerprintDeviceConfig;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Acts as its own LoginResultCallback, so the bank-list, transaction and receipt requests all
 * return to the same navigateAfterLogin method. The fields below are the state those callbacks
 * share with the click handlers and the activity-result handler.
 */
public class AEPSActivity extends AppCompatActivity implements LoginResultCallback {

    /**
     * Form inputs. They are read during validation in onCaptureFingerprintClick, and read again
     * when the transaction parameters are built after a successful capture.
     */
    public EditText bankEditText, mobileEditText, aadhaarEditText, amountEditText;
    public Button captureButton;
    public ChipGroup deviceChipGroup, amountChipGroup, bankChipGroup;

    /**
     * Every bank from the last successful bank-list reply. A typed bank name is valid only if it
     * matches one of these names. The list is also passed to the SelectBank picker.
     */
    public ArrayList<InstantPayBank> allBanks;
    /**
     * Only the banks whose names match the four fixed names tested in navigateAfterLogin. Each one
     * becomes a chip in bankChipGroup.
     */
    public ArrayList<InstantPayBank> topBanks;
    /**
     * Stays null until a bank chip, the SelectBank result or the instant_pay_bank intent extra
     * sets it. Its IIN is sent with the transaction.
     */
    public InstantPayBank selectedBank = null;

    /**
     * Holds only the tag of the request started most recently. Each ApiRequestTask is preceded by
     * an assignment here, and navigateAfterLogin reads the tag to decide how to parse the reply it
     * receives.
     */
    public Integer currentRequest = 0;
    public final Integer requestBankList = 1;
    public final Integer requestTransaction = 2;
    public final Integer requestReceipt = 3;

    /**
     * Filled from the RD service's device-info result (request code 0). It is then handed back to
     * FingerprintDeviceConfig.getPidData when the capture result (request code 1) arrives.
     */
    public DeviceInfo deviceInfo;

    public CheckBox termsCheckBox;
    public LinearLayout amountView;

    public ImageView bobImage, sbiImage, iciciImage, axisImage;

    /**
     * Compared against the AEPSService constants to choose the title, whether the amount is shown
     * and sent, and which reply parser runs. It stays 0 when the launching intent has no
     * AEPSService extra.
     */
    public Integer serviceType = 0;

    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Request code that links the permission request in checkLocationPermission to its branch in
     * onRequestPermissionsResult.
     */
    public final Integer locationPermissionRequestCode = 101;
    /**
     * Exactly 0.0 for both values means no fix has arrived yet, and onCaptureFingerprintClick
     * refuses to proceed in that state. The callback in startLocationUpdates overwrites both
     * values once.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * If permission is already held, location updates start at once. Otherwise both branches send
     * the same request, and the answer arrives in onRequestPermissionsResult under
     * locationPermissionRequestCode.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Fetches a single location fix. The location settings are checked first, and updates are
     * requested only if the check succeeds. The callback removes itself after the first result, so
     * latitude and longitude are written at most once per call. A settings failure that the user
     * can resolve opens the system dialog with request code 100, which onActivityResult handles.
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public final void startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        SettingsClient client = LocationServices.getSettingsClient(this);

        // A new callback object is built on each call. Removal inside it uses this, so it removes
        // exactly the registration that delivered the result.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();

                // A single fix is enough, stop further updates
                fusedLocationClient.removeLocationUpdates(this)
                        .addOnCompleteListener(AEPSActivity.this, new LocationUpdatesRemovedListener());

                // A null fix leaves the coordinates at their previous values, which is 0.0 on a
                // first attempt, and shows a toast instead.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // The request is built by the project helper with high-accuracy priority. The same request
        // object is used for the settings check and for requestLocationUpdates.
        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(
                10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);

        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, client)
                .addOnSuccessListener(AEPSActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Updates are delivered on the looper of the calling thread. Here that is
                        // the main thread, because the success listener is bound to this activity.
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is cast to ApiException to read its status code. Status
                        // codes other than the two handled below are ignored without any message.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The code 100 here is the one matched by the requestCode ==
                                    // 100 branch of onActivityResult. Accepting the dialog
                                    // restarts updates, and cancelling it shows the location
                                    // dialog.
                                    rae.startResolutionForResult(AEPSActivity.this, 100);
                                } catch (IntentSender.SendIntentException sie) {
                                    AppUtils.showToast(AEPSActivity.this, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                AppUtils.showToast(AEPSActivity.this, getResources().getString(R.string.gps_not_enabled));
                                break;
                        }
                    }
                });
    }

    /**
     * The two capture steps (codes 0 and 1) run inside the try and return early, so any exception
     * in them is printed and ends handling. The codes 3, 3333 and 100 are reached only for other
     * request codes and run outside the try.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 0) {
                // The device-info reply is parsed into deviceInfo. If parsing gives null, the flow
                // stops here with no message and no capture is launched.
                deviceInfo = FingerprintDeviceConfig.getDeviceInfo(this, data);
                if (deviceInfo != null) {
                    // These static settings in FingerprintDeviceConfig are shared by the whole
                    // process and are set before buildPidOptions is called.
                    FingerprintDeviceConfig.fingerCount = "1";
                    FingerprintDeviceConfig.irisCount = "0";
                    FingerprintDeviceConfig.format = "0";
                    FingerprintDeviceConfig.fingerType = "1";
                    FingerprintDeviceConfig.timeout = "15000";
                    FingerprintDeviceConfig.otp = "";
                    FingerprintDeviceConfig.environment = "P";

                    FingerprintDeviceConfig.buildPidOptions();

                    // Device is ready, ask the RD service to capture the fingerprint
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    intent.putExtra("PID_OPTIONS",
                            "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>");
                    // The capture goes to the RD app of the chip that is checked when this result
                    // arrives, using the same mapping that chose the device-info target.
                    intent.setPackage(getPackageForChip(deviceChipGroup.getCheckedChipId()));
                    // Request code 1 routes the capture reply to the getPidData branch below.
                    startActivityForResult(intent, 1);
                }
                return;
            } else if (requestCode == 1) {
                // The PID data is parsed using the deviceInfo kept from the previous step. A null
                // result means no transaction is sent.
                PidData res = FingerprintDeviceConfig.getPidData(this, data, deviceInfo);
                if (res != null) {
                    // The default notification sound plays as soon as a usable capture is parsed,
                    // before the request is sent.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();

                    // Locale.US makes the decimal separator a dot on any device locale, and the
                    // fixed four fraction digits pad or round the coordinates. For example, 19.076
                    // is sent as "19.0760", and a missing fix of 0.0 would be "0.0000".
                    DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    df.setMinimumFractionDigits(4);
                    df.setMaximumFractionDigits(4);

                    // Only cash withdrawal sends the typed amount. Balance enquiry and mini
                    // statement always send "0".
                    String amount = "0";
                    if (serviceType.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
                        amount = amountEditText.getText().toString().trim();
                    }
                    // Every value is encrypted on its own with AppUtils.encryptAes before it goes
                    // into the map, so the server receives one encrypted string per key.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("amount", AppUtils.encryptAes(amount));
                    params.put("aadhaar_uid", AppUtils.encryptAes(aadhaarEditText.getText().toString().trim()));
                    // selectedBank is non-null here because capture starts only after
                    // onCaptureFingerprintClick checks it. If it were null, the exception would be
                    // caught by the outer catch and the request would not be sent.
                    params.put("bankiin", AppUtils.encryptAes(selectedBank.getBank_iin()));
                    params.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                    params.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                    params.put("mobile", AppUtils.encryptAes(mobileEditText.getText().toString().trim()));
                    params.put("service", AppUtils.encryptAes(serviceType.toString()));

                    params.put("pidDataType", AppUtils.encryptAes(res.pidDataType));
                    params.put("pidData", AppUtils.encryptAes(res.pidData));
                    params.put("ci", AppUtils.encryptAes(res.ci));
                    params.put("dc", AppUtils.encryptAes(res.dc));
                    params.put("dpId", AppUtils.encryptAes(res.dpId));
                    params.put("errCode", AppUtils.encryptAes(res.errCode));
                    params.put("errInfo", AppUtils.encryptAes(res.errInfo));
                    params.put("fCount", AppUtils.encryptAes(res.fCount));
                    params.put("hmac", AppUtils.encryptAes(res.hmac));
                    params.put("iCount", AppUtils.encryptAes(res.iCount));
                    params.put("mc", AppUtils.encryptAes(res.mc));
                    params.put("mi", AppUtils.encryptAes(res.mi));
                    params.put("nmPoints", AppUtils.encryptAes(res.nmPoints));
                    params.put("pCount", AppUtils.encryptAes(res.pCount));
                    params.put("pType", AppUtils.encryptAes(res.pType));
                    params.put("qScore", AppUtils.encryptAes(res.qScore));
                    params.put("rdsId", AppUtils.encryptAes(res.rdsId));
                    params.put("rdsVer", AppUtils.encryptAes(res.rdsVer));
                    params.put("sessionKey", AppUtils.encryptAes(res.sessionKey));
                    params.put("srno", AppUtils.encryptAes(res.srno));
                    // The device model string is sent as the user agent value.
                    params.put("user_agent", AppUtils.encryptAes(Build.MODEL));
                    params.put("bank_name", AppUtils.encryptAes(bankEditText.getText().toString().trim()));

                    params.put("fType", AppUtils.encryptAes(res.fType));
                    params.put("sysid", AppUtils.encryptAes(res.sysid));
                    params.put("ts", AppUtils.encryptAes(res.ts));

                    // The tag is set before sending, so navigateAfterLogin parses the reply as a
                    // transaction using serviceType.
                    currentRequest = requestTransaction;
                    new ApiRequestTask(this, this, ApiUrls.AEPS_TRANSACTION, params, this, true).sendRequest();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Request code 3 is used by both BarcodeScanner launches. The scanned number arrives in
        // the AadhaarNumber extra, and a cancelled scan leaves the field unchanged.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                String data2 = data.getStringExtra("AadhaarNumber");
                aadhaarEditText.setText(data2);
            }
        } else if (requestCode == 3333 && resultCode == RESULT_OK && data != null) {
            selectedBank = (InstantPayBank) data.getSerializableExtra("Bank");
            bankEditText.setText(selectedBank.getBank_name());
        } else if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * Validation is an else-if chain, so only the first problem found is reported. Field errors
     * set an error on the field and move focus to it. Device and terms problems show a toast
     * instead. The order is location, bank, Aadhaar, mobile, amount, device, terms.
     */
    public void onCaptureFingerprintClick(View view) {
        double amount = 0;
        try {
            // Empty or non-numeric amount text falls back to 0. For a withdrawal, that fails the
            // amount > 0 check further down.
            amount = Double.parseDouble(amountEditText.getText().toString().trim());
        } catch (Exception e) {
            amount = 0;
        }

        Boolean cancel = false;
        View focusView = null;
        // Only the exact pair (0.0, 0.0) counts as missing. Any fix that has arrived, however old,
        // passes this check.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            cancel = true;
            showLocationDialog();
        } else if (selectedBank == null) {
            bankEditText.setError(getResources().getString(R.string.please_enter_bank));
            cancel = true;
            focusView = bankEditText;
        } else {
            // The field text must equal the trimmed name of some bank in allBanks. If the bank
            // list failed to load, allBanks is empty and every bank name is rejected as invalid.
            String value = com.fennotro.ViewUtils.getEditTextValue(bankEditText);
            Boolean isFound = false;
            for (int i = 0; i < allBanks.size(); i++) {
                InstantPayBank model = allBanks.get(i);
                if (model.getBank_name().trim().equals(value)) {
                    isFound = true;
                }
            }

            if (!isFound) {
                bankEditText.setError(getResources().getString(R.string.please_enter_valid_bank));
                cancel = true;
                focusView = bankEditText;
            } else if (FormUtils.textEquals(aadhaarEditText, "")) {
                aadhaarEditText.setError(getResources().getString(R.string.please_enter_aadhar_number));
                cancel = true;
                focusView = aadhaarEditText;
            } else if (FormUtils.textLength(aadhaarEditText) != 12) {
                aadhaarEditText.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                cancel = true;
                focusView = aadhaarEditText;
            } else if (FormUtils.textEquals(mobileEditText, "")) {
                mobileEditText.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                cancel = true;
                focusView = mobileEditText;
            } else if (FormUtils.textLength(mobileEditText) != 10 || !com.fennotro.ViewUtils.isEditTextFilled(mobileEditText)) {
                mobileEditText.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                cancel = true;
                focusView = mobileEditText;
            } else if (serviceType.compareTo(AEPSService.CASH_WITHDRAWAL) == 0 && amount <= 0) {
                amountEditText.setError(getResources().getString(R.string.please_enter_amount));
                cancel = true;
                focusView = amountEditText;
            } else if (deviceChipGroup.getCheckedChipId() == -1) {
                AppUtils.showToast(this, getResources().getString(R.string.please_select_device));
                cancel = true;
            } else if (!termsCheckBox.isChecked()) {
                AppUtils.showToast(this,
                        getResources().getString(R.string.please_check_terms_and_conditions));
                cancel = true;
            }
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // A device app that is not installed sends the user to its Play Store page. An
            // installed app gets the RD service INFO intent with request code 0, which starts the
            // two-step capture in onActivityResult.
            String packageName = getPackageForChip(deviceChipGroup.getCheckedChipId());
            if (!AppUtils.isPackageInstalled(this, packageName)) {
                openPlayStore(packageName);
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            }
        }
    }

    /**
     * Maps each device chip id to the package name of that device's RD service app. Any other id,
     * including -1, gives an empty string.
     */
    public final String getPackageForChip(int chipId) {
        return chipId == R.id.chipMantra ? "com.mantra.rdservice"
                : chipId == R.id.chipMorpho ? "com.scl.rdservice"
                : chipId == R.id.chipStartek ? "com.acpl.registersdk"
                : chipId == R.id.chipTatvik ? "com.tatvik.bio.tmf20"
                : chipId == R.id.chipEvolute ? "com.evolute.rdservice"
                : chipId == R.id.chipSecuGen ? "com.secugen.rdservice"
                : chipId == R.id.chipAratek ? "co.aratek.asix_gms.rdservice"
                : chipId == R.id.chipPrecision ? "com.precision.pb510.rdservice"
                : chipId == R.id.chipNext ? "com.nextbiometrics.onetouchrdservice" : "";
    }

    /**
     * Opens the store's details page for the given package by appending the package name to the
     * fixed details URL as the id parameter.
     */
    public final void openPlayStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName)));
        startActivity(intent);
    }

    /**
     * Handles both permission requests made here. Code 101 is location, from
     * checkLocationPermission. Code 6874 is the camera, from the Aadhaar field's touch handler. An
     * empty grantResults array, as when the request is interrupted, is treated as a denial.
     */
    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once the camera is granted, the scanner launches at once with request code 3,
                // the same code as the direct launch from the touch handler.
                Intent scanner = new Intent(this, BarcodeScanner.class);
                startActivityForResult(scanner, 3);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * The dialog can be dismissed without asking again. Its button runs the permission check again,
     * which starts location updates once permission is granted.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialog.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });
        Dialog d = alertDialog.create();
        try {
            // show() can throw if the activity's window is no longer valid. The exception is
            // printed and the dialog is simply not shown.
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both bank lists are created before any listener or request can read them. The bank-list
     * request and the location permission check both start here, so a fix and the chips may arrive
     * while the user fills in the form.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsactivity);

        allBanks = new ArrayList<>();
        topBanks = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankEditText = (EditText) findViewById(R.id.txtBank);
        mobileEditText = (EditText) findViewById(R.id.txtMobileNumber);
        aadhaarEditText = (EditText) findViewById(R.id.txtAadhaarNumber);
        captureButton = (Button) findViewById(R.id.btnCaptureFingerprint);
        amountView = (LinearLayout) findViewById(R.id.amountView);
        amountEditText = (EditText) findViewById(R.id.txtAmount);
        deviceChipGroup = (ChipGroup) findViewById(R.id.chip_group);
        amountChipGroup = (ChipGroup) findViewById(R.id.cgAmount);
        bankChipGroup = (ChipGroup) findViewById(R.id.cgBank);

        bobImage = (ImageView) findViewById(R.id.ivBOB);
        iciciImage = (ImageView) findViewById(R.id.ivICICI);
        axisImage = (ImageView) findViewById(R.id.ivAxis);
        sbiImage = (ImageView) findViewById(R.id.ivSBI);

        termsCheckBox = findViewById(R.id.cbTerms);

        // Each logo checks the bank chip whose text matches its fixed name, ignoring case. That
        // fires bankChipGroup's listener, which sets selectedBank and the bank text. Before the
        // bank list loads there are no chips, so a tap does nothing.
        sbiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("STATE BANK OF INDIA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        axisImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("AXIS BANK")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        iciciImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("ICICI Bank")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        bobImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The service type decides the title. The amount row is hidden for balance enquiry and
        // mini statement, because only cash withdrawal sends an amount.
        if (intent.hasExtra("AEPSService")) {
            serviceType = intent.getIntExtra("AEPSService",0);
            if(serviceType.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountView.setVisibility(View.GONE);
            } else if(serviceType.compareTo(AEPSService.MINI_STATEMENT) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountView.setVisibility(View.GONE);
            } else if(serviceType.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }

            // Aadhaar and mobile are prefilled only when both extras are present. These keys,
            // together with instant_pay_bank, are the same ones the mini statement branch puts on
            // its ViewStatement intent.
            if (intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
                String aadhaarNumber = intent.getStringExtra("aadhaar_number");
                String mobileNumber = intent.getStringExtra("mobile_number");
                aadhaarEditText.setText(aadhaarNumber);
                mobileEditText.setText(mobileNumber);
            }
            if (intent.hasExtra("instant_pay_bank")) {
                // A bank passed in the intent becomes selectedBank directly, without a chip. It
                // still has to match a name in allBanks to pass validation.
                selectedBank = (InstantPayBank) intent.getSerializableExtra("instant_pay_bank");
                bankEditText.setText(selectedBank.getBank_name());
            }
        }

        ViewUtils.applyClickEffect(captureButton);

        // The tag is set before the bank-list request, which sends no parameters, so its reply
        // builds allBanks, topBanks and the chips.
        currentRequest = requestBankList;
        new ApiRequestTask(this, this, ApiUrls.AEPS_BANK_LIST, new HashMap<>(), this, true).sendRequest();

        // Checking a device whose RD app is missing opens the store right away, before the capture
        // button is pressed.
        deviceChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int chipId) {
                String packageName = getPackageForChip(chipId);
                if (!AppUtils.isPackageInstalled(AEPSActivity.this, packageName)) {
                    openPlayStore(packageName);
                }
            }
        });

        // Writes the preset amount of the checked chip into the field. An unchecked group (-1) or
        // an unrecognised id writes an empty string, which clears the field.
        amountChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int chipId) {
                String name = "";
                if (chipId == R.id.chip500) {
                    name = "500";
                } else if (chipId == R.id.chip1000) {
                    name = "1000";
                } else if (chipId == R.id.chip2000) {
                    name = "2000";
                } else if (chipId == R.id.chip3000) {
                    name = "3000";
                } else if (chipId == R.id.chip5000) {
                    name = "5000";
                } else if (chipId == R.id.chip10000) {
                    name = "10000";
                }
                amountEditText.setText(name);
            }
        });

        // A checked chip's text is matched exactly against topBanks. No match, or an unchecked
        // group, clears both selectedBank and the bank field, so the two never disagree.
        bankChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                if (checkedId != -1) {
                    Chip selectedChip = bankChipGroup.findViewById(checkedId);
                    String name = selectedChip.getText().toString();
                    selectedBank = null;
                    for (int i = 0; i < topBanks.size(); i++) {
                        InstantPayBank bank = topBanks.get(i);
                        if (name.equals(bank.getBank_name())) {
                            selectedBank = bank;
                            break;
                        }
                    }
                } else {
                    selectedBank = null;
                }

                if (selectedBank != null) {
                    bankEditText.setText(selectedBank.getBank_name());
                } else {
                    bankEditText.setText("");
                }
            }
        });

        // Only an ACTION_UP whose raw x falls within the width of the field's right compound
        // drawable opens the scanner. That event is consumed by returning true. All other touches
        // return false so normal text editing works. The drawable at index 2 must exist, or its
        // getBounds call throws.
        aadhaarEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch on the right-hand drawable opens the barcode scanner
                    if (event.getRawX() >= (aadhaarEditText.getRight()
                            - aadhaarEditText.getCompoundDrawables()[2].getBounds().width())) {
                        // Without the camera permission, the permission request goes out, and
                        // onRequestPermissionsResult launches the scanner under code 6874 if it is
                        // granted.
                        if (ContextCompat.checkSelfPermission(AEPSActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                            String[] permission = new String[]{Manifest.permission.CAMERA};
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions(
                                        AEPSActivity.this, permission, 6874);
                            } else {
                                ActivityCompat.requestPermissions(AEPSActivity.this, permission, 6874);
                            }
                        } else {
                            Intent intent = new Intent(AEPSActivity.this, BarcodeScanner.class);
                            startActivityForResult(intent, 3);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // The picker receives the full bank list as the BankList extra, and its choice returns
        // through request code 3333.
        bankEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AEPSActivity.this, SelectBank.class);
                intent.putExtra("BankList", allBanks);
                startActivityForResult(intent, 3333);
            }
        });

        // Location is requested as soon as the screen opens, because the capture step needs a
        // non-zero fix.
        checkLocationPermission();

        // Picks the link phrase from the app language code. Codes "hi" and "mr" get their own
        // phrase, and any other code falls back to the English phrase.
        String termsAndConditions = AppUtils.getLanguageCode(this).equals("hi") ?
                "नियम और शर्तों" : AppUtils.getLanguageCode(this).equals("mr") ? "अटी व शर्तींशी"
                : "Terms and Conditions";
        // The phrase is made clickable in the checkbox text, and tapping it opens the terms URL in
        // WebViewActivity.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{
                new Pair<>(termsAndConditions, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AEPSActivity.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                        startActivity(intent);
                    }
                })});
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(requestBankList) == 0) {
                // Both lists are replaced before parsing, so earlier banks are dropped. A status
                // other than "1", or a parse error, leaves them empty or partly filled.
                allBanks = new ArrayList<>();
                topBanks = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String bank_name = object.getString("bank_name");
                            String bank_iin = object.getString("bank_iin");
                            InstantPayBank instantPayBank = new InstantPayBank(bank_name, bank_iin);
                            allBanks.add(instantPayBank);

                            // The four names are compared ignoring case, and topBanks keeps the
                            // order the server sent them in.
                            if (bank_name.equalsIgnoreCase("STATE BANK OF INDIA") || bank_name.equalsIgnoreCase("ICICI Bank")
                                    || bank_name.equalsIgnoreCase("AXIS BANK") || bank_name.equalsIgnoreCase("BANK OF BARODA")) {
                                topBanks.add(instantPayBank);
                            }
                        }
                    } else {
                        AppUtils.showToast(this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The chips are rebuilt from topBanks even after a failed reply, which leaves the
                // group empty in that case.
                bankChipGroup.removeAllViews();
                for (int i = 0; i < topBanks.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.chip_bank_view, null);
                    chip.setText(topBanks.get(i).getBank_name());
                    bankChipGroup.addView(chip);
                }
            } else if (currentRequest.compareTo(requestTransaction) == 0) {
                // Balance enquiry shows the balance in a dialog that cannot be dismissed by back
                // or outside taps. The OK listener receives the dialog to close it.
                if (serviceType.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject balanceObject = jsonObject.getJSONObject("data");
                            String accountNumber = "";
                            // Two key spellings are accepted for both the account number and the
                            // balance. If neither key is present, getString throws and the catch
                            // prints the error, so no dialog appears.
                            if (balanceObject.has("accountNumber")) {
                                accountNumber = balanceObject.getString("accountNumber");
                            } else {
                                accountNumber = balanceObject.getString("account_no");
                            }
                            String accountBalance = "";
                            if (balanceObject.has("bankAccountBalance")) {
                                accountBalance = balanceObject.getString("bankAccountBalance");
                            } else {
                                accountBalance = balanceObject.getString("balance");
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            View dialogView = LayoutInflater.from(this).inflate(R.layout.balance_enquiry_view, null);

                            TextView tvAccountBalance = dialogView.findViewById(R.id.tvAccountBalance);
                            TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
                            Button btnOK = dialogView.findViewById(R.id.btnOK);
                            Button btnCashWithdrawal = dialogView.findViewById(R.id.btnCashWithdrawal);
                            // The withdrawal shortcut button is hidden in this dialog, but a
                            // listener is still attached below.
                            btnCashWithdrawal.setVisibility(View.GONE);

                            tvAccountBalance.setText(accountBalance);
                            tvAccountNumber.setText(accountNumber);

                            builder.setCancelable(false);
                            builder.setView(dialogView);

                            AlertDialog alertDialog = builder.create();
                            // The window background is made transparent so only the inflated
                            // layout's own background is drawn.
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            try {
                                alertDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // OnClick of OK Button
                            btnOK.setOnClickListener(new BalanceDialogOkClickListener(this, alertDialog));

                            // OnClick of Cash Withdrawal Button
                            btnCashWithdrawal.setOnClickListener(new BalanceDialogCashWithdrawalClickListener(this, alertDialog));
                        } else {
                            AppUtils.showToast(this, jsonObject.getString("message"));

                            // A login_status of "2" on a failed reply closes this screen after the
                            // message toast.
                            if (jsonObject.has("login_status")) {
                                if (jsonObject.getString("login_status").equals("2")) {
                                    finish();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (serviceType.compareTo(AEPSService.MINI_STATEMENT) == 0) {
                    // The mini statement reply uses the same two key spellings for the account
                    // data, plus miniStatement or mini_statement for the entry array. The grouped
                    // entries are passed to ViewStatement along with the form values and
                    // selectedBank.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject balanceObject = jsonObject.getJSONObject("data");
                            String accountNumber = "";
                            if (balanceObject.has("accountNumber")) {
                                accountNumber = balanceObject.getString("accountNumber");
                            } else {
                                accountNumber = balanceObject.getString("account_no");
                            }
                            String accountBalance = "";
                            if (balanceObject.has("bankAccountBalance")) {
                                accountBalance = balanceObject.getString("bankAccountBalance");
                            } else {
                                accountBalance = balanceObject.getString("balance");
                            }

                            JSONArray statementArray = new JSONArray();
                            if (balanceObject.has("miniStatement")) {
                                statementArray = balanceObject.getJSONArray("miniStatement");
                            } else {
                                statementArray = balanceObject.getJSONArray("mini_statement");
                            }

                            // Group the statement entries by date
                            ArrayList<MiniStatement> miniStatements = new ArrayList<>();
                            for (int i = 0; i < statementArray.length(); i++) {
                                JSONObject arrayObject = statementArray.getJSONObject(i);
                                String date = arrayObject.getString("date");
                                String txnType = arrayObject.getString("txnType");
                                String amount = arrayObject.getString("amount");
                                String narration = arrayObject.getString("narration");

                                MiniStatementDetails details = new MiniStatementDetails(txnType, amount, narration);

                                // Entries are grouped by exact match on the date string. Groups
                                // keep the order in which each date first appears, and entries
                                // keep their reply order within a group. For example, dates A, B,
                                // A give groups A with entries 1 and 3, and B with entry 2.
                                Boolean isFound = false;
                                for (MiniStatement miniStatement : miniStatements) {
                                    if (miniStatement.getDate().equals(date)) {
                                        isFound = true;
                                        break;
                                    }
                                }
                                if (isFound) {
                                    for (int j = 0; j < miniStatements.size(); j++) {
                                        MiniStatement miniStatement = miniStatements.get(j);
                                        if (miniStatement.getDate().equals(date)) {
                                            ArrayList<MiniStatementDetails> detailsArrayList = miniStatement.getDetailsList();
                                            detailsArrayList.add(details);

                                            miniStatement.setDetailsList(detailsArrayList);
                                            miniStatements.set(j, miniStatement);
                                            break;
                                        }
                                    }
                                } else {
                                    ArrayList<MiniStatementDetails> detailsArrayList = new ArrayList<>();
                                    detailsArrayList.add(details);
                                    MiniStatement miniStatement = new MiniStatement(date, detailsArrayList);
                                    miniStatements.add(miniStatement);
                                }
                            }

                            Intent intent = new Intent(this, ViewStatement.class);
                            intent.putExtra("account_no", accountNumber);
                            intent.putExtra("balance", accountBalance);
                            intent.putExtra("mini_statement", miniStatements);
                            intent.putExtra("aadhaar_number", aadhaarEditText.getText().toString().trim());
                            intent.putExtra("mobile_number", mobileEditText.getText().toString().trim());
                            intent.putExtra("instant_pay_bank", selectedBank);
                            // After a success, ViewStatement opens and finish() below closes this
                            // screen.
                            startActivity(intent);
                        } else {
                            AppUtils.showToast(this, jsonObject.getString("message"));

                            // On failure the screen stays open, unless login_status is "2", in
                            // which case control falls through to finish().
                            if (!jsonObject.has("login_status") || !jsonObject.getString("login_status").equals("2")) {
                                return;
                            }
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (serviceType.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
                    // The withdrawal dialog is shown for every reply status. Without a data
                    // object, amount, reference and transaction id stay empty and the balance
                    // stays "0.00". The message is shown whenever the reply has one.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String amount = "";
                        String referenceNumber = "";
                        String transactionID = "";
                        String accountBalance = "0.00";
                        String message = "";
                        if (jsonObject.has("data")) {
                            JSONObject cashWithdrawalObject = jsonObject.getJSONObject("data");
                            amount = cashWithdrawalObject.getString("amount");

                            // The bank reference is read from operatorId, or from opr_id if that
                            // key is absent. The balance is read from bankAccountBalance, or from
                            // balance.
                            if (cashWithdrawalObject.has("operatorId")) {
                                referenceNumber = cashWithdrawalObject.getString("operatorId");
                            } else {
                                referenceNumber = cashWithdrawalObject.getString("opr_id");
                            }

                            transactionID = cashWithdrawalObject.getString("txn_id");
                            if (cashWithdrawalObject.has("bankAccountBalance")) {
                                accountBalance = cashWithdrawalObject.getString("bankAccountBalance");
                            } else {
                                accountBalance = cashWithdrawalObject.getString("balance");
                            }
                        }
                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.cash_withdrawal_view, null);
                        FloatingActionButton fab = dialogView.findViewById(R.id.fab);
                        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                        TextView tvBankReferenceNumber = dialogView.findViewById(R.id.tvBankReferenceNumber);
                        TextView tvTransactionID = dialogView.findViewById(R.id.tvTransactionID);
                        TextView tvStatus = dialogView.findViewById(R.id.tvStatus);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        TextView tvBalance = dialogView.findViewById(R.id.tvBalance);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        Button btnPrint = dialogView.findViewById(R.id.btnPrint);
                        btnPrint.setVisibility(View.GONE);

                        tvAmount.setText(amount);
                        tvBankReferenceNumber.setText(referenceNumber);
                        tvTransactionID.setText(transactionID);
                        tvBalance.setText(accountBalance);
                        tvMessage.setText(message);

                        // Statuses "1", "2" and "3" set the success, failed and pending icon and
                        // text. Any other status leaves the layout's defaults.
                        if (status.equals("1")) {
                            fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                            tvStatus.setText(R.string.transaction_success);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
                        } else if (status.equals("2")) {
                            fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                            tvStatus.setText(R.string.transaction_failed);
                            tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                        } else if (status.equals("3")) {
                            fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                            tvStatus.setText(R.string.transaction_pending);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        }

                        builder.setCancelable(false);
                        builder.setView(dialogView);

                        AlertDialog alertDialog = builder.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The logout flag is passed to the OK listener along with the status, so
                        // closing the dialog can also react to login_status "2".
                        Boolean isLogout = false;
                        if (jsonObject.has("login_status")) {
                            if (jsonObject.getString("login_status").equals("2")) {
                                isLogout = true;
                            }
                        }

                        // OnClick of OK Button
                        btnOK.setOnClickListener(new DMTTransactionHistoryDetailsClickListener(this, alertDialog, status, isLogout));

                        // OnClick of Print Button
                        String finalTransactionID = transactionID;
                        // The print button is hidden above, but its listener gets the final
                        // transaction id captured into a final local variable.
                        btnPrint.setOnClickListener(new PrintReceiptClickListener(this, alertDialog, finalTransactionID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentRequest.compareTo(requestReceipt) == 0) {
                // The receipt reply is a JSON array, and only its first element is used. An empty
                // array does nothing. A missing required key throws, and the error is only
                // printed.
                try {
                    JSONArray transactionArray = new JSONArray(response);
                    if (transactionArray.length() > 0) {
                        JSONObject object = transactionArray.getJSONObject(0);
                        String rRN = object.getString("rrn");
                        String txnID = object.getString("txn_id");
                        String operatorID = object.getString("operator_id");
                        String amount = object.getString("amount");
                        String bankName = "";
                        if (object.has("bank_name")) {
                            bankName = object.getString("bank_name");
                        }
                        String createdAt = object.getString("created_at");
                        String status = object.getString("status");
                        String surcharge = object.getString("surcharge");
                        String commission = object.getString("commission");
                        String remarkStatus = object.getString("description");
                        String operatorName = object.getString("operator_name");
                        String id = object.getString("id");

                        // Amount, commission and surcharge that cannot be parsed become zero, so
                        // the receipt still shows "0.00" instead of failing.
                        BigDecimal amountBD = BigDecimal.ZERO;
                        try {
                            amountBD = new BigDecimal(amount);
                        } catch (Exception e) {
                            amountBD = BigDecimal.ZERO;
                        }
                        BigDecimal commissionBD = BigDecimal.ZERO;
                        try {
                            commissionBD = new BigDecimal(commission);
                        } catch (Exception e) {
                            commissionBD = BigDecimal.ZERO;
                        }
                        BigDecimal surchargeBD = BigDecimal.ZERO;
                        try {
                            surchargeBD = new BigDecimal(surcharge);
                        } catch (Exception e) {
                            surchargeBD = BigDecimal.ZERO;
                        }
                        String beneficiaryAccountNumber = "";
                        if (object.has("account_number")) {
                            beneficiaryAccountNumber = object.getString("account_number");
                        }

                        String ifsc_code = "";
                        if (object.has("ifsc")) {
                            ifsc_code = object.getString("ifsc");
                        }

                        String beneficiaryName = "";
                        if (object.has("bene_name")) {
                            beneficiaryName = object.getString("bene_name");
                        }

                        String aadhaar_uid = "";
                        if (object.has("aadhaar_uid")) {
                            aadhaar_uid = object.getString("aadhaar_uid");
                        }

                        String ao_id = "";
                        if (object.has("api_txn_id")) {
                            ao_id = object.getString("api_txn_id");
                        }

                        // If created_at does not parse, the date stays the current time. The
                        // output pattern uses a 12-hour clock with an AM/PM marker and the
                        // device's default locale.
                        Date date1 = new Date();

                        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            date1 = sdfInput.parse(createdAt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        String date = sdfOutput.format(date1);

                        String surchargeOrCommission = "";
                        String surchargeOrCommissionAmount = "";
                        // BigDecimal.compareTo returns 1 only when the surcharge is positive. For
                        // example, surcharge "5" gives the surcharge label and "5.00". Surcharge
                        // "0" with commission "2.5" gives the commission label and "2.50".
                        if (surchargeBD.compareTo(BigDecimal.ZERO) == 1) {
                            surchargeOrCommission = getResources().getString(R.string.surcharge);
                            surchargeOrCommissionAmount = surchargeBD.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            surchargeOrCommission = getResources().getString(R.string.commission);
                            surchargeOrCommissionAmount = commissionBD.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        }

                        // The numeric status is compared with the StatusCodes values and turned
                        // into localized text. Anything unrecognised becomes an empty string.
                        if (status.equals(StatusCodes.CODE_ONE.toString())) {
                            status = getResources().getString(R.string.success);
                        } else if (status.equals(StatusCodes.CODE_TWO.toString())) {
                            status = getResources().getString(R.string.failed);
                        } else if (status.equals(StatusCodes.CODE_THREE.toString())) {
                            status = getResources().getString(R.string.pending);
                        } else {
                            status = "";
                        }

                        // Mask all but the last four characters of the Aadhaar number
                        String maskedUID = aadhaar_uid.replaceAll("\\w(?=\\w{4})", "X");

                        // The masked Aadhaar number replaces each word character that has at least
                        // four more word characters after it. For example, "123456789012" becomes
                        // "XXXXXXXX9012". The amount is sent rounded half-up to two decimals.
                        Intent intent = new Intent(this, AEPSReceipt.class);
                        intent.putExtra("Amount", amountBD.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        intent.putExtra("Date", date);
                        intent.putExtra("BeneficiaryName", beneficiaryName);
                        intent.putExtra("AccountNumber", beneficiaryAccountNumber);
                        intent.putExtra("Bank", bankName);
                        intent.putExtra("IFSCCode", ifsc_code);
                        intent.putExtra("Operator", operatorName);
                        intent.putExtra("RRN", rRN);
                        intent.putExtra("TransactionID", txnID);
                        intent.putExtra("CommissionLabel", surchargeOrCommission);
                        intent.putExtra("Commission", surchargeOrCommissionAmount);
                        intent.putExtra("Message", remarkStatus);
                        intent.putExtra("Status", status);
                        intent.putExtra("AadhaarNumber", maskedUID);
                        intent.putExtra("OrderID", ao_id);
                        // The account balance is added to the receipt intent only when the reply
                        // includes account_balance.
                        if (object.has("account_balance")) {
                            intent.putExtra("AccountBalance", object.getString("account_balance"));
                        }

                        startActivity(intent);
                        // The receipt screen replaces this one, because finish() runs right after
                        // the receipt is started.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
