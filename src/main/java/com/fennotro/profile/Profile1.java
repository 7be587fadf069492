/*
 * Runs a six-step profile and KYC form: it fills fields from AppUtils.currentUser, checks input,
 * collects document images and sends the profile update. Progress is kept as the step number shown
 * in pageNumber. showStep draws that step, and onNextClick and onPreviousClick read the number
 * back to move between steps. Shared fields carry state between asynchronous callbacks. uploadType
 * records which document slot started a pick or camera flow, so the cropped image returns to that
 * slot. requestType records which ApiRequestTask call is pending, so navigateAfterLogin parses its
 * reply. latitude and longitude start at zero and are filled by the location callback, and
 * validateInput treats zero for both as no location yet.
 */
package com.fennotro.profile;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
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
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mukesh.OtpView;
import com.fennotro.AppConfig;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.StringCallback;
import com.fennotro.data.VolleySingleton;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import in.srplus.R;
import app.network.ApiResponseHandler;
import app.listeners.DismissDialogOnClickListener;
import app.listeners.NoOpCompleteCallback;
import app.listeners.PrintErrorFailureListener;
import app.listeners.Profile1DateSetListener;
import app.listeners.ProfileDismissClickListener;
import app.listeners.ProfileIpVerifyClickListener;
import app.listeners.ProfileOtpClickListener;
import app.listeners.VoidSuccessCallback;
import util.IntentUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three callbacks at once. onBoolean fills the form, onResult checks a wallet balance
 * string, and navigateAfterLogin handles replies to the pin code, OTP and eKYC requests. Every
 * view reference is a public field assigned in onCreate, so no method here may run before onCreate
 * has bound them.
 */
public class Profile1 extends AppCompatActivity implements StringCallback, BooleanCallback2, LoginResultCallback {

    /**
     * Step panels one to six. showStep hides all of them and then shows only the panel for the
     * requested step.
     */
    public LinearLayout stepContent1, stepContent2, stepContent3, stepContent4, stepContent5, stepContent6;
    /**
     * Text inputs bound in onCreate. Most of them get an all-caps filter there, and validateInput
     * reads them in a fixed order.
     */
    public TextInputEditText firstNameField, lastNameField, addressField, birthDateField, pinCodeField, cityField, districtField, stateField, countryField, emailField, mobileField, aadhaarNumberField, panNumberField, talukaField, businessNameField, gstNumberField, userTypeField;
    public Button nextButton, updateButton, previousButton;
    /**
     * Step indicator widgets. showStep greys every icon, label and connector line, then colours
     * those up to the current step.
     */
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5, stepIcon6;
    /**
     * Document previews. onNextClick treats a null drawable as not uploaded, so clearing a
     * preview's drawable makes that step fail again.
     */
    public ImageView aadhaarImage, panImage, photoImage, bankDocumentImage, aadhaarBackImage;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5, stepLabel6, ekycVerifiedText;
    public View stepLine1, stepLine2, stepLine3, stepLine4, stepLine5;
    /**
     * pageNumber holds the current step as text and is the only record of progress. locationText
     * and timeText show where and when the photo was taken.
     */
    public TextView pageNumber, locationText, timeText;

    public TextInputLayout emailLayout;
    public TabHost tabHost;
    /**
     * Upload prompt layouts, one per document. Each one is hidden once an image is shown and made
     * visible again when loading or removal leaves the slot empty.
     */
    public LinearLayout aadhaarLayout, panLayout, photoLayout;
    public LinearLayout aadhaarBackLayout, bankDocumentLayout;

    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Both values start at 0.0 and are overwritten only by a successful location fix.
     * validateInput blocks submission while both are still exactly 0.0.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Kept in a field so the callback can pass itself to removeLocationUpdates after its first
     * result.
     */
    public LocationCallback locationCallback;

    /**
     * Set by the upload click handlers before any picker or camera opens, then compared against
     * string resources in openCameraActivity and onActivityResult. After a crop result it is reset
     * to the empty string, which matches none of those resources.
     */
    public String uploadType = "";

    /**
     * pinCodeLookupEnabled stays false until onBoolean has written the saved pin code. This stops
     * the pin code TextWatcher from sending a lookup while the form is being filled.
     */
    public Boolean aadhaarLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false, bankDocumentLocked = false, pinCodeLookupEnabled = false, isKycView = false;
    /**
     * Set just before each ApiRequestTask call in this class and compared in navigateAfterLogin
     * against the three constants below. One call is in flight at a time, and a later request
     * overwrites the value.
     */
    public Integer requestType = 0;
    public final Integer pinCodeRequest = 1, otpRequest = 2, ekycRequest = 3;
    /**
     * Kept so a successful eKYC reply can dismiss the OTP dialog that the earlier OTP reply
     * opened. It stays null until the first successful OTP reply.
     */
    public AlertDialog ekycOtpDialog = null;

