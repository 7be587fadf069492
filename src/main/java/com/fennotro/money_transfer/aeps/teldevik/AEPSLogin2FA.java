/*
 * Authenticates a merchant by Aadhaar number and fingerprint, and only then opens the AEPS screen.
 * Location permission and a single location fix are requested at creation, and submitting is
 * refused while latitude and longitude are both still 0.0. A submit launches the chosen RD service
 * app, and onActivityResult chains each result into the next step. The IP callback then sends the
 * request. The fields authState, pidData and the coordinates carry state between these callbacks.
 * navigateAfterLogin acts only once authState has been set to otpStep, just before the
 * merchant-auth post.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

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
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import forms.FormUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import app.aeps.listeners.NoOpTaskListener;
import rdservice.FingerprintDeviceConfig;
import com.fennotro.data.DeviceInfo;
import androidx.core.content.PermissionChecker;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Merchant Aadhaar authentication screen. The flow is: get a location fix, query the RD service
 * (request 0), capture a fingerprint (request 1), look up the IP address, then post to merchant
 * auth. On status "1" it opens TeldevikAEPSActivity with auth_key and the AEPSService value.
 */
public class AEPSLogin2FA extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {

    /**
     * Prefilled from the current user in onCreate and sent as aadhaar_number. onSubmitClick
     * requires exactly 12 characters.
     */
    public TextInputEditText aadhaarInput;
    public Button loginButton;
    /**
     * The checked chip id selects the RD service package through getBiometricPackage. An id of -1
     * means no chip is checked.
     */
    public ChipGroup deviceChipGroup;

    /**
     * Starts at 0 and is set to otpStep just before the merchant-auth post. navigateAfterLogin
     * ignores any response while the two differ.
     */
    public Integer authState = 0;
    public final Integer otpStep = 1;
    /**
     * Filled from the PID_DATA extra of the capture result. While it is null, onIpAddressReceived
     * sends nothing.
     */
    public String pidData;
    public Integer aepsService = 0;

    public FusedLocationProviderClient locationClient;
    /**
     * A value of 0.0 for both coordinates is read as "no fix yet" by onSubmitClick.
     */
    public Double longitude = 0.0;
    public Double latitude = 0.0;
    /**
     * Matched against the request code in onRequestPermissionsResult to tell this permission
     * request apart.
     */
    public final Integer permissionRequestCode = 101;
    public LocationCallback locationCallback;

