/*
 * Runs a Firebase phone-number sign-in for the mobile number and password passed in the launching
 * intent. onCreate builds the verification callbacks and then requests an SMS code for the number
 * with +91 in front. onCodeSent stores the verification id and resend token, which verifyOtp and
 * onResendCodeClick later depend on. A six-digit code, entered through the in-app keyboard or by
 * filling the OTP view, becomes a credential for Firebase sign-in, and LoginOtpVerifyListener
 * handles the result. The in-progress flag and the verification id are kept across recreation
 * through the saved instance state.
 */
package com.fennotro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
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
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class VerifyLoginOTP extends AppCompatActivity implements BooleanCallback {

    public OtpView otpView;
    /**
     * Both default to empty so they are never null; they are filled only when the intent carries
     * both the MobileNumber and Password extras.
     */
    public String mobileNumber = "", password = "";

    public FirebaseAuth auth;
    /**
     * Set by onCodeSent or restored from saved state; verifyOtp pairs the typed code with it, so a
     * code is only usable after a send has reported back.
     */
    public String verificationId;
    /**
     * Comes from onCodeSent and is passed to the resend request so Firebase treats it as a resend
     * to the same number.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * 60000 ms matches the 60-second timeout given to verifyPhoneNumber and the "60" first shown
     * in countText.
     */
    public final Long timeoutMillis = 60000L;
    public enum TimerStatus { STARTED, STOPPED }
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    /**
     * Stops a second verification from starting for the same number; set after the request is
     * issued, cleared by the completion and failure callbacks, and kept in saved state.
     */
    public boolean verifyInProgress = false;

    public InAppKeyboard keyboard;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_o_t_p);

        // Restoring before the intent is read lets a recreated activity see verifyInProgress as
        // true and skip sending another code.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        // The callbacks must exist before verifyPhoneNumber below, which is given them.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                // Runs when Firebase confirms the number without the user typing the code, so
                // sign-in goes ahead directly with the supplied credential.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(credential)
                            .addOnCompleteListener(VerifyLoginOTP.this, new LoginOtpVerifyListener(VerifyLoginOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                verifyInProgress = false;
                String message = "";
                // Only an invalid-credentials failure gets the invalid-number message; every other
                // failure, including too many requests, shows the cannot-send message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    message = getResources().getString(R.string.invalid_mobile_number);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    message = getResources().getString(R.string.cannot_send_otp);
                } else {
                    message = getResources().getString(R.string.cannot_send_otp);
                }
                AppUtils.showToast(VerifyLoginOTP.this, message);
            }

            @Override
            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                VerifyLoginOTP.this.verificationId = verificationId;
                resendToken = token;

                // Resets the shown countdown and swaps the resend link for the countdown layout
                // before the timer starts.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                new LoginOtpTimer(VerifyLoginOTP.this, timeoutMillis).start().start();
            }
        };

        Intent i = getIntent();
        // Verification only begins when both extras are present; otherwise the screen opens
        // without requesting a code.
        if (i.hasExtra("MobileNumber") && i.hasExtra("Password")) {
            mobileNumber = i.getStringExtra("MobileNumber");
            password = i.getStringExtra("Password");

            boolean isValid = true;
            try {
                if (TextUtils.isEmpty(mobileNumber)) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                isValid = false;
                e.printStackTrace();
            }
            if (isValid && !verifyInProgress) {
                try {
                    // The number always gets a fixed +91 prefix, so a ten-digit entry becomes a
                    // thirteen-character string.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks);
                    // Set only if the request call returns without throwing.
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        com.fennotro.data.ViewUtils.applyClickEffect(resendText);

        // Typing goes through the in-app keyboard; this activity is its submit listener, so
        // onBooleanResult decides whether to verify.
        otpView.setOnTouchListener(new OtpViewTouchListener());
        InputConnection ic = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Filling every digit starts verification at once, just like submitting from the keyboard.
        otpView.setOtpCompletionListener(() -> verifyOtp());
    }

    // Function To Verify OTP
    public void verifyOtp() {
        // Empty input, or any length other than six, gets a toast and focus back, and no request
        // is made.
        boolean isValid = false;
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else
            isValid = true;

        if (isValid) {
            // The trimmed code is paired with the verificationId from the latest onCodeSent.
            String code = otpView.getText().toString().trim();
            try {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                try {
                    auth.signInWithCredential(credential)
                            .addOnCompleteListener(this, new LoginOtpVerifyListener(VerifyLoginOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBooleanResult(Boolean result) {
        // Only a true submit result from the keyboard starts verification; false is ignored.
        if (result) verifyOtp();
    }

    // Function To Handle On Resend OTP Button Click
    @SuppressLint("SetTextI18n")
    public void onResendCodeClick(View view) {
        try {
            // Resends with the same number, timeout and callbacks plus resendToken; a successful
            // resend arrives in onCodeSent again, which replaces verificationId and restarts the
            // countdown.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
        outState.putString("key_verification_id", verificationId);
    }
}