    /**
     * Fills the form from AppUtils.currentUser, but only when result is true. It also locks
     * verified documents, starts downloads of stored document images, and picks the first tab from
     * the launching intent.
     */
    @Override
    public final void onBoolean(Boolean result) {
        if (result) {
            try {
                // The stored type is a numeric string. A value that does not parse lands in the
                // catch and leaves the field blank, the same as an unknown number under default.
                switch (Integer.parseInt(AppUtils.currentUser.getType())) {
                    case 1:
                        userTypeField.setText(getResources().getString(R.string.master_admin));
                        break;
                    case 2:
                        userTypeField.setText(getResources().getString(R.string.white_label));
                        break;
                    case 3:
                        userTypeField.setText(getResources().getString(R.string.master_distributor));
                        break;
                    case 4:
                        userTypeField.setText(getResources().getString(R.string.distributor));
                        break;
                    case 5:
                        userTypeField.setText(getResources().getString(R.string.retailer));
                        break;
                    case 6:
                        userTypeField.setText(getResources().getString(R.string.customer));
                        break;
                    case 7:
                        userTypeField.setText(getResources().getString(R.string.api_user));
                        break;
                    default:
                        userTypeField.setText("");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                userTypeField.setText("");
            }

            firstNameField.setText(AppUtils.currentUser.getFname());
            lastNameField.setText(AppUtils.currentUser.getLname());
            addressField.setText(AppUtils.currentUser.getAddress());
            birthDateField.setText(AppUtils.currentUser.getDob());
            // Setting the pin code text fires the TextWatcher from onCreate. No lookup is sent
            // because pinCodeLookupEnabled is still false at this point.
            pinCodeField.setText(AppUtils.currentUser.getPincode());
            cityField.setText(AppUtils.currentUser.getCity());
            districtField.setText(AppUtils.currentUser.getDist());
            stateField.setText(AppUtils.currentUser.getState());
            countryField.setText("India");
            emailField.setText(AppUtils.currentUser.getEmail());
            mobileField.setText(AppUtils.currentUser.getMobile());
            aadhaarNumberField.setText(AppUtils.currentUser.getAdhar_no());
            panNumberField.setText(AppUtils.currentUser.getPan_no());
            talukaField.setText(AppUtils.currentUser.getTaluka());
            businessNameField.setText(AppUtils.currentUser.getBusiness_name());
            gstNumberField.setText(AppUtils.currentUser.getGst_number());
            // The server can send the literal text "null" for an unset location or time. In that
            // case the TextView keeps its current text.
            if (!AppUtils.currentUser.getKyc_location().equals("null")) {
                locationText.setText(AppUtils.currentUser.getKyc_location());
            }
            if (!AppUtils.currentUser.getKyc_time().equals("null")) {
                timeText.setText(AppUtils.currentUser.getKyc_time());
            }
            // Turned on only after every field is populated. From here on, edits that leave the
            // pin code at six characters trigger a lookup.
            pinCodeLookupEnabled = true;

            if (AppUtils.currentUser.getEkyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                ekycVerifiedText.setVisibility(View.VISIBLE);
            } else {
                ekycVerifiedText.setVisibility(View.GONE);
            }

            // When KYC status matches STATUS_TWO, every document number field and image is
            // disabled and its upload prompt is hidden. The matching locked flags are set to true.
            if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                aadhaarLocked = true;
                aadhaarNumberField.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarImage.setEnabled(false);

                aadhaarBackLocked = true;
                aadhaarNumberField.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);

                panLocked = true;
                panNumberField.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                photoLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);

                bankDocumentLocked = true;
                bankDocumentLayout.setVisibility(View.GONE);
                bankDocumentImage.setEnabled(false);
            }

