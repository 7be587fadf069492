/*
 * Drives a profile and e-KYC screen. It loads the current user's details into a three-tab form and
 * runs a five-step wizard whose steps check, in order, the Aadhaar number, the PAN number with an
 * e-KYC confirmation, both Aadhaar images, the PAN image and the photo, and then sends a multipart
 * update. One location fix is requested on start, and validateForm refuses the form until that fix
 * is non-zero. Pincode, OTP and e-KYC replies all arrive in navigateAfterLogin and are told apart
 * only by the requestType field. currentUploadType tells each camera, gallery and crop round trip
 * which document it is for, and pageNumberText holds the wizard's current step.
 */
package com.fennotro.profile;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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
import com.fennotro.data.VolleySingleton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import util.IntentUtils;
import in.srplus.R;
import app.listeners.DismissOnClickListener;
import app.listeners.EkycDateSetListener;
import app.listeners.EkycDismissClickListener;
import app.listeners.EkycIpVerifyClickListener;
import app.listeners.EkycOtpClickListener;
import app.listeners.ErrorLogFailureListener;
import app.listeners.NoOpCompleteHandler;
import app.listeners.VoidSuccessHandler;
import app.network.ApiResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BooleanCallback2 through onBoolean, which fills the form from AppUtils.currentUser.
 * Implements LoginResultCallback through navigateAfterLogin, which handles replies of requests
 * that receive this activity as their callback, such as the pincode lookup. Views and flags are
 * public fields, so listener classes outside this file can reach them.
 */
public class EKYCProfile extends AppCompatActivity implements BooleanCallback2, LoginResultCallback {

    public TabHost tabHost;
    public TextInputEditText userTypeField, firstNameField, lastNameField, addressField, birthDateField, pincodeField,
            cityField, districtField, stateField, countryField, emailField, mobileField, aadhaarNumberField, panNumberField,
    talukaField, businessNameField, gstNumberField;
    public Button updateButton, previousButton, nextButton;
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage;
    public TextView ekycVerifiedText;
    /**
     * Names the document the current capture is for, as a localized label string (upload_aadhar,
     * upload_aadhaar_back, upload_pan or upload_photo). Upload click handlers set it before any
     * permission prompt or picker, and openCamera and onActivityResult compare against the same
     * resources. It is reset to an empty string once a crop result arrives, so a later stray crop
     * result matches no image view.
     */
    public String currentUploadType = "";
    /**
     * onBoolean sets these to true. isPincodeLookupEnabled starts false so that filling
     * pincodeField from the stored profile does not fire a lookup, and the pincode watcher checks
     * it before sending.
     */
    public Boolean isAadhaarVerified = false, isPanVerified = false, isPhotoUploaded = false,
            isAadhaarBackVerified = false, isPincodeLookupEnabled = false, isKycView = false;
    /**
     * Kind of request whose reply navigateAfterLogin should handle, compared against the three
     * constants below. It has to be set before the request is sent, as the pincode watcher does,
     * because navigateAfterLogin decides only by this field.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_PINCODE = 1, REQUEST_OTP = 2, REQUEST_UPDATE = 3;
    public TextInputLayout emailLayout;
    /**
     * Last location fix. Both start at 0.0 and change only in the location callback, and
     * validateForm treats both being exactly 0.0 as no fix yet.
     */
    public Double longitude = 0.0, latitude = 0.0;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    /**
     * OTP entry dialog built for a successful OTP reply. It is kept in a field so that a later
     * successful e-KYC update reply can dismiss it, and it stays null until the first OTP dialog
     * is made.
     */
    public AlertDialog otpDialog = null;
    /**
     * Shows the current wizard step as a number and is the only record of it: showStep writes it,
     * and onPreviousClick and onNextClick parse it back.
     */
    public TextView pageNumberText;
    /**
     * Step indicator views numbered 1 to 5, with connectors 1 to 4 joining neighbouring steps.
     * stepLayoutN holds each step's content. The four document layouts are tap-to-upload
     * placeholders, hidden while an image is present.
     */
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public TextView stepText1, stepText2, stepText3, stepText4, stepText5;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5, aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;

    /**
     * Validates the location, personal, address and KYC fields
     * @return true if validation is successfully completed, otherwise return false
     */
    public final Boolean validateForm() {
        // Read up front because the GST check runs last, after every required field has passed.
        String gstNumber = ViewUtils.getTextInputValue(gstNumberField);

        // A fix of exactly 0.0 for both values means no location yet. Because this is checked
        // first, no field error is shown until a location is known. It also fails when the
        // callback got a null location, since the fields then stay at 0.0.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
            return false;
        }

