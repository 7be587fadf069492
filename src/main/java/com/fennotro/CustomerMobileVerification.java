/*
 * Collects a customer's mobile number, checks it with the server, and moves on to an OTP
 * verification screen. On creation it closes at once if saved username/password or Google
 * email/pass preferences exist. Otherwise it reads a Firebase dynamic link, and if the link has a
 * referrer query parameter it keeps it as referCode and shows it. onSendClick validates the
 * number, sets currentStep and sends the request. The reply comes back through navigateAfterLogin,
 * which branches on currentStep and forwards the number and referCode as Intent extras.
 */
package com.fennotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import forms.FormUtils;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerMobileVerification extends AppCompatActivity implements LoginResultCallback {

    public EditText mobileNumberInput;
    public Button sendButton;

    public LinearLayout referLayout;

    public TextView referMessage;

    // Define Steps
    public Integer currentStep = 0;
    /**
     * These step values are only compared against currentStep in navigateAfterLogin, so they need
     * only differ from each other and from the initial 0.
     */
    public final Integer checkMobileStep = 2;
    public final Integer sendOtpStep = 1;

    /**
     * Starts empty, so the ReferCode extra is always a non-null string even when no referral link
     * was opened.
     */
    public String referCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        referLayout = findViewById(R.id.refer_layout);
        referMessage = findViewById(R.id.tvReferMessage);

        SharedPreferences pref_login = getSharedPreferences("login_pref", MODE_PRIVATE);
        SharedPreferences pref_google_login = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        // A stored session counts only when both keys of one pair exist. A lone username without
        // password does not close the screen.
        if ((pref_login.contains("username") && pref_login.contains("password")) || (pref_google_login.contains("email") && pref_google_login.contains("pass"))) {
            // No return follows, so the text watcher and click effect below are still attached
            // before the activity ends.
            finish();
        } else {

            try {
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, pendingDynamicLinkData -> {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }

                            // Handling the link related to Refer & Earn
                            if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                                String referrerUid = deepLink.getQueryParameter("referrer");
                                if (referrerUid != null) {
                                    referCode = referrerUid;
                                    // The refer_code_applied resource is used as a format pattern,
                                    // with referCode filled into its placeholder.
                                    referMessage.setText(String.format(getResources().getString(R.string.refer_code_applied), referCode));
                                    referLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        })
                        .addOnFailureListener(this, new FailureLogger());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        mobileNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so clearing the field shows the error and refocuses it
                // straight away, before Send is pressed.
                if (!ViewUtils.isEditTextFilled(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

    	com.fennotro.data.ViewUtils.applyClickEffect(sendButton);
	}

    public void onSendClick(View view) {
        Boolean isValidated;

        // An empty field gets the "enter mobile number" message, while any other bad input gets
        // the "valid mobile number" message.
        if (FormUtils.textEquals(mobileNumberInput, "")) {
            isValidated = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
        } else {
            // The length must be exactly 10. For example, a 9- or 11-character entry fails even if
            // it is otherwise filled.
            if ((FormUtils.textLength(mobileNumberInput) == 10) && ViewUtils.isEditTextFilled(mobileNumberInput)) {
                isValidated = true;
            } else {
                isValidated = false;
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileNumberInput.requestFocus();
            }
        }

        if (isValidated) {
            HashMap<String, String> map = new HashMap<>();
            FormUtils.putText(mobileNumberInput, map, "mobile");

            // Check if mobile number exists
            currentStep = checkMobileStep;
            ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.CHECK_MOBILE, map, this, true);
            request.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Error replies are ignored entirely, with no message and no state change.
        if (!isError) {
            if (currentStep.compareTo(checkMobileStep) == 0) {
                // With CODE_39 the OTP screen opens and this one closes. CODE_40 shows a toast and
                // keeps the user here. Any other response does nothing.
                if (response.equals(StatusCodes2.CODE_39.toString())) {

                    Intent intent = new Intent(CustomerMobileVerification.this, CustomerVerifyMobileOTP.class);
                    FormUtils.putEditTextExtra(mobileNumberInput, intent, "MobileNumber");
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();

                } else if (response.equals(StatusCodes2.CODE_40.toString())) {
                    AppUtils.showToast(CustomerMobileVerification.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (currentStep.compareTo(sendOtpStep) == 0) {
                try {
                    // Expects JSON with a status field. "1" requires an otp field, and any other
                    // status requires a message field. A parse error or missing key is only
                    // printed, and the screen stays open.
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        String OTP = object.getString("otp");

                        Intent intent = new Intent(CustomerMobileVerification.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                        intent.putExtra("ReferCode", referCode);
                        intent.putExtra("OTP", OTP);
                        intent.putExtra("isRegistration", true);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = object.getString("message");
                        AppUtils.showToast(CustomerMobileVerification.this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