    /**
     * If fine location is already granted, updates start at once. Otherwise the system prompt is
     * shown, and its answer arrives in onRequestPermissionsResult, which either starts updates or
     * shows the location dialog.
     */
    public final void requestLocationPermission() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        permissionRequestCode
                );
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        permissionRequestCode
                );
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Device location settings are checked first, and updates are requested only if that check
     * succeeds. A resolvable settings problem opens the system resolution screen under request
     * code 100, whose result onActivityResult handles.
     */
    public final void startLocationUpdates() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        // Takes a single fix, then stops listening
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                locationClient.removeLocationUpdates(this).addOnCompleteListener(AEPSLogin2FA.this, new NoOpTaskListener());

                // A null location leaves the previous coordinates in place. If the first fix
                // fails, they stay at 0.0 and submit keeps showing the location dialog.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSLogin2FA.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        final LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000L, 5000L, LocationRequest.PRIORITY_HIGH_ACCURACY);
        Task<LocationSettingsResponse> task = com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient);

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse unused) {
                // Results are delivered on the looper of the thread running this success listener.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                String message = "";
                switch (statusCode) {
                    // After a resolution screen is started, the method returns without a toast. If
                    // the resolution intent cannot be sent, execution breaks out to the toast with
                    // the unable-to-execute message.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(AEPSLogin2FA.this, 100);
                            return;
                        } catch (IntentSender.SendIntentException sie) {
                            message = getResources().getString(R.string.unable_to_execute_request);
                            break;
                        }

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        message = getResources().getString(R.string.gps_not_enabled);
                        break;

                    // Any other status code ends silently, with no toast and no location fix.
                    default:
                        return;
                }

                AppUtils.showToast(AEPSLogin2FA.this, message);
            }
        });
    }

    /**
     * The checks run in order: location, empty Aadhaar, length 12, then device chip, and only the
     * first failure is reported. For example, with coordinates 0.0/0.0 and an empty Aadhaar field,
     * only the location dialog appears.
     */
    public void onSubmitClick(View view) {
        Boolean isValid = true;

        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationDialog();
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(aadhaarInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
        } else if (com.fennotro.ViewUtils.getTextInputLength(aadhaarInput) != 12) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
        } else if (deviceChipGroup.getCheckedChipId() == -1) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_device));
        }

        if (isValid) {
            int selectedDeviceId = deviceChipGroup.getCheckedChipId();
            String packageName = getBiometricPackage(selectedDeviceId);
            // If the RD service app for the chosen device is missing, its store page opens instead
            // of the info request.
            if (AppUtils.isPackageInstalled(this, packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(packageName);
                    // Request code 0 sends the result to the info branch of onActivityResult,
                    // which starts the capture.
                    startActivityForResult(intent, 0);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openPlayStore(packageName);
            }
        }
    }

    @Override
    public final void onIpAddressReceived(String ip) {
        if (pidData != null) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();

            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(aadhaarInput, params, "aadhaar_number");
            params.put("latitude", AppUtils.encryptAes(latitude.toString()));
            params.put("longitude", AppUtils.encryptAes(longitude.toString()));
            params.put("ipaddress", AppUtils.encryptAes(ip));
            params.put("piddata", AppUtils.encryptAes(pidData));
            params.put("mobilenumber", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));

            // Set before sendRequest so that the response callback recognises this request.
            authState = otpStep;
            // This activity, which implements LoginResultCallback, is passed in, and
            // navigateAfterLogin handles the reply.
            ApiRequestTask task = new ApiRequestTask(AEPSLogin2FA.this, AEPSLogin2FA.this, ApiUrls.TELDEVIK_AEPS_MERCHANT_AUTH, params, AEPSLogin2FA.this, true);
            task.sendRequest();
        }
    }

    // 0: RD service info, 1: fingerprint capture, 100: location settings resolution
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null DeviceInfo from the info result leads to a capture request (code 1). It
        // targets the package of the chip checked at this moment, so changing the chip in between
        // changes the target app.
        if (requestCode == 0) {
            try {
                DeviceInfo ci = FingerprintDeviceConfig.getDeviceInfo(this, data);
                if (ci != null) {
                    String pidOptions = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>";
                    FingerprintDeviceConfig.fingerCount = "1";
                    FingerprintDeviceConfig.irisCount = "0";
                    FingerprintDeviceConfig.format = "0";
                    FingerprintDeviceConfig.fingerType = "1";
                    FingerprintDeviceConfig.timeout = "15000";
                    FingerprintDeviceConfig.otp = "";
                    FingerprintDeviceConfig.environment = "P";
                    FingerprintDeviceConfig.buildPidOptions();

                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    intent.setPackage(getBiometricPackage(deviceChipGroup.getCheckedChipId()));
                    startActivityForResult(intent, 1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {
            // With no result intent, pidData becomes null. The IP lookup still runs, but
            // onIpAddressReceived then sends nothing.
            String resp = data != null ? data.getStringExtra("PID_DATA") : null;
            pidData = resp;
            IpAddressFetcher fetcher = new IpAddressFetcher(this, this, AEPSLogin2FA.this);
            fetcher.fetchIpAddress();

        } else if (requestCode == 100) {
            // RESULT_OK retries the location request and RESULT_CANCELED shows the location
            // dialog. Any other result code does nothing.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepslogin2_fa);

        Intent intent = getIntent();
        // Defaults to 0 when absent; forwarded unchanged to TeldevikAEPSActivity.
        if (intent.hasExtra("AEPSService")) {
            aepsService = intent.getIntExtra("AEPSService", 0);
        }

        getSupportActionBar().setTitle(R.string.merchant_aadhaar_authentication);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        aadhaarInput = findViewById(R.id.txtAadhaarNumber);
        loginButton = findViewById(R.id.btnLogin);
        deviceChipGroup = findViewById(R.id.chip_group);

        aadhaarInput.setText(AppUtils.currentUser.getAdhar_no());

        // Location is requested at creation so that a fix is likely in place by the time the user
        // submits.
        requestLocationPermission();

        // Checking a chip whose app is not installed opens its store page right away.
        // onSubmitClick repeats the install check.
        deviceChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String packageName = getBiometricPackage(checkedId);
                if (!AppUtils.isPackageInstalled(AEPSLogin2FA.this, packageName)) {
                    openPlayStore(packageName);
                }
            }
        });

        ViewUtils.applyClickEffect(loginButton);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, as from an interrupted request, is treated as a denial
            // and shows the location dialog.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showLocationDialog();
            } else {
                startLocationUpdates();
            }
        }
    }

    // Maps the selected device chip to the package of its RD service app
    public final String getBiometricPackage(int selectedDeviceId) {
        // Any unlisted id, including -1 when nothing is checked, returns the empty string.
        if (selectedDeviceId == R.id.chipMantra) {
            return "com.mantra.rdservice";
        } else if (selectedDeviceId == R.id.chipMorpho) {
            return "com.scl.rdservice";
        } else if (selectedDeviceId == R.id.chipStartek) {
            return "com.acpl.registersdk";
        } else if (selectedDeviceId == R.id.chipTatvik) {
            return "com.tatvik.bio.tmf20";
        } else if (selectedDeviceId == R.id.chipEvolute) {
            return "com.evolute.rdservice";
        } else if (selectedDeviceId == R.id.chipSecuGen) {
            return "com.secugen.rdservice";
        } else if (selectedDeviceId == R.id.chipAratek) {
            return "co.aratek.asix_gms.rdservice";
        } else if (selectedDeviceId == R.id.chipPrecision) {
            return "com.precision.pb510.rdservice";
        } else if (selectedDeviceId == R.id.chipNext) {
            return "com.nextbiometrics.onetouchrdservice";
        } else {
            return "";
        }
    }

    public final void openPlayStore(String packageName) {
        // Opens a VIEW intent on the store details URL with the package name as the id parameter.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    public final void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Can be dismissed without asking again. The button re-runs the permission flow.
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestLocationPermission();
            }
        });
        Dialog dialog = builder.create();
        // Any exception thrown by show is printed, and the dialog is simply not displayed.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow acts as back, which closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (authState.compareTo(otpStep) == 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");

                    if (status.equals("1")) {
                        String auth_key = jObject.getString("auth_key");
                        AppUtils.showToast(this, message);

                        Intent intent = new Intent(AEPSLogin2FA.this, TeldevikAEPSActivity.class);
                        intent.putExtra("AEPSService", aepsService);
                        intent.putExtra("auth_key", auth_key);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the AEPS screen does
                        // not return here.
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
