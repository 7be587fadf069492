/*
 * Prefills a UTI registration form from the current user's profile and shows controls that depend
 * on the registration status. onCreate hides every status control and starts two requests, whose
 * results come back through onBoolean (profile loaded) and applyStatus (registration status), in
 * no fixed order. applyStatus saves its arguments, and onBoolean replays them after filling the
 * fields, so the validation done inside applyStatus sees the profile data. The register button
 * validates the form and then sends the registration, and a success reply closes the screen.
 * Returning OK from the profile editor requests the profile again, which refills the fields and
 * replays the status.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.profile.ProfileNew;

import request.ApiRequest;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiResponseHandler;

public class UTIRegistration extends AppCompatActivity implements BooleanCallback2, listeners.OnStatusListener, LoginResultCallback {

    public TextInputLayout nameLayout, businessNameLayout, mobileLayout, emailLayout, addressLayout, pincodeLayout, aadhaarLayout, panLayout, psaIdLayout;
    public TextInputEditText nameInput, businessNameInput, mobileInput, emailInput, addressInput, pincodeInput, aadhaarInput, panInput, psaIdInput;
    public LinearLayout updateProfileLayout;
    public Button registerButton, updateProfileButton;
    public TextView noteView;
    /**
     * These hold the most recent applyStatus arguments. lastStatus stays null until a status
     * arrives, and onBoolean skips the replay while it is null.
     */
    private String lastStatus, lastPSAId, lastDate, lastReason;

    /**
     * Checks every field without stopping at the first failure, so each layout's helper text is
     * set or cleared in one pass. It returns false if any field fails. Mobile must be 10
     * characters, pincode 6 and Aadhaar 12, so a mobile of "98765" gets the valid-mobile message.
     */
    public final Boolean validateForm() {
        Boolean isValid = true;
        if (com.fennotro.ViewUtils.isTextInputEqualTo(nameInput, "")) {
            isValid = false;
            nameLayout.setHelperText(getResources().getString(R.string.please_enter_name));
        } else {
            nameLayout.setHelperText("");
        }

        if (com.fennotro.ViewUtils.isTextInputEqualTo(businessNameInput, "")) {
            isValid = false;
            businessNameLayout.setHelperText(getResources().getString(R.string.please_enter_business_name));
        } else {
            businessNameLayout.setHelperText("");
        }

        if (com.fennotro.ViewUtils.isTextInputEqualTo(mobileInput, "")) {
            isValid = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_mobile_number));
        } else {
            if (com.fennotro.ViewUtils.getTextInputLength(mobileInput) == 10) {
                mobileLayout.setHelperText("");
            } else {
                isValid = false;
                mobileLayout.setHelperText(getResources().getString(R.string.please_enter_valid_mobile_number));
            }
        }

        if (com.fennotro.ViewUtils.isTextInputEqualTo(emailInput, "")) {
            isValid = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_email_id));
        } else {
            // The trimmed email is matched against Android's built-in Patterns.EMAIL_ADDRESS.
            if (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                emailLayout.setHelperText("");
            } else {
                isValid = false;
                emailLayout.setHelperText(getResources().getString(R.string.please_enter_valid_email_id));
            }
        }

        if (com.fennotro.ViewUtils.isTextInputEqualTo(addressInput, "")) {
            isValid = false;
            addressLayout.setHelperText(getResources().getString(R.string.please_enter_address));
        } else {
            addressLayout.setHelperText("");
        }

        if (com.fennotro.ViewUtils.isTextInputEqualTo(pincodeInput, "")) {
            isValid = false;
            pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_pincode));
        } else {
            if (com.fennotro.ViewUtils.getTextInputLength(pincodeInput) == 6) {
                pincodeLayout.setHelperText("");
            } else {
                isValid = false;
                pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pincode));
            }
        }

        if (com.fennotro.ViewUtils.isTextInputEqualTo(aadhaarInput, "")) {
            isValid = false;
            aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_aadhar_number));
        } else {
            if (com.fennotro.ViewUtils.getTextInputLength(aadhaarInput) == 12) {
                aadhaarLayout.setHelperText("");
            } else {
                isValid = false;
                aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
        }

        if (com.fennotro.ViewUtils.isTextInputEqualTo(panInput, "")) {
            isValid = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_pan_number));
        } else {
            // The PAN format rule is delegated to AppUtils.isValidPan.
            if (AppUtils.isValidPan(panInput.getText().toString().trim())) {
                panLayout.setHelperText("");
            } else {
                isValid = false;
                panLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pan_number));
            }
        }

        return isValid;
    }

    public void onRegisterClick(View view) {
        if (validateForm()) {
            HashMap<String, String> details = new HashMap<>();
            new ApiRequestTask(this, this, ApiUrls.UTI_REGISTER, details, this, true).sendRequest();
        }
    }

    public void onUpdateProfileClick(View view) {
        Intent intent = new Intent(UTIRegistration.this, ProfileNew.class);
        intent.putExtra("is_uti_view", true);
        // Request code 1234 is the one onActivityResult waits for to reload the profile.
        startActivityForResult(intent, 1234);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the profile request from onCreate, so the fields refill with the updated data
        // and onBoolean reapplies the last status against them.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            new ApiResponseHandler(UTIRegistration.this, this, this, true, 11).request();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiregistration);

        getSupportActionBar().setTitle(R.string.uti_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameLayout = findViewById(R.id.txtIpName);
        nameInput = findViewById(R.id.txtName);
        businessNameLayout = findViewById(R.id.txtIpBusinessName);
        businessNameInput = findViewById(R.id.txtBusinessName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmailID);
        emailInput = findViewById(R.id.txtEmailID);
        addressLayout = findViewById(R.id.txtIpAddress);
        addressInput = findViewById(R.id.txtAddress);
        pincodeLayout = findViewById(R.id.txtIpPincode);
        pincodeInput = findViewById(R.id.txtPinCode);
        aadhaarLayout = findViewById(R.id.txtIpAadhaarNumber);
        aadhaarInput = findViewById(R.id.txtAadharNumber);
        panLayout = findViewById(R.id.txtIpPANNumber);
        panInput = findViewById(R.id.txtPANNumber);
        updateProfileLayout = findViewById(R.id.update_profile_layout);
        registerButton = findViewById(R.id.btnRegister);
        updateProfileButton = findViewById(R.id.btnUpdateProfile);
        psaIdLayout = findViewById(R.id.txtIpPSAId);
        psaIdInput = findViewById(R.id.txtPSAId);
        noteView = findViewById(R.id.tvNote);

        ViewUtils.applyClickEffect(registerButton, updateProfileButton);

        // All status controls start hidden, and applyStatus only ever makes them visible.
        updateProfileLayout.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        psaIdLayout.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);

        // The profile request and the status request below run at the same time. Either reply may
        // arrive first, which is why applyStatus saves its arguments for onBoolean.
        new ApiResponseHandler(UTIRegistration.this, this, this, true, 11).request();

        HashMap<String, String> details = new HashMap<>();
        new ApiRequest(this, this, details, this, true, 6).send();
    }

    @Override
    public final void onBoolean(Boolean isBool) {
        if (isBool) {
            // The name is first and last name joined with a space, and the address joins five
            // profile parts with single spaces.
            nameInput.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
            mobileInput.setText(AppUtils.currentUser.getMobile());
            emailInput.setText(AppUtils.currentUser.getEmail());
            addressInput.setText(AppUtils.currentUser.getAddress() + " " + AppUtils.currentUser.getCity() + " " + AppUtils.currentUser.getTaluka() + " " + AppUtils.currentUser.getDist() + " " + AppUtils.currentUser.getState());
            pincodeInput.setText(AppUtils.currentUser.getPincode());
            aadhaarInput.setText(AppUtils.currentUser.getAdhar_no());
            panInput.setText(AppUtils.currentUser.getPan_no());
            // Register and update-profile are hidden before the replay because applyStatus only
            // sets visibility to VISIBLE. For example, status "0" with empty fields first shows
            // update-profile; after the fill, validation passes, and the replay hides it and shows
            // register.
            if (lastStatus != null) {
                updateProfileLayout.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                applyStatus(lastStatus, lastPSAId, lastDate, lastReason);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void applyStatus(String Status, String PSAId, String date, String reason) {
        lastStatus = Status;
        lastPSAId = PSAId;
        lastDate = date;
        lastReason = reason;
        View viewToShow = registerButton;
        switch (Status) {
            case "0":
                if (validateForm()) {
                    viewToShow = registerButton;
                } else {
                    viewToShow = updateProfileLayout;
                }
                break;

            case "1":
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_is_already_submitted);
                return;

            case "2":
                psaIdLayout.setVisibility(View.VISIBLE);
                psaIdInput.setText(PSAId);
                return;

            case "3":
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_rejected);
                if (validateForm()) {
                    viewToShow = registerButton;
                } else {
                    viewToShow = updateProfileLayout;
                }
                break;

            default:
                return;
        }
        // Reached only from cases "0" and "3". Every other case returns before this line.
        viewToShow.setVisibility(View.VISIBLE);
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // An error reply is ignored here and the form stays as it is.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                String message = json.getString("message");

                // CODE_27 shows the message and closes the screen. Any other status shows the
                // message and keeps the form open.
                if (status.equals(StatusCodes2.CODE_27.toString())) {
                    AppUtils.showToast(UTIRegistration.this, message);
                    finish();
                } else {
                    AppUtils.showToast(UTIRegistration.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