        // Checks run in tab order and stop at the first failure. Each failure selects a tab index:
        // 0 personal, 1 address, 2 KYC, in the order onCreate adds them. Text fields get an inline
        // error and focus, while the birth date gets a toast because it is filled by a date
        // picker.
        if ((ViewUtils.isTextInputEqualTo(firstNameField, ""))) {
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstNameField.requestFocus();
            return false;
        } else if ((ViewUtils.isTextInputEqualTo(lastNameField, ""))) {
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastNameField.requestFocus();
            return false;
        } else if ((ViewUtils.isTextInputEqualTo(birthDateField, ""))) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            birthDateField.requestFocus();
            return false;
        }
                if ((ViewUtils.isTextInputEqualTo(pincodeField, ""))) {
                    pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
                    tabHost.setCurrentTab(1);
                    pincodeField.requestFocus();
                    return false;
                } else if ((ViewUtils.isTextInputEqualTo(addressField, ""))) {
                    addressField.setError(getResources().getString(R.string.please_enter_address));
                    tabHost.setCurrentTab(1);
                    addressField.requestFocus();
                    return false;
                } else if ((ViewUtils.isTextInputEqualTo(pincodeField, "")) || ViewUtils.getTextInputLength(pincodeField) != 6) {
                    pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    tabHost.setCurrentTab(1);
                    pincodeField.requestFocus();
                    return false;
                } else if ((ViewUtils.isTextInputEqualTo(cityField, ""))) {
                    cityField.setError(getResources().getString(R.string.please_enter_village));
                    tabHost.setCurrentTab(1);
                    cityField.requestFocus();
                    return false;
                }  else if ((ViewUtils.isTextInputEqualTo(talukaField, ""))) {
                    talukaField.setError(getResources().getString(R.string.please_enter_taluka));
                    tabHost.setCurrentTab(1);
                    talukaField.requestFocus();
                    return false;
                }  else if ((ViewUtils.isTextInputEqualTo(districtField, ""))) {
                    districtField.setError(getResources().getString(R.string.please_enter_district));
                    tabHost.setCurrentTab(1);
                    districtField.requestFocus();
                    return false;
                } else if ((ViewUtils.isTextInputEqualTo(stateField, ""))) {
                    stateField.setError(getResources().getString(R.string.please_enter_state));
                    tabHost.setCurrentTab(1);
                    stateField.requestFocus();
                    return false;
                } else if ((ViewUtils.isTextInputEqualTo(aadhaarNumberField, ""))) {
                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_aadhar_number));
                    tabHost.setCurrentTab(2);
                    return false;
                } else if (ViewUtils.getTextInputLength(aadhaarNumberField) != 12) {
                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                    tabHost.setCurrentTab(2);
                    return false;
                } else if ((ViewUtils.isTextInputEqualTo(panNumberField, ""))) {
                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_pan_number));
                    tabHost.setCurrentTab(2);
                    return false;
                } else if (!AppUtils.isValidPan(panNumberField.getText().toString().trim())) {
                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_pan_number));
                    tabHost.setCurrentTab(2);
                    return false;
                }

                // GST is optional. An empty value skips the check, and a non-empty one must be 15
                // characters and pass AppUtils.isValidGstin. For example, a 14-character entry
                // fails on length before the format check runs.
                if ((!gstNumber.equals(""))) {
                    if (gstNumber.length() != 15 || !AppUtils.isValidGstin(gstNumber)) {
                        gstNumberField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                        gstNumberField.requestFocus();
                        tabHost.setCurrentTab(0);
                        return false;
                    }
                }

        return true;
    }

    /**
     * Method used for validating and requesting with the location permissions
     */
    public final void checkLocationPermission() {
        // With permission already granted it goes straight to requestLocation. Otherwise both
        // branches ask for fine location with request code 12, and onRequestPermissionsResult
        // resumes from there: it calls requestLocation on a grant and showLocationDialog on a
        // denial.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            requestLocation();
        }
    }

    /**
     * Checks the location settings and requests a single location update
     */
    @SuppressLint("MissingPermission")
    public final void requestLocation() {
        // The location callback is recreated on each call and kept in a field so a later call or
        // onDestroy can unregister it. It also unregisters itself after the first result.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        // A fresh client and settings client are taken on each call. The callback below reads the
        // locationClient field, so it unregisters through whichever client is current when it
        // runs.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();

                // Unregistering on the first result turns the update stream into a single fix. The
                // completion, success and failure handlers are registered with this activity, so
                // the task drops them when the activity stops.
                locationClient.removeLocationUpdates(this)
                                .addOnCompleteListener(EKYCProfile.this, new NoOpCompleteHandler())
                                .addOnSuccessListener(EKYCProfile.this, new VoidSuccessHandler())
                                .addOnFailureListener(EKYCProfile.this, new ErrorLogFailureListener());

                // A null location leaves both coordinates at their previous values, so
                // validateForm keeps asking for location if no fix was ever stored.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.unable_to_fetch_location));
                }

            }
        };

        // The request is passed through ViewUtils.createLocationRequest with these arguments as
        // given. The settings check must succeed before updates are requested.
        LocationRequest locationRequest = ViewUtils.createLocationRequest(10000L, 5000L, 100);
        ViewUtils.checkLocationSettings(locationRequest, settingsClient)
                .addOnSuccessListener(this, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // Looper.myLooper() here is the looper of the thread running this success
                        // listener, which is the main thread for an activity-scoped listener, so
                        // location results are delivered there.
                        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only two settings failures are handled. A resolvable one launches the
                        // system resolution with request code 1; onActivityResult then retries
                        // requestLocation on OK or shows showLocationDialog on cancel. If the
                        // settings cannot be changed, a toast is shown. Any other status code is
                        // ignored.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(EKYCProfile.this, 1);
                                } catch (IntentSender.SendIntentException sie) {
                                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.gps_not_enabled));
                                break;
                        }
                    }
                });
    }

    /**
     * Show tab of the given step
     * @param step the step to be shown
     */
    public final void showStep(int step) {
        // Everything is first reset to the inactive state: gray icons, connectors and labels,
        // every step layout hidden, and both buttons disabled. Each branch below then only
        // switches on what belongs to its step. A step outside 1..5 therefore leaves all steps
        // hidden and both buttons disabled.
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepText1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepText2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepText3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepText4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepText5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // Written before the branches, so pageNumberText holds the requested number even for an
        // out-of-range step. The navigation handlers read it back.
        pageNumberText.setText(String.valueOf(step));

        // For step n, the branch marks n as current, shows its layout, colours connectors 1..n-1
        // and gives steps 1..n-1 a check icon. For example, step 3 gets a checked radio on icon 3,
        // check circles on icons 1 and 2, coloured connectors 1 and 2, and gray connectors 3 and
        // 4.
        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepText1.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout1.setVisibility(View.VISIBLE);
            // Step 1 has no previous step, so previousButton stays disabled.
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepText2.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepText3.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepText4.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepText5.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the next button is relabelled as update, and onNextClick on step 5
            // triggers the update instead of moving on.
            nextButton.setText(R.string.update);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Fills the form with the current user's profile once it has been loaded
     * @param isSuccess whether the profile was loaded
     */
    @Override
    public final void onBoolean(Boolean isSuccess) {
        // A false result leaves the form as laid out in onCreate, with pincode lookup still
        // disabled.
        if (isSuccess) {

            int userType;
            try {
                // The stored type is a string. An unparsable one is treated as 0, which, like any
                // value outside 1..7, matches no case and leaves the label empty.
                userType = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
                userType = 0;
            }

            String type = "";

            switch (userType) {
                case 1:
                    type = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    type = getResources().getString(R.string.white_label);
                    break;
                case 3:
                    type = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    type = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    type = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    type = getResources().getString(R.string.customer);
                    break;
                case 7:
                    type = getResources().getString(R.string.api_user);
                    break;
            }

            userTypeField.setText(type);

            firstNameField.setText(AppUtils.currentUser.getFname());
            lastNameField.setText(AppUtils.currentUser.getLname());
            addressField.setText(AppUtils.currentUser.getAddress());
            birthDateField.setText(AppUtils.currentUser.getDob());
            pincodeField.setText(AppUtils.currentUser.getPincode());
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

            // Enabled only after pincodeField was filled above. setText fires the text watcher,
            // and with the flag still false the stored pincode does not trigger a lookup. Every
            // later edit that brings the field to 6 characters does trigger one.
            isPincodeLookupEnabled = true;

            // STATUS_TWO in ekyc_status shows the verified badge. onNextClick uses that badge's
            // visibility to skip the e-KYC dialog on step 2.
            if (AppUtils.currentUser.getEkyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                ekycVerifiedText.setVisibility(View.VISIBLE);
            } else {
                ekycVerifiedText.setVisibility(View.GONE);
            }

            // STATUS_TWO in kyc_status locks the Aadhaar and PAN number fields, hides all four
            // upload placeholders and disables the image views. The remove-or-change menus then
            // cannot be opened from these views.
            if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                isAadhaarVerified = true;
                aadhaarNumberField.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarImage.setEnabled(false);

                isAadhaarBackVerified = true;
                aadhaarNumberField.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);

                isPanVerified = true;
                panNumberField.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                isPhotoUploaded = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }

            // For each stored document path, the placeholder is hidden first and the image is
            // fetched from AppConfig.FILE_BASE_URL plus the path. If the download or decode fails,
            // the loader shows the placeholder again. An empty or whitespace-only path leaves the
            // placeholder as it is.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                new AadhaarFrontLoader().execute(AppConfig.FILE_BASE_URL + AppUtils.currentUser.getAdhar_file());
            }

            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                new AadhaarBackLoader().execute(AppConfig.FILE_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
            }

            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                new PanLoader().execute(AppConfig.FILE_BASE_URL + AppUtils.currentUser.getPan_file());
            }

            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                new PhotoLoader().execute(AppConfig.FILE_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }

            // An email can be entered only when the profile has none. A stored email is shown
            // read-only on a light gray box.
            if (ViewUtils.isTextInputEqualTo(emailField, "")) {
                emailField.setEnabled(true);
                emailLayout.setBoxBackgroundColor(Color.WHITE);
            } else {
                emailField.setEnabled(false);
                emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            final Intent intent = getIntent();

            // The KYC-view path needs both extras, and a true is_kyc_view opens tab 2 (KYC).
            // Without them, a true is_qr_view extra also opens tab 2.
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);
                intent.getIntExtra("request_type", 0);
                if (isKycView) {
                    tabHost.setCurrentTab(2);
                }
            } else if(intent.hasExtra("is_qr_view") && IntentUtils.getBooleanExtra(intent, "is_qr_view", false)) {
                tabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * Handles the server response of the pending pincode, OTP or e-KYC request
     * @param message the response body
     * @param isSuccess the result flag passed by the request; the response is handled only when it is false
     */
    @Override
    public final void navigateAfterLogin(String message, boolean isError) {
        // Replies are handled only when isError is false. The kind of reply comes from
        // requestType, not from the message, and a requestType matching none of the three
        // constants is ignored.
        if (!isError) {
            if (requestType.compareTo(REQUEST_PINCODE) == 0) {
                // A reply equal to the StatusCodes2.CODE_41 string means the pincode was not
                // found. Anything else is parsed as JSON.
                if (message.equals(StatusCodes2.CODE_41.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // Fields are set in order, so a missing key stops at that point with a
                        // JSONException. For example, a reply with taluka but no district updates
                        // only talukaField.
                        talukaField.setText(jsonObject.getString("taluka"));
                        districtField.setText(jsonObject.getString("district"));
                        stateField.setText(jsonObject.getString("state"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(REQUEST_OTP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String status = jsonObject.getString("status");
                    String res_message = jsonObject.getString("message");

                    // status "1" means the OTP was sent. The reply's message is toasted, and
                    // data.otpReferenceID and data.hash go to the verify button's listener along
                    // with the OtpView. Any other status only toasts the message. A missing key or
                    // bad JSON is logged and shows nothing.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, res_message);

                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        String otpRefID = dataObj.getString("otpReferenceID");
                        String hash = dataObj.getString("hash");

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EKYCProfile.this);
                        dialogBuilder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
                        View dialogView = inflater.inflate(R.layout.ekyc_otp_dialog, null);

                        OtpView otpView = dialogView.findViewById(R.id.otp_view);
                        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                        Button btnVerify = dialogView.findViewById(R.id.btnVerify);

                        dialogBuilder.setView(dialogView);
                        // Stored in the field before showing, so the update reply can dismiss it
                        // later. It is non-cancelable, so back presses and outside taps do not
                        // close it.
                        otpDialog = dialogBuilder.create();
                        otpDialog.show();

                        btnCancel.setOnClickListener(new EkycDismissClickListener(this));
                        btnVerify.setOnClickListener(new EkycOtpClickListener(this, otpView, otpRefID, hash));

                        com.fennotro.data.ViewUtils.applyClickEffect(btnCancel, btnVerify);
                    } else {
                        AppUtils.showToast(this, res_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_UPDATE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String status = jsonObject.getString("status");
                    String res_message = jsonObject.getString("message");

                    // On status "1" the badge becomes visible before nextButton is clicked. If the
                    // wizard is on step 2, onNextClick then skips the e-KYC dialog and shows step
                    // 3. Any other status hides the badge, so the dialog is offered again on the
                    // next attempt.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, res_message);
                        ekycVerifiedText.setVisibility(View.VISIBLE);
                        if(otpDialog != null)
                            otpDialog.dismiss();
                        nextButton.performClick();
                    } else {
                        ekycVerifiedText.setVisibility(View.GONE);
                        AppUtils.showToast(this, res_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Handle activity action for options selected
     * @param requestCode the code value of the requested action
     * @param resultCode the code value of the success or failed action
     * @param data the intent for handling the data
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The default crop frame is 700 by 500. The photo raises the height to 1000, giving a
        // portrait 700:1000. Every other document raises the width to 1000, giving 1000:500, which
        // is 2:1 landscape.
        int width = 700;
        int height = 500;
        CropImage.ActivityBuilder cropBuilder;

        // Request 100 is the gallery pick launched by showImagePickerMenu, or after the 7844
        // permission grant. Its result data holds a content Uri.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (currentUploadType.equals(getResources().getString(R.string.upload_photo)))
                height = 1000;
            else
                width = 1000;

            cropBuilder = CropImage.activity(imageUri);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String imagePath = data.getStringExtra("file_path");
            Uri imageUri = Uri.fromFile(new File(imagePath));
            if (currentUploadType.equals(getResources().getString(R.string.upload_photo)))
                height = 1000;
            else
                width = 1000;

            cropBuilder = CropImage.activity(imageUri);
        } else {
            // 203 is the crop screen's request code, 204 its error result code
            if (requestCode == 203) {
                // The cropped image is read back from the crop's Uri and shown in the view chosen
                // by currentUploadType. Its placeholder is hidden, and onNextClick then finds a
                // drawable on that view. A failed load is only logged.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        Uri imageUri = result.getUri();
                        Bitmap capturedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        if (capturedImage != null) {
                            if (currentUploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                                aadhaarImage.setImageBitmap(capturedImage);
                                aadhaarLayout.setVisibility(View.GONE);
                            } else if (currentUploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                                aadhaarBackImage.setImageBitmap(capturedImage);
                                aadhaarBackLayout.setVisibility(View.GONE);
                            } else if (currentUploadType.equals(getResources().getString(R.string.upload_pan))) {
                                panImage.setImageBitmap(capturedImage);
                                panLayout.setVisibility(View.GONE);
                            } else if (currentUploadType.equals(getResources().getString(R.string.upload_photo))) {
                                photoImage.setImageBitmap(capturedImage);
                                photoLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 204) {
                    Throwable error = result.getError();
                    error.printStackTrace();
                }
                // Cleared after every crop outcome: success, error or cancel.
                currentUploadType = "";
            } else if (requestCode == 1) {
                switch (resultCode) {
                    case RESULT_OK:
                        requestLocation();
                        break;
                    case RESULT_CANCELED:
                        showLocationDialog();
                        break;
                }
            }
            // Every path other than a successful pick or capture returns here, so the crop screen
            // starts only for requests 100 and 101 that carry data.
            return;
        }

        // Auto zoom is off and the aspect ratio comes from the sizes chosen above. The crop result
        // comes back to this method as request 203.
        cropBuilder.setAutoZoomEnabled(false);
        cropBuilder.setAspectRatio(width, height);
        cropBuilder.start(this);
    }

    /**
     * Method for handling the aadhar front upload click
     * @param view the `View` in which this listener is attached
     */
    public void onAadhaarUploadClick(View view) {
        // The type is set before the menu, so whichever path the user takes (camera or gallery,
        // with or without a permission prompt), onActivityResult knows the target view.
        currentUploadType = getResources().getString(R.string.upload_aadhar);
        showImagePickerMenu();
    }

    /**
     * Shows a menu to remove or change the aadhar front image
     * @param view the `View` in which this listener is attached
     */
    public void onAadhaarImageClick(View view) {
        // Offers to remove or change an Aadhaar front image already shown. Removing clears the
        // drawable and shows the placeholder again, which makes onNextClick block step 3 until a
        // new image is set.
        AlertDialog.Builder menuBuilder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);

        menuBuilder.setView(dialogView);
        AlertDialog dialog = menuBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Change does not open the picker itself. It clicks the placeholder layout and so
                // reuses that layout's click handling.
                aadhaarLayout.performClick();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Method for handling the pan card upload click
     * @param view the `View` in which this listener is attached
     */
    public void onPANUploadClick(View view) {
        // Marks the capture as the PAN card before the camera-or-gallery menu opens.
        currentUploadType = getResources().getString(R.string.upload_pan);
        showImagePickerMenu();
    }

    /**
     * Shows a menu to remove or change the pan card image
     * @param view the `View` in which this listener is attached
     */
    public void onPANImageClick(View view) {
        // Same remove-or-change menu as for the Aadhaar front, acting on panImage. Removing it
        // makes step 4 fail in onNextClick until a new image is set.
        AlertDialog.Builder menuBuilder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);

        menuBuilder.setView(dialogView);
        AlertDialog dialog = menuBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panLayout.performClick();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Method for handling the photo upload click
     * @param view the `View` in which this listener is attached
     */
    public void onPhotoUploadClick(View view) {
        // Unlike the documents, the photo skips the camera-or-gallery menu and uses only the
        // camera. Without camera permission it asks with code 6874, and onRequestPermissionsResult
        // opens the camera on a grant. openCamera reads currentUploadType to choose
        // PhotoCameraActivity.
        currentUploadType = getResources().getString(R.string.upload_photo);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openCamera();
        }
    }

    /**
     * Shows a menu to remove or change the photo
     * @param view the `View` in which this listener is attached
     */
    public void onPhotoImageClick(View view) {
        // Remove-or-change menu for the photo. Removing it makes step 5 fail, so the update is not
        // triggered until a new photo is set.
        AlertDialog.Builder menuBuilder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);

        menuBuilder.setView(dialogView);
        AlertDialog dialog = menuBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoLayout.performClick();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Callback method indicates permission request result via the given request code
     * @param requestCode the code value to identify the request action
     * @param permissions the required permissions for performing the action
     * @param grantResults the result of the granted permissions
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each code belongs to one caller: 12 to checkLocationPermission, 6874 to the camera paths
        // and 7844 to the gallery path. An empty grantResults array, which the platform delivers
        // when a request is interrupted, counts as a denial.
        if(requestCode == 12) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
            else {
                showLocationDialog();
            }

        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 7844) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }

    }

    /**
     * Displays a dialog asking the user to enable location services.
     */
    public final void showLocationDialog() {
        // Non-cancelable, with a single button that reruns checkLocationPermission. A denial or a
        // cancelled settings resolution brings this dialog back again. An exception from show(),
        // such as when the activity's window is no longer valid, is only logged.
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for handling the aadhar back upload click
     * @param view the `View` in which this listener is attached
     */
    public void onAadhaarBackUploadClick(View view) {
        // Marks the capture as the Aadhaar back side before the camera-or-gallery menu opens.
        currentUploadType = getResources().getString(R.string.upload_aadhaar_back);
        showImagePickerMenu();
    }

    /**
     * Shows a menu to remove or change the aadhar back image
     * @param view the `View` in which this listener is attached
     */
    public void onAadhaarBackImageClick(View view) {
        // Remove-or-change menu for the Aadhaar back image. Removing it makes step 3 fail with the
        // back-side toast.
        AlertDialog.Builder menuBuilder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = dialogView.findViewById(R.id.tvChangeImage);

        menuBuilder.setView(dialogView);
        AlertDialog dialog = menuBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvRemoveImage, tvChangeImage);
    }

    /**
     * Shows a menu to take a new image with the camera or pick one from the gallery
     */
    public final void showImagePickerMenu() {
        // Both options dismiss the menu first. Take photo checks camera permission (code 6874) and
        // otherwise calls openCamera. Select image checks the read permission and otherwise
        // launches ACTION_PICK on external images with request code 100.
        AlertDialog.Builder menuBuilder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View dialogView = inflater.inflate(R.layout.photo_menu, null);

        TextView tvTakePhoto = dialogView.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = dialogView.findViewById(R.id.tvSelectImage);

        menuBuilder.setView(dialogView);
        AlertDialog dialog = menuBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(EKYCProfile.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    openCamera();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Android 13 (TIRAMISU) and later grant image reading through READ_MEDIA_IMAGES,
                // while older versions use READ_EXTERNAL_STORAGE. A grant comes back as code 7844,
                // where onRequestPermissionsResult launches the same pick intent.
                String permissionToRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

                if (ContextCompat.checkSelfPermission(EKYCProfile.this, permissionToRequest) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissionToRequest)) {
                        ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{permissionToRequest}, 7844);
                    } else {
                        ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{permissionToRequest}, 7844);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                }
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(tvTakePhoto, tvSelectImage);
    }

    /**
     * Method for handling previous click
     * @param view the `View` in which this listener is attached
     */
    public void onPreviousClick(View view) {
        // The current step is parsed from pageNumberText, and if parsing fails the value stays 0.
        // Step 1 stays on 1, and any other value n goes to n - 1; for example, 4 goes to 3.
        Integer pageNumber = 0;
        try {
            pageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {}

        if (pageNumber != 1) {
            showStep(pageNumber - 1);
        } else {
            showStep(1);
        }
    }

    /**
     * Validates the current step and moves on to the next one
     * @param view the `View` in which this listener is attached
     */
    public void onNextClick(View view) {
        // Each step validates only its own inputs and returns early on failure. Steps 1, 3 and 4
        // fall through to showStep(pageNumber + 1) when they pass. Steps 2 and 5 do not advance
        // here, except step 2 once the verified badge is visible. A page outside 1..5, including
        // an unparsable one read as 0, does nothing.
        Integer pageNumber = 0;
        Boolean isConditionTrue = false;

        try {
            pageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {}

        // Same Aadhaar number rule as validateForm: non-empty and exactly 12 characters.
        if (pageNumber == 1) {
            if (ViewUtils.isTextInputEqualTo(aadhaarNumberField, "")) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_aadhar_number));
                isConditionTrue = false;
            } else if (ViewUtils.getTextInputLength(aadhaarNumberField) != 12) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                isConditionTrue = false;
            } else {
                isConditionTrue = true;
            }

            if (!isConditionTrue) {
                return;
            }
        } else if (pageNumber == 2) {
            if (ViewUtils.isTextInputEqualTo(panNumberField, "")) {
                isConditionTrue = false;
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(panNumberField.getText().toString().trim())) {
                isConditionTrue = false;
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_pan_number));
            } else {
                isConditionTrue = true;
            }

            if(!isConditionTrue) {
                return;
            }
            else {
                // Without the verified badge, step 2 runs the whole validateForm, which may switch
                // tabs or ask for location, and then shows a confirmation dialog with the trimmed
                // PAN, Aadhaar, email and mobile values. It returns either way, and advancing
                // happens only when a successful update reply clicks nextButton again. With the
                // badge visible, it falls through to step 3.
                if(ekycVerifiedText.getVisibility() != View.VISIBLE) {
                    if(validateForm()) {
                        try {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EKYCProfile.this);
                            dialogBuilder.setCancelable(false);
                            LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
                            View dialogView = inflater.inflate(R.layout.ekyc_dialog, null);

                            TextView tvPANNumber = dialogView.findViewById(R.id.tvPANNumber);
                            TextView tvAadhaarNumber = dialogView.findViewById(R.id.tvAadhaarNumber);
                            TextView tvEmail = dialogView.findViewById(R.id.tvEmail);
                            TextView tvMobileNumber = dialogView.findViewById(R.id.tvMobileNumber);

                            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                            Button btnVerify = dialogView.findViewById(R.id.btnVerify);

                            tvPANNumber.setText(panNumberField.getText().toString().trim());
                            tvAadhaarNumber.setText(aadhaarNumberField.getText().toString().trim());
                            tvEmail.setText(emailField.getText().toString().trim());
                            tvMobileNumber.setText(mobileField.getText().toString().trim());

                            dialogBuilder.setView(dialogView);
                            AlertDialog dialog = dialogBuilder.create();
                            dialog.show();

                            btnCancel.setOnClickListener(new DismissOnClickListener(dialog));
                            // The verify listener receives the dialog's text views holding the
                            // displayed values, plus the dialog itself. The cancel button only
                            // dismisses the dialog.
                            btnVerify.setOnClickListener(new EkycIpVerifyClickListener(EKYCProfile.this, tvMobileNumber, tvPANNumber, tvEmail, tvAadhaarNumber, dialog));

                            com.fennotro.data.ViewUtils.applyClickEffect(btnCancel, btnVerify);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        return;
                    }
                }
            }
        } else if (pageNumber == 3) {
            // Step 3 needs both Aadhaar sides. An image view counts as filled when it has any
            // drawable, whether from a crop or a loader download. For example, a front image with
            // the back removed shows the back-side toast.
            if (aadhaarImage.getDrawable() == null) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
                isConditionTrue = false;
            } else if (aadhaarBackImage.getDrawable() == null) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
                isConditionTrue = false;
            } else {
                isConditionTrue = true;
            }

            if (!isConditionTrue) {
                return;
            }
        } else if (pageNumber == 4) {
            // Step 4 needs a PAN image, by the same any-drawable rule.
            if (panImage.getDrawable() == null) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_pan_card));
                isConditionTrue = false;
            } else {
                isConditionTrue = true;
            }

            if (!isConditionTrue) {
                return;
            }
        } else if (pageNumber == 5) {
            if (photoImage.getDrawable() == null) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_photo));
                isConditionTrue = false;
            } else {
                isConditionTrue = true;
            }

            // On the last step, a present photo triggers updateButton's click, so showStep is
            // never called with 6.
            if (isConditionTrue) {
                updateButton.performClick();
                return;
            } else {
                return;
            }
        } else {
            return;
        }

        showStep(pageNumber + 1);
    }

    /**
     * Method for handling update click
     * @param view the `View` in which this listener is attached
     */
    public void onUpdateClick(View view) {
        // Nothing is sent unless validateForm passes. The LoadingDialog shows itself on
        // construction and is passed to the request and to both listeners.
        if (validateForm()) {
            final LoadingDialog loadingDialog = new LoadingDialog();

            EKYCMultipartRequest profileUpdateRequest = new EKYCMultipartRequest(
                    loadingDialog,
                    ApiUrls.UPDATE_EKYC_PROFILE,
                    new EKYCProfileResponseListener(loadingDialog),
                    new EKYCProfileErrorListener(loadingDialog)
            );

            RequestQueue rQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // The timeout is 60 * 1000 = 60000 ms with 0 retries. The multipart request is tried
            // once, and a timeout is delivered to the error listener instead of re-sending the
            // upload.
            profileUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(profileUpdateRequest);
        }
    }

    /**
     * Open camera intent according request type
     */
    public final void openCamera() {
        // The photo uses PhotoCameraActivity and every document uses CameraActivity. The Title,
        // Message and Photo extras (Photo is the drawable id of a sample image) are chosen from
        // currentUploadType. If the type matches nothing, they stay empty and 0. The result
        // returns as request 101 with a file_path extra.
        Intent intent;
        if(currentUploadType.equals(getResources().getString(R.string.upload_photo)))
            intent =  new Intent(this, PhotoCameraActivity.class);
        else
            intent =  new Intent(this, CameraActivity.class);
        String title = "", message = "";
        int image = 0;

        if (currentUploadType.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            image = R.drawable.aadhaar_front;
        } else if (currentUploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            image = R.drawable.aadhaar_back;
        }else if (currentUploadType.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            image = R.drawable.sample_pan_card;
        } else if (currentUploadType.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            image = R.drawable.sample_photo;
        }
        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", image);
        startActivityForResult(intent, 101);
    }

    /**
     * Compresses the bitmap as JPEG, lowering the quality until it is at most 300 KB
     * @param directory not used
     * @param bitmap the bitmap to compress
     * @return the compressed JPEG bytes
     */
    public final byte[] compressBitmap(String directory, Bitmap bitmap) {
        // Starts at quality 100 and, while the output is over 300 KB, recompresses at 90, 80 and
        // so on, 10 lower each pass. The size test uses integer division, so up to 308,223 bytes
        // still passes. For example, 820 KB at 100, then 410 KB at 90, then 260 KB at 80 returns
        // the quality-80 bytes.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        int quality = 90;

        while (outputStream.toByteArray().length / 1024 > 300) {
            // reset discards the previous attempt, so the stream holds only the newest encoding.
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            quality -= 10;
        }

        return outputStream.toByteArray();
    }

    @Override
    public final boolean onSupportNavigateUp(){
        // Up in the action bar behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Unregisters a callback that is still waiting for its first fix, so no location result
        // reaches a destroyed activity.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_ekyc);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() must run before tabs are added because this TabHost comes from the layout, not
        // from a TabActivity. The order tabs are added in gives the indices used elsewhere: 0
        // personal, 1 address, 2 KYC.
        tabHost.setup();

        TabHost.TabSpec personalTab = tabHost.newTabSpec(getResources().getString(R.string.personal));
        personalTab.setContent(R.id.tab1);
        personalTab.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(personalTab);

        TabHost.TabSpec addressTab = tabHost.newTabSpec(getResources().getString(R.string.address));
        addressTab.setContent(R.id.tab2);
        addressTab.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(addressTab);

        TabHost.TabSpec kycTab = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        kycTab.setContent(R.id.tab3);
        kycTab.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(kycTab);

        userTypeField = findViewById(R.id.txtUserType);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        addressField = findViewById(R.id.txtAddress);
        birthDateField = findViewById(R.id.txtBirthDate);
        pincodeField = findViewById(R.id.txtPinCode);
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
        ekycVerifiedText = findViewById(R.id.tveKYCVerified);
        pageNumberText = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);
        stepText1 = findViewById(R.id.textView1);
        stepText2 = findViewById(R.id.textView2);
        stepText3 = findViewById(R.id.textView3);
        stepText4 = findViewById(R.id.textView4);
        stepText5 = findViewById(R.id.textView5);
        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        // The verified badge starts hidden; only onBoolean or a successful e-KYC update reply
        // shows it.
        ekycVerifiedText.setVisibility(View.GONE);

        // setFilters replaces any filters the field already has, including a maxLength set in the
        // layout, so the length limits are given here: PAN 10 characters, GST 15, both upper case.
        // AllCaps converts both typed and pasted text.
        InputFilter[] panCardFilter = new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)};
        panNumberField.setFilters(panCardFilter);

        InputFilter[] gstNumberFilter = new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)};
        gstNumberField.setFilters(gstNumberFilter);

        // One filter array is shared by the business name, name and address fields, making them
        // upper case only.
        InputFilter[] allCapsFilter = new InputFilter[]{new InputFilter.AllCaps()};
        businessNameField.setFilters(allCapsFilter);
        firstNameField.setFilters(allCapsFilter);
        lastNameField.setFilters(allCapsFilter);
        addressField.setFilters(allCapsFilter);
        cityField.setFilters(allCapsFilter);
        talukaField.setFilters(allCapsFilter);
        districtField.setFilters(allCapsFilter);
        stateField.setFilters(allCapsFilter);

        // Starts the profile load, passing the activity as context and in callback roles. On
        // success, onBoolean fills the form and enables pincode lookup.
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(this, EKYCProfile.this, EKYCProfile.this, true, 11);
        apiResponseHandler.request();

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the stored date when there is one, and on today otherwise.
                // The text is parsed as dd/MM/yyyy, and on a parse error
                // ViewUtils.handleParseError supplies the date. Calendar months are zero-based, as
                // DatePickerDialog expects, so 15/08/1990 opens at year 1990, month 7, day 15.
                final Calendar calendar = Calendar.getInstance();

                if (!ViewUtils.isTextInputEqualTo(birthDateField, "")) {
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = ViewUtils.handleParseError(e);
                    }
                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(EKYCProfile.this, new EkycDateSetListener(EKYCProfile.this), year, month, day);
                ViewUtils.showMaxDatePicker(dialog.getDatePicker(), dialog);
            }
        });

        pincodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires when the field holds exactly 6 characters and lookup is enabled, for
                // example on the sixth digit of 411001. requestType is set before sending, so
                // navigateAfterLogin reads the reply as a pincode lookup and fills taluka,
                // district and state.
                if (isPincodeLookupEnabled && ViewUtils.getTextInputLength(pincodeField) == 6) {
                    HashMap<String, String> data = new HashMap<>();
                    ViewUtils.putTrimmedTextEntry(pincodeField, data, "pincode");

                    requestType = REQUEST_PINCODE;

                    ApiRequestTask apiRequestTask = new ApiRequestTask(EKYCProfile.this, EKYCProfile.this, ApiUrls.PINCODE_DETAILS, data, EKYCProfile.this, true);
                    apiRequestTask.sendRequest();
                }
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(birthDateField, updateButton, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // Step 1 is shown before the profile arrives. The location request starts right after, so
        // a fix may already be stored by the time validateForm first runs.
        showStep(1);

        checkLocationPermission();
    }

    /**
     * AsyncTask for Aadhaar Front image loading in a background thread
     */
    public final class AadhaarFrontLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            // Runs on a worker thread. The URL built in onBoolean is opened through
            // FirebasePerfUrlConnection.openStream, which records the request in Firebase
            // Performance Monitoring, and the stream is decoded into a Bitmap. Any failure,
            // including a malformed URL, yields null.
            String imageUrl = (String) objects[0];
            Bitmap image = null;
            try {
                URL url = new URL(imageUrl);
                InputStream stream = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // Runs on the main thread. A null bitmap brings the upload placeholder back, since
            // onBoolean hid it before the download began. A decoded bitmap fills aadhaarImage, so
            // step 3 counts the front side as present.
            if(bitmap != null) {
                aadhaarImage.setImageBitmap(bitmap);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * AsyncTask for Aadhaar back image loading in a background thread
     */
    public final class AadhaarBackLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            // Same download and decode as the front-side loader, for the Aadhaar back path;
            // failures give null.
            String imageUrl = (String) objects[0];
            Bitmap image = null;
            try {
                URL url = new URL(imageUrl);
                InputStream stream = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // A decoded image fills aadhaarBackImage; otherwise the back-side placeholder is shown
            // again so the user can upload one.
            if(bitmap != null) {
                aadhaarBackImage.setImageBitmap(bitmap);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * AsyncTask for PAN image loading in a background thread
     */
    public final class PanLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            // Downloads and decodes the stored PAN image off the main thread, returning null on
            // any failure.
            String imageUrl = (String) objects[0];
            Bitmap image = null;
            try {
                URL url = new URL(imageUrl);
                InputStream stream = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // A missing bitmap restores panLayout, leaving panImage empty so that step 4 asks for
            // an upload.
            if(bitmap != null) {
                panImage.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * AsyncTask for photo image loading in a background thread
     */
    public final class PhotoLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            // Downloads and decodes the stored photo off the main thread, returning null on any
            // failure.
            String imageUrl = (String) objects[0];
            Bitmap image = null;
            try {
                URL url = new URL(imageUrl);
                InputStream stream = FirebasePerfUrlConnection.openStream(url);
                image = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // A decoded photo fills photoImage and satisfies step 5. Otherwise photoLayout is
            // shown again.
            if(bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Non-cancelable progress dialog shown while the profile update is sent
     */
    public final class LoadingDialog {
        public Dialog dialog;
        /**
         * Reference to the enclosing activity, reachable from code that receives only the
         * LoadingDialog.
         */
        public final EKYCProfile owner = EKYCProfile.this;

        /**
         * Constructing a LoadingDialog shows the dialog at once, using the progress_dialog layout
         * on a transparent window. So it is created only when the update request is about to be
         * queued.
         */
        public LoadingDialog() {
            if (this.dialog == null) {
                this.dialog = new Dialog(EKYCProfile.this);
                this.dialog.setContentView(R.layout.progress_dialog);
                this.dialog.setCancelable(false);
                this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            this.dialog.show();
        }
    }

}