            // For each stored file name, the upload prompt is hidden first and the image is
            // fetched from IMAGE_BASE_URL plus the name. If the download or decode fails, the
            // loader's onPostExecute shows the prompt again, so the slot never ends up empty with
            // no prompt.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                new AadhaarFrontImageLoader().execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file());
            }
            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                new AadhaarBackImageLoader().execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
            }
            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                new PanImageLoader().execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file());
            }
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                new PhotoImageLoader().execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }
            if (!AppUtils.currentUser.getBank_document().trim().equals("")) {
                bankDocumentLayout.setVisibility(View.GONE);
                new BankDocumentImageLoader().execute(AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getBank_document());
            }

            // Email can be edited only while it is empty. A saved address is shown on a light grey
            // box and cannot be changed here.
            if (ViewUtils.isTextInputEqualTo(emailField, "")) {
                emailField.setEnabled(true);
                emailLayout.setBoxBackgroundColor(Color.WHITE);
            } else {
                emailField.setEnabled(false);
                emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            Intent intent = getIntent();
            // Tab index 2 is the KYC tab, the third tab added in onCreate. It opens first when
            // is_kyc_view is true, or when there is no request_type and is_qr_view is true.
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);
                int requestType = intent.getIntExtra("request_type", 0);
                if (isKycView) {
                    tabHost.setCurrentTab(2);
                }
            } else if (intent.hasExtra("is_qr_view") && IntentUtils.getBooleanExtra(intent, "is_qr_view", false)) {
                tabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * Downloads the Aadhaar front image from the full URL in params[0]. On the UI thread it shows
     * the bitmap, or shows the upload prompt again if the result is null.
     */
    public final class AadhaarFrontImageLoader extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(String... params) {
            // Stays null when the URL is malformed, the stream fails, or BitmapFactory cannot
            // decode the bytes. Every such exception is printed and swallowed.
            Bitmap image = null;
            try {
                URL url = new URL(params[0]);
                InputStream is = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                aadhaarImage.setImageBitmap(result);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as the front loader, targeting the Aadhaar back preview and its prompt.
     */
    public final class AadhaarBackImageLoader extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap image = null;
            try {
                URL url = new URL(params[0]);
                InputStream is = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                aadhaarBackImage.setImageBitmap(result);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow, for the PAN preview. A null bitmap makes panLayout visible again.
     */
    public final class PanImageLoader extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap image = null;
            try {
                URL url = new URL(params[0]);
                InputStream is = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                panImage.setImageBitmap(result);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow, for the photo preview and photoLayout.
     */
    public final class PhotoImageLoader extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap image = null;
            try {
                URL url = new URL(params[0]);
                InputStream is = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                photoImage.setImageBitmap(result);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow, for the bank passbook or cheque preview and bankDocumentLayout.
     */
    public final class BankDocumentImageLoader extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap image = null;
            try {
                URL url = new URL(params[0]);
                InputStream is = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                bankDocumentImage.setImageBitmap(result);
            } else {
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks the whole form in a fixed order and stops at the first failure. It then reports the
     * error, switches to the tab holding the field and, where a focus view is set, moves focus
     * there. It returns true only when every check passes.
     */
    public final Boolean validateInput() {
        Boolean result = true;

        View focusView = null;

        String gstNumber = ViewUtils.getTextInputValue(gstNumberField);

        // Location comes first. Both coordinates still at exactly 0.0 means no fix has arrived, so
        // the location dialog appears instead of any field error.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            result = false;
            showLocationRequiredDialog();
        } else if (ViewUtils.isTextInputEqualTo(firstNameField, "")) {
            result = false;
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            focusView = firstNameField;
        } else if (ViewUtils.isTextInputEqualTo(lastNameField, "")) {
            result = false;
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            focusView = lastNameField;
        } else if (ViewUtils.isTextInputEqualTo(birthDateField, "")) {
            result = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            focusView = birthDateField;
        } else if (ViewUtils.isTextInputEqualTo(pinCodeField, "")) {
            result = false;
            pinCodeField.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            focusView = pinCodeField;
        } else if (ViewUtils.isTextInputEqualTo(addressField, "")) {
            result = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            focusView = addressField;
        } else if (!ViewUtils.isTextInputEqualTo(pinCodeField, "") && ViewUtils.getTextInputLength(pinCodeField) != 6) {
            result = false;
            pinCodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            focusView = pinCodeField;
        } else if (ViewUtils.isTextInputEqualTo(cityField, "")) {
            result = false;
            cityField.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            focusView = cityField;
        } else if (ViewUtils.isTextInputEqualTo(talukaField, "")) {
            result = false;
            talukaField.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            focusView = talukaField;
        } else if (ViewUtils.isTextInputEqualTo(districtField, "")) {
            result = false;
            districtField.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            focusView = districtField;
        } else if (ViewUtils.isTextInputEqualTo(stateField, "")) {
            result = false;
            stateField.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            focusView = stateField;
        } else if (ViewUtils.isTextInputEqualTo(aadhaarNumberField, "")) {
            result = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
            focusView = null;
        } else if (ViewUtils.getTextInputLength(aadhaarNumberField) != 12) {
            result = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
            focusView = null;
        } else if (ViewUtils.isTextInputEqualTo(panNumberField, "")) {
            result = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
            focusView = null;
        } else if (!AppUtils.isValidPan(panNumberField.getText().toString().trim())) {
            result = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
            focusView = null;
        } else if (!gstNumber.equals("") && (gstNumber.length() != 15 || !AppUtils.isValidGstin(gstNumber))) {
            result = false;
            gstNumberField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberField.requestFocus();
            tabHost.setCurrentTab(0);
            focusView = null;
        }

        if (!result && focusView != null) {
            focusView.requestFocus();
        }

        return result;
    }

    /**
     * Starts location updates right away if fine location is already granted. Otherwise it asks
     * for the permission under code 12, and onRequestPermissionsResult routes the answer back to
     * startLocationUpdates or the location dialog. Both rationale outcomes make the same request.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Checks the device location settings first and subscribes to updates only if they are
     * satisfied. When settings need changing, it launches the system resolution under request code
     * 1, which onActivityResult handles.
     */
    public final void startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // Unsubscribes on the first result, so each call to startLocationUpdates yields at
                // most one fix. Another fix needs another call.
                fusedLocationClient.removeLocationUpdates(this).addOnCompleteListener(Profile1.this, new NoOpCompleteCallback()).addOnSuccessListener(Profile1.this, new VoidSuccessCallback()).addOnFailureListener(Profile1.this, new PrintErrorFailureListener());
                // A null location leaves the coordinates unchanged, so they stay at 0.0 if no
                // earlier fix arrived, and validateInput keeps blocking.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(Profile1.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = ViewUtils.createLocationRequest(10000L, 5000L, LocationRequest.PRIORITY_HIGH_ACCURACY);

        Task<LocationSettingsResponse> task = ViewUtils.checkLocationSettings(locationRequest, settingsClient);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Subscribed only after the settings check succeeds. Updates are delivered on the
                // looper of the calling thread.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The cast assumes the settings task always fails with an ApiException. Status
                // codes other than the two handled cases are ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // The result comes back to onActivityResult with request code 1.
                            // RESULT_OK restarts updates there, and RESULT_CANCELED shows the
                            // location dialog.
                            rae.startResolutionForResult(Profile1.this, 1);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(Profile1.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(Profile1.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Redraws the wizard for a step from 1 to 6. It resets every icon, line, label and panel to
     * the inactive look, then marks earlier steps checked, colours the lines before the current
     * step and shows its panel. A value outside 1 to 6 leaves every panel hidden and both buttons
     * disabled.
     */
    public final void showStep(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon6.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_gray, null, stepLine1);
        IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_gray, null, stepLine2);
        IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_gray, null, stepLine3);
        IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_gray, null, stepLine4);
        IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_gray, null, stepLine5);

        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel6.setTextColor(ContextCompat.getColor(this, R.color.gray));

        stepContent1.setVisibility(View.GONE);
        stepContent2.setVisibility(View.GONE);
        stepContent3.setVisibility(View.GONE);
        stepContent4.setVisibility(View.GONE);
        stepContent5.setVisibility(View.GONE);
        stepContent6.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // The step is written as text, and this is the value onNextClick and onPreviousClick parse
        // back.
        pageNumber.setText(String.valueOf(step));

        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);

            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            stepContent1.setVisibility(View.VISIBLE);

            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);

            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            stepContent2.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);

            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            stepContent3.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);

            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            stepContent4.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine3);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);

            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            stepContent5.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine3);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine4);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 6) {
            stepIcon6.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);

            stepLabel6.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            stepContent6.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // Only the last step relabels the next button to update. onNextClick on page 6
            // triggers updateButton's click instead of advancing.
            nextButton.setText(R.string.update);

            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine3);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine4);
            IntentUtils.setViewDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine5);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon5.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Routes four flows: 100 is a gallery pick, 101 is a file from the in-app camera, 203 returns
     * the cropper's result, and 1 is the location settings resolution. The two image sources both
     * feed the cropper, whose output is placed in the slot named by uploadType.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 100 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            Uri selectedImage = imageReturnedIntent.getData();

            // Photos are cropped in portrait, documents in landscape
            int ar_x = 7, ar_y = 5;
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                ar_x = 7;
                ar_y = 10;
            } else {
                ar_x = 10;
                ar_y = 5;
            }

            CropImage.ActivityBuilder cropBuilder = CropImage.activity(selectedImage);
            cropBuilder.setAutoZoomEnabled(false);
            // The ratio is scaled by 100. The photo crops at 700 by 1000 and every other document
            // at 1000 by 500, so only their proportions differ.
            cropBuilder.setAspectRatio(ar_x * 100, ar_y * 100);
            cropBuilder.start(this);
        } else if (requestCode == 101 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            // The camera activities return the saved image's path under file_path. It is wrapped
            // as a file Uri so the cropper can open it.
            String filePath = imageReturnedIntent.getStringExtra("file_path");
            File file = new File(filePath);
            Uri selectedImage = Uri.fromFile(file);

            int ar_x = 7, ar_y = 5;
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                ar_x = 7;
                ar_y = 10;
            } else {
                ar_x = 10;
                ar_y = 5;
            }

            CropImage.ActivityBuilder cropBuilder = CropImage.activity(selectedImage);
            cropBuilder.setAutoZoomEnabled(false);
            cropBuilder.setAspectRatio(ar_x * 100, ar_y * 100);
            cropBuilder.start(this);
        } else if (requestCode == 203) {
            // The crop result is read before resultCode is checked because both the success and
            // error branches use it.
            CropImageView.CropResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // Loads the cropped image into memory. An exception here is printed and the
                    // slot stays as it was.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    if (bitmap != null) {
                        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                            // Only the photo stamps the current coordinates, as
                            // "latitude,longitude", and the device's local time. That gives the
                            // photo its location and time.
                            locationText.setText(latitude + "," + longitude);
                            timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        } else if (uploadType.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
                            bankDocumentImage.setImageBitmap(bitmap);
                            bankDocumentLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Throwable error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop outcome, so a stale type cannot steer a later result into
            // the wrong slot.
            uploadType = "";
        } else if (requestCode == 1) {
            // Answers the resolution started in startLocationUpdates. Accepting retries the
            // subscription; declining shows the non-cancelable location dialog, whose button
            // starts the permission check again.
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

    // Handles action when user clicks on next button
    public void onNextClick(View view) {
        Boolean result = true;
        int currentPage = 0;
        try {
            currentPage = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
        }

        if (currentPage == 1) {
            if (ViewUtils.isTextInputEqualTo(aadhaarNumberField, "")) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (ViewUtils.getTextInputLength(aadhaarNumberField) != 12) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
            if (!result) {
                return;
            }
        } else if (currentPage == 2) {
            if (ViewUtils.isTextInputEqualTo(panNumberField, "")) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(panNumberField.getText().toString().trim())) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            }
            if (!result) {
                return;
            }
            // Page 2 advances only after eKYC. When not yet verified, it opens a confirmation
            // dialog if the whole form passes validateInput, then returns without moving. A
            // successful eKYC reply in navigateAfterLogin shows the verified text and clicks next
            // again, and that second pass falls through to showStep(3).
            if (ekycVerifiedText.getVisibility() != View.VISIBLE) {
                if (validateInput()) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(this);
                        // The parameter view is reused to hold the inflated dialog layout. The
                        // clicked view is not needed past this point.
                        view = inflater.inflate(R.layout.ekyc_dialog, null);

                        TextView tvPANNumber = view.findViewById(R.id.tvPANNumber);
                        TextView tvAadhaarNumber = view.findViewById(R.id.tvAadhaarNumber);
                        TextView tvEmail = view.findViewById(R.id.tvEmail);
                        TextView tvMobileNumber = view.findViewById(R.id.tvMobileNumber);

                        Button btnCancel = view.findViewById(R.id.btnCancel);
                        Button btnVerify = view.findViewById(R.id.btnVerify);

                        tvPANNumber.setText(panNumberField.getText().toString().trim());
                        tvAadhaarNumber.setText(aadhaarNumberField.getText().toString().trim());
                        tvEmail.setText(emailField.getText().toString().trim());
                        tvMobileNumber.setText(mobileField.getText().toString().trim());

                        builder.setView(view);

                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();

                        btnCancel.setOnClickListener(new DismissDialogOnClickListener(alertDialog));
                        // Receives the four values shown in the dialog, trimmed when they were
                        // copied from the form fields.
                        btnVerify.setOnClickListener(new ProfileIpVerifyClickListener(this, tvMobileNumber, tvPANNumber, tvEmail, tvAadhaarNumber, alertDialog));

                        com.fennotro.data.ViewUtils.applyClickEffect(btnCancel, btnVerify);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        } else if (currentPage == 3) {
            // Pages 3 to 6 each check that their previews hold an image. A preview emptied through
            // its remove option fails here again.
            if (aadhaarImage.getDrawable() == null) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadhaarBackImage.getDrawable() == null) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            }
            if (!result) {
                return;
            }
        } else if (currentPage == 4) {
            if (panImage.getDrawable() == null) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_pan_card));
            }
            if (!result) {
                return;
            }
        } else if (currentPage == 5) {
            if (photoImage.getDrawable() == null) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_photo));
            }
            if (!result) {
                return;
            }
        } else if (currentPage == 6) {
            if (bankDocumentImage.getDrawable() == null) {
                result = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_bank_passbook_cheque));
            }
            // The last page never calls showStep: when the bank document is present it hands off
            // to updateButton's click, and it returns either way.
            if (result) {
                updateButton.performClick();
            }
            return;
        } else {
            return;
        }
        showStep(currentPage + 1);
    }

    // Profile - Update
    public void onUpdateClick(View view) {
        if (validateInput()) {
            // Constructing the holder shows a non-cancelable progress dialog at once. The holder
            // is passed to the request and both listeners.
            final ProgressHolder progressHolder = new ProgressHolder();
            Request profileUpdateRequest = new ProfileUpdateRequest(progressHolder, ApiUrls.PROFILE_UPDATE_URL, new ProfileUpdateListener(progressHolder), new ProfileErrorListener(progressHolder));
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // In Volley's DefaultRetryPolicy this means a 60 second timeout, no retries and a
            // backoff multiplier of 1, so each update is attempted once.
            profileUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(profileUpdateRequest);
        }
    }

    /**
     * Offers camera or gallery for the document named by uploadType. Each option first checks its
     * permission, and on denial requests it under the code that onRequestPermissionsResult maps
     * back to the same action.
     */
    public final void showPhotoOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = view.findViewById(R.id.tvSelectImage);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // If the camera permission is missing, it is requested under 6874, and when
                // granted onRequestPermissionsResult calls openCameraActivity.
                if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        ActivityCompat.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    openCameraActivity();
                }
            }
        });
        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                alertDialog.dismiss();
                String permission;
                // Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES for reading images, and
                // earlier releases use READ_EXTERNAL_STORAGE. Either one is requested under 7844.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                if (ContextCompat.checkSelfPermission(Profile1.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        ActivityCompat.requestPermissions(Profile1.this, new String[]{permission}, 7844);
                    } else {
                        ActivityCompat.requestPermissions(Profile1.this, new String[]{permission}, 7844);
                    }
                } else {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picked image returns to onActivityResult under 100, which sends it to
                    // the cropper.
                    startActivityForResult(pickPhoto, 100);
                }
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    /**
     * Opens PhotoCameraActivity for the photo and CameraActivity for every other document. It
     * passes a title, message and sample drawable that match uploadType, and the saved file's path
     * comes back under request code 101.
     */
    public final void openCameraActivity() {
        Intent takePicture;
        if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
            takePicture = new Intent(this, PhotoCameraActivity.class);
        } else {
            takePicture = new Intent(this, CameraActivity.class);
        }

        String title = "";
        String msg = "";
        int imgSrc = 0;
        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            msg = getResources().getString(R.string.aadhaar_msg_front);
            imgSrc = R.drawable.aadhaar_front;
        } else if (uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            msg = getResources().getString(R.string.aadhaar_msg_back);
            imgSrc = R.drawable.aadhaar_back;
        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            msg = getResources().getString(R.string.pan_msg);
            imgSrc = R.drawable.sample_pan_card;
        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            msg = getResources().getString(R.string.photo_msg);
            imgSrc = R.drawable.sample_photo;
        } else if (uploadType.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
            title = getResources().getString(R.string.bank_passbook_cheque);
            msg = getResources().getString(R.string.bank_passbook_msg);
            imgSrc = R.drawable.cheque;
        }

        takePicture.putExtra("Title", title);
        takePicture.putExtra("Message", msg);
        takePicture.putExtra("Photo", imgSrc);
        startActivityForResult(takePicture, 101);
    }

    // Function to compress photos
    public final byte[] compressImage(String KEY_NAME, Bitmap bitmap) {
        int COMPRESS_AT = 300;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        int quality = 90;
        // Integer division rounds down, so the loop stops once the byte count is below 301 * 1024
        // = 308224. For example, 1,200,000 bytes at quality 100 gives 1171 KB, which triggers
        // quality 90, and the loop repeats while the result stays above 300.
        while (byteArrayOutputStream.toByteArray().length / 1024 > COMPRESS_AT) {
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            quality -= 10;
        }

        return byteArrayOutputStream.toByteArray();
    }

    // Handles the results of the camera, gallery and location permission requests
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the three request codes used in this class. An empty grantResults array, as
        // happens when the request is interrupted, is handled the same as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6874:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraActivity();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 7844:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same gallery intent and request code as in showPhotoOptionsDialog, so the
                    // picked image joins the same crop flow.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    // Denying location brings back a dialog that cannot be cancelled and whose
                    // only button asks again. The form cannot pass validateInput until a fix
                    // arrives.
                    showLocationRequiredDialog();
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable prompt with a single button that calls requestLocationPermission
     * again. Any exception thrown by show is printed and ignored.
     */
    public final void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                requestLocationPermission();
            }
        });
        Dialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the response as a wallet balance. Text that does not parse counts as zero. A balance
     * under 50 shows a non-cancelable notice whose OK button closes this activity.
     */
    @Override
    public final void onResult(String response) {
        BigDecimal walletBalance = BigDecimal.ZERO;
        try {
            walletBalance = new BigDecimal(response);
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }

        // compareTo returns -1 only when the balance is strictly less than 50. For example,
        // "49.99" shows the notice, while "50" and "50.00" do not.
        if (walletBalance.compareTo(new BigDecimal(50)) == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Your wallet balance is low. Please add minimum \u20b950 in your wallet before proceeding with KYC.");
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Only calls with isError false are handled. The branch is chosen by requestType, which
        // must still hold the value set just before this request was sent.
        if (!isError) {
            if (requestType.compareTo(pinCodeRequest) == 0) {
                // A response equal to CODE_41's string means the pin code was rejected. Any other
                // reply is parsed as JSON holding taluka, district and state.
                if (response.equals(StatusCodes2.CODE_41.toString())) {
                    AppUtils.showToast(Profile1.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A missing key throws at that key, so fields set before it keep their new
                        // values. For example, without "district", taluka is updated while
                        // district and state keep their old text.
                        talukaField.setText(jsonObject.getString("taluka"));
                        districtField.setText(jsonObject.getString("district"));
                        stateField.setText(jsonObject.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(otpRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "1" means the OTP was sent. The reference id and hash from data are
                    // passed to the verify listener, and the dialog is stored in ekycOtpDialog so
                    // the eKYC reply can dismiss it.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, message);

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String otpReferenceId = dataObject.getString("otpReferenceID");
                        String hash = dataObject.getString("hash");

                        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(Profile1.this);
                        View view = inflater.inflate(R.layout.ekyc_otp_dialog, null);

                        OtpView otp_view = (OtpView) view.findViewById(R.id.otp_view);
                        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
                        Button btnVerify = (Button) view.findViewById(R.id.btnVerify);

                        builder.setView(view);
                        ekycOtpDialog = builder.create();

                        ekycOtpDialog.show();

                        // Receives this activity itself, with no dialog reference passed to it.
                        btnCancel.setOnClickListener(new ProfileDismissClickListener(this));
                        btnVerify.setOnClickListener(new ProfileOtpClickListener(this, otp_view, otpReferenceId, hash));

                        com.fennotro.data.ViewUtils.applyClickEffect(btnCancel, btnVerify);
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(ekycRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On success, showing ekycVerifiedText is what lets onNextClick pass page 2.
                    // The programmatic next click re-enters onNextClick, which now moves to step
                    // 3.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, message);
                        ekycVerifiedText.setVisibility(View.VISIBLE);
                        if (ekycOtpDialog != null) {
                            ekycOtpDialog.dismiss();
                        }
                        nextButton.performClick();
                    } else {
                        ekycVerifiedText.setVisibility(View.GONE);
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the layout, builds the three tabs, caches every view, applies input filters, starts
     * the initial request, and wires the birth date picker and pin code lookup. It ends on step 1
     * with a location permission check.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile1);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);

        // setup must run before tabs are added when the TabHost is found by id. Tab indices 0, 1
        // and 2 (personal, address, KYC) are the indices validateInput switches to.
        tabHost.setup();

        TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab2);

        TabHost.TabSpec tab3 = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tab3.setContent(R.id.tab3);
        tab3.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tab3);

        userTypeField = findViewById(R.id.txtUserType);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        addressField = findViewById(R.id.txtAddress);
        birthDateField = findViewById(R.id.txtBirthDate);
        pinCodeField = findViewById(R.id.txtPinCode);
        cityField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        countryField = findViewById(R.id.txtCountry);
        emailField = findViewById(R.id.txtEmailID);
        mobileField = findViewById(R.id.txtMobileNumber);

        updateButton = findViewById(R.id.btnUpdate);

        aadhaarNumberField = findViewById(R.id.txtAadharNumber);
        panNumberField = findViewById(R.id.txtPANNumber);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);

        emailLayout = findViewById(R.id.txtIpEmail);

        talukaField = findViewById(R.id.txtTaluka);
        businessNameField = findViewById(R.id.txtBusinessName);
        gstNumberField = findViewById(R.id.txtGSTNumber);

        bankDocumentImage = findViewById(R.id.ivUploadBankDocument);

        locationText = findViewById(R.id.tvLocation);
        timeText = findViewById(R.id.tvTime);
        ekycVerifiedText = findViewById(R.id.tveKYCVerified);
        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepIcon6 = findViewById(R.id.imageView6);
        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);
        stepLine5 = findViewById(R.id.view5);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLabel6 = findViewById(R.id.textView6);
        stepContent1 = findViewById(R.id.layout1);
        stepContent2 = findViewById(R.id.layout2);
        stepContent3 = findViewById(R.id.layout3);
        stepContent4 = findViewById(R.id.layout4);
        stepContent5 = findViewById(R.id.layout5);
        stepContent6 = findViewById(R.id.layout6);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);
        bankDocumentLayout = findViewById(R.id.bank_document_layout);

        // Hidden at start, so onNextClick treats the user as not eKYC verified until onBoolean or
        // a successful eKYC reply shows it.
        ekycVerifiedText.setVisibility(View.GONE);

        // setFilters replaces the field's whole filter list. PAN is forced to upper case with at
        // most 10 characters and GST to at most 15, while the other fields are only forced to
        // upper case.
        panNumberField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstNumberField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Sent before the listeners below are attached. Its reply arrives asynchronously, so the
        // form stays empty until a callback fills it.
        new ApiResponseHandler(this, this, Profile1.this, true, 11).request();

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // Opens the picker on the date already entered, in dd/MM/yyyy form. For text like
                // 05/03/1990 it opens on 5 March 1990; on a parse failure the date comes from
                // ViewUtils.handleParseError. An empty field opens on today.
                if (!ViewUtils.isTextInputEqualTo(birthDateField, "")) {
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = ViewUtils.handleParseError(e);
                    }
                    cal.setTime(date);
                }
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(Profile1.this, new Profile1DateSetListener(Profile1.this), year, month, day);
                ViewUtils.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        pinCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, but only once the lookup is enabled and the pin code is
                // exactly six characters. Each such edit sends one request.
                if (pinCodeLookupEnabled && ViewUtils.getTextInputLength(pinCodeField) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    ViewUtils.putTrimmedTextEntry(pinCodeField, params, "pincode");

                    // Set before sending so navigateAfterLogin parses the reply as a pin code
                    // lookup.
                    requestType = pinCodeRequest;
                    new ApiRequestTask(Profile1.this, Profile1.this, ApiUrls.PINCODE_URL, params, Profile1.this, true).sendRequest();
                }
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(birthDateField, updateButton, aadhaarImage, panImage, photoImage, aadhaarBackImage, bankDocumentImage);

        // Step 1 is drawn before the location request, so the wizard appears even if the
        // permission prompt or settings dialog follows right away.
        showStep(1);
        requestLocationPermission();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each holder builds and shows its own non-cancelable progress dialog with a transparent
     * window background, as soon as it is constructed. The profile field gives holders access to
     * this activity.
     */
    public final class ProgressHolder {
        public Dialog dialog;
        public final Profile1 profile = Profile1.this;

        public ProgressHolder() {
            if (dialog == null) {
                dialog = new Dialog(Profile1.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.show();
        }
    }

    /**
     * Each upload handler sets uploadType first, because the picker, camera and crop results read
     * it later to find their slot.
     */
    public void onAadhaarUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhar);
        showPhotoOptionsDialog();
    }

    public void onPANUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_pan);
        showPhotoOptionsDialog();
    }

    /**
     * The photo skips the camera-or-gallery dialog and goes straight to the camera after the same
     * permission check, so a photo can only come from the camera.
     */
    public void onPhotoUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_photo);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openCameraActivity();
        }
    }

    public void onAadhaarBackUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoOptionsDialog();
    }

    /**
     * Offers to remove or replace the Aadhaar front image. Removing clears the preview and shows
     * the upload prompt again. Changing dismisses the menu and clicks the upload prompt layout.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view2 = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = view2.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view2.findViewById(R.id.tvChangeImage);
        builder.setView(view2);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                // With the drawable now null, onNextClick on page 3 asks for this image again.
                aadhaarImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });
        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                aadhaarLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu, for the PAN preview and panLayout.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view2 = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = view2.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view2.findViewById(R.id.tvChangeImage);
        builder.setView(view2);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });
        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                panLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same menu, for the photo. Removing does not clear locationText or timeText, which keep the
     * values from the earlier capture.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view2 = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = view2.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view2.findViewById(R.id.tvChangeImage);
        builder.setView(view2);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });
        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                photoLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same menu, for the Aadhaar back preview and aadhaarBackLayout.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view2 = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = view2.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view2.findViewById(R.id.tvChangeImage);
        builder.setView(view2);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });
        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Goes back one step, and redraws step 1 when already on it. If the page text does not parse,
     * currentPage stays 0 and showStep(-1) hides every panel and disables both buttons.
     */
    public void onPreviousClick(View view) {
        int currentPage = 0;
        try {
            currentPage = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
        }
        if (currentPage != 1) {
            showStep(currentPage - 1);
        } else {
            showStep(currentPage);
        }
    }

    /**
     * Sets the bank passbook or cheque upload type, which openCameraActivity matches to the cheque
     * sample drawable.
     */
    public void onBankDocumentUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_bank_passbook_cheque);
        showPhotoOptionsDialog();
    }

    /**
     * Same remove or change menu, for the bank document. After removal, page 6 cannot send the
     * update until a new image is added.
     */
    public void onBankDocumentClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view2 = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = view2.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = view2.findViewById(R.id.tvChangeImage);
        builder.setView(view2);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                bankDocumentImage.setImageDrawable(null);
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        });
        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                alertDialog.dismiss();
                bankDocumentLayout.performClick();
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }
}
