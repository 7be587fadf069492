/*
 * Runs the verification step of customer registration, checking the mobile number by Firebase
 * phone authentication and the email address by a code from the server before posting the
 * registration. onCreate takes the customer details map from the Intent, sends the email code
 * request through ApiRequestTask and asks Firebase for the SMS code. Server replies come back
 * through navigateAfterLogin, where requestType decides whether the reply is an email code or a
 * registration result. Completing the email OtpView compares the entry with the stored emailOtp.
 * Completing the mobile OtpView signs in with the stored verification id, and onVerifyOTPClick
 * posts the encrypted details only when both match flags are true.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CustomerVerifyOTP extends AppCompatActivity implements LoginResultCallback {

    public Button proceedButton;
    public TextView mobileOtpLabel, emailOtpLabel;
    public OtpView mobileOtpView, emailOtpView;
    public LinearLayout resendEmailLayout, resendMobileLayout;
    public TextView resendEmailText, emailCountText, resendMobileText, mobileCountText;
    public String mobileNumber = "", email = "", emailOtp = "";
    /**
     * Both must be true before onVerifyOTPClick registers, and each is cleared when its code is
     * requested again.
     */
    public Boolean mobileOtpMatches = false, emailOtpMatches = false;
    /**
     * Details as received from the launching screen; each value is encrypted separately when
     * posted for registration.
     */
    public HashMap<String, String> customerDetails;
    /**
     * Both server requests report through the same callback, so this records which one is
     * outstanding; the initial 0 matches neither constant, and navigateAfterLogin ignores replies
     * while it holds.
     */
    public Integer requestType = 0;
    public final Integer requestEmailOtp = 1, requestRegister = 2;
    public FirebaseAuth auth;
    public String verificationId;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Shared by the first request and every resend, so each new code goes through the same
     * onCodeSent handling.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public final Long timeoutMillis = 60000L;
    public boolean verifyInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_otp);
        if (savedInstanceState != null) onRestoreInstanceState(savedInstanceState);
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        proceedButton = findViewById(R.id.btnProceed);
        mobileOtpLabel = findViewById(R.id.tvMobileOTP);
        mobileOtpView = findViewById(R.id.mobile_otp_view);
        emailOtpLabel = findViewById(R.id.tvEmailOTP);
        emailOtpView = findViewById(R.id.email_otp_view);
        resendEmailLayout = findViewById(R.id.resend_email_layout);
        resendEmailText = findViewById(R.id.tvResendEmailOTP);
        emailCountText = findViewById(R.id.email_count);
        resendMobileLayout = findViewById(R.id.resend_mobile_layout);
        resendMobileText = findViewById(R.id.tvResendMobileOTP);
        mobileCountText = findViewById(R.id.mobile_count);

        // The flag is set only when the typed code equals the server's code exactly after
        // trimming, and it is recomputed each time the field is completed.
        emailOtpView.setOtpCompletionListener(() -> emailOtpMatches = (emailOtpView.getText().toString().trim().equals(emailOtp)));

        auth = FirebaseAuth.getInstance();
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                // With automatic verification the credential goes straight to sign-in, and
                // OtpSignInCompleteListener handles the outcome.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(phoneAuthCredential)
                            .addOnCompleteListener(CustomerVerifyOTP.this, new OtpSignInCompleteListener(CustomerVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                verifyInProgress = false;
                // Only an invalid number gets its own message; every other failure shows the
                // cannot-send text.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Each sent code, including a resend, replaces the verification id, so only the
                // latest SMS code can be checked.
                verificationId = s;
                resendToken = forceResendingToken;
                mobileCountText.setText("60");
                resendMobileText.setVisibility(View.GONE);
                resendMobileLayout.setVisibility(View.VISIBLE);
                // Starts the mobile resend countdown after the "60" label is shown and the resend
                // link is hidden.
                new ResendTimerSecondary(CustomerVerifyOTP.this, timeoutMillis).start().start();
            }
        };

        customerDetails = new HashMap<>();
        Intent intent = getIntent();
        if (intent.hasExtra("CustomerDetails")) {
            // Replaces the empty map created above; mobile and email are read from the "mobile"
            // and "email" keys of this map.
            customerDetails = (HashMap<String, String>) intent.getSerializableExtra("CustomerDetails");
            mobileNumber = customerDetails.get("mobile");
            mobileOtpLabel.setText(getResources().getString(R.string.enter_otp_sent_to, mobileNumber));
            email = customerDetails.get("email");
            emailOtpLabel.setText(getResources().getString(R.string.enter_otp_sent_to, email));
            // The email code is requested on every creation that has the extra, including
            // recreation, while the SMS request below is guarded by verifyInProgress.
            sendEmailOtp();
            if (!verifyInProgress) {
                try {
                    // Adds the +91 prefix to the stored number, with a 60-second timeout matching
                    // timeoutMillis; verifyInProgress is set only if the call does not throw.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mobileOtpView.setOtpCompletionListener(() -> {
            String code = mobileOtpView.getText().toString().trim();
            try {
                // If no SMS code has been sent yet, verificationId is null and creating the
                // credential can throw; the catch only logs it.
                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, code);
                try {
                    auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new OtpSignInCompleteListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ViewUtils.applyClickEffect(proceedButton);
    }

    public void onResendMobileCodeClick(View view) {
        // Clears the flag and the field first, so that a code entered for the earlier SMS cannot
        // still count as a match.
        mobileOtpMatches = false;
        mobileOtpView.setText("");
        PhoneAuthProvider.ForceResendingToken token = resendToken;
        try {
            // The saved token asks Firebase to send the SMS again; onCodeSent then replaces the
            // verification id and restarts the countdown.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(requestEmailOtp) == 0) {
                // For the email-code request, the replies "0" to "3" each show a message, and any
                // other string is taken as the code itself.
                if (response.equals("0")) {
                    AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
                } else if (response.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (response.equals("2")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
                } else if (response.equals("3")) {
                    AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    // Stored for the email OtpView completion listener to compare against, and the
                    // email resend countdown restarts.
                    emailOtp = response;
                    emailCountText.setText("60");
                    resendEmailText.setVisibility(View.GONE);
                    resendEmailLayout.setVisibility(View.VISIBLE);
                    new ResendTimerPrimary(CustomerVerifyOTP.this, timeoutMillis).start().start();
                }
            } else if (requestType.compareTo(requestRegister) == 0) {
                // Only the two registration status codes are handled; any other reply leaves the
                // screen unchanged.
                if (response.equals(StatusCodes2.CODE_36.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.registration_successful));
                    Intent intent = new Intent(this, CustomerRegistration.class);
                    // Returns RESULT_OK to the calling screen and closes; the result intent
                    // carries no extras.
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (response.equals(StatusCodes2.CODE_37.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.registration_failed));
                }
            }
        }
    }

    public void sendEmailOtp() {
        // Clears the email flag and field so that a code typed for an earlier request no longer
        // counts.
        emailOtpMatches = false;
        emailOtpView.setText("");
        HashMap<String, String> postData = new HashMap<>();
        // Only the email address is sent, encrypted with AppUtils.encryptAes.
        postData.put("email", AppUtils.encryptAes(email));
        // Set before sending so that navigateAfterLogin reads the reply as an email code.
        requestType = requestEmailOtp;
        ApiRequestTask executeRequest = new ApiRequestTask(this, this, ApiUrls.SEND_EMAIL_OTP, postData, this, true);
        executeRequest.sendRequest();
    }

    public void onResendEmailCodeClick(View view) {
        sendEmailOtp();
    }

    public void onVerifyOTPClick(View view) {
        // The mobile check comes first, so when neither code matches, only the mobile message is
        // shown.
        if (!mobileOtpMatches) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_otp));
        } else if (!emailOtpMatches) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_otp));
        }
        else if (emailOtpMatches && mobileOtpMatches) {
            HashMap<String, String> postData = new HashMap<>();
            // Every entry in the details map, including mobile and email, is encrypted and posted
            // under its original key.
            for (String key : customerDetails.keySet()) {
                String value = customerDetails.get(key);
                postData.put(key, AppUtils.encryptAes(value));
            }
            // Set before sending so that navigateAfterLogin reads the reply against the
            // registration status codes.
            requestType = requestRegister;
            ApiRequestTask executeRequest = new ApiRequestTask(this, this, ApiUrls.CUSTOMER_REGISTRATION, postData, this, true);
            executeRequest.sendRequest();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the Back button before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the values saved below; if the keys are missing, these default to false and
        // null.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("key_verify_in_progress", verifyInProgress);
        bundle.putString("key_verification_id", verificationId);
    }
}
