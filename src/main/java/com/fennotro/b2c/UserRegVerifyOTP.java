/*
 * Verifies a mobile number by Firebase phone authentication. onCreate reads Name, Email and Mobile
 * from the intent and asks Firebase to send a code to the number with a +91 prefix. The callbacks
 * store the verification id and resend token, start the 60-second resend countdown, or sign in
 * straight away when Firebase verifies the number itself. The user types six digits on the in-app
 * keyboard. Completing the code or pressing submit calls verifyOtp, which signs in with the stored
 * id. OtpVerifyCallback then closes the screen. verifyInProgress and verificationId are saved
 * across recreation.
 */
package com.fennotro.b2c;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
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
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.concurrent.TimeUnit;

import otp.OtpCompletionListener;

public class UserRegVerifyOTP extends AppCompatActivity implements BooleanCallback {

    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    public InAppKeyboard keyboard;
    /**
     * Sets the countdown length for OtpResendTimer, which shows it as seconds; 60000 ms is 60 s.
     */
    public final Long timeoutMillis = 60000L ; // 1-minute
    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    public String mobileNumber;

    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    public String verificationId;
    public FirebaseAuth auth;
    public PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * Keeps onCreate from starting a second verification. It is set once verifyPhoneNumber
     * returns, cleared when Firebase completes or fails, and kept in the saved state.
     */
    public boolean verifyInProgress = false;

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
        outState.putString("key_verification_id", verificationId);
    }

    @Override
    public final void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reg_verify_otp);

        if (savedInstanceState != null) {
            // The state is restored here, before the verification check further down. The system's
            // own call to onRestoreInstanceState comes after onCreate, which would be too late to
            // stop a second code from being sent after recreation.
            onRestoreInstanceState(savedInstanceState);
        }


        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // verifyOtp needs the id to build the credential, and onResendCodeClick needs the
                // token to resend.
                verificationId = s;
                resendToken = forceResendingToken;

                countText.setText(String.valueOf("60"));
                resendText.setVisibility(View.GONE);
                TimerStatus timerStatus = TimerStatus.STARTED;

                resendLayout.setVisibility(View.VISIBLE);
                // Every code sent, including a resend, starts a fresh countdown. When it ends, the
                // resend link appears.
                new OtpResendTimer(UserRegVerifyOTP.this, timeoutMillis).start().start();
            }

            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                // Firebase verified the number without the user typing the code, so sign-in runs
                // at once through the same OtpVerifyCallback.
                verifyInProgress = false;

                try {
                    auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(UserRegVerifyOTP.this, new OtpVerifyCallback(UserRegVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                verifyInProgress = false;
                // A rejected number gets its own message. Too many requests and every other
                // failure show the same cannot-send text.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        // Get Data
        Intent intent = getIntent();
        // If any of the three extras is missing, no code is requested. Only the keyboard and view
        // wiring below runs.
        if (intent.hasExtra("Name") && intent.hasExtra("Email") && intent.hasExtra("Mobile")) {
            String name = intent.getStringExtra("Name");
            String email = intent.getStringExtra("Email");
            mobileNumber = intent.getStringExtra("Mobile");

            boolean mobileValid = false;

            try {
                String mobile = mobileNumber;
                // TextUtils.isEmpty treats null and "" alike, so both show the invalid-number
                // toast and send nothing.
                if (!TextUtils.isEmpty(mobile)) {
                    mobileValid = true;
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mobileValid && !verifyInProgress) {
                try {
                    // The country code is prefixed here, so Mobile must hold the bare number.
                    // Firebase times out after 60 seconds.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, this, callbacks);
                    // This is set only after the call returns without throwing, so a failed
                    // request leaves a later attempt allowed.
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.applyClickEffect(resendText);

        // Keep the system keyboard hidden; input comes from the in-app keyboard
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event still reaches the OtpView, so it keeps focus and cursor handling. The
                // system keyboard is then hidden, and returning true consumes the event.
                v.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        });

        // Digits typed on the in-app keyboard reach the OtpView through this connection.
        InputConnection inputConnection = com.fennotro.ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(inputConnection);

        // The keyboard's submit reports through onBooleanResult.
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                // Filling the last box verifies at once, without a submit press.
                verifyOtp();
            }
        });

    }

    public final void verifyOtp(){

        Boolean cancel = false;
        View focusView = null;

        // Codes that are empty or not six characters are refused. Five digits, for example, give a
        // toast and focus back to the OtpView.
        if (com.fennotro.ViewUtils.isOtpEqualTo(otpView, "") || com.fennotro.ViewUtils.getOtpLength(otpView) != 6){
            cancel = true;
            focusView = otpView;
            AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            String code = otpView.getText().toString().trim();

            try {
                // Uses the verificationId set by onCodeSent or restored from the saved state.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);

                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(UserRegVerifyOTP.this, new OtpVerifyCallback(UserRegVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks Firebase to resend with the stored token. A successful resend reaches onCodeSent again,
     * which stores a new id and restarts the countdown.
     */
    public void onResendCodeClick(View view){

        try {
            String mobile = mobileNumber;
            PhoneAuthProvider.ForceResendingToken token = resendToken;
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobile, 60L, TimeUnit.SECONDS, this, callbacks, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBooleanResult(Boolean checkFields) {
        // A false result does nothing, so the entered code stays as it is.
        if (checkFields) {
            verifyOtp();
        }
    }
}
