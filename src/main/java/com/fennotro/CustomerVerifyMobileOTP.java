/*
 * Verifies a mobile number by one-time code through Firebase phone authentication. onCreate reads
 * the number and referral code from the launching Intent and requests a code. The shared
 * verificationCallbacks then store the returned verification id and resend token and start the
 * resend countdown. The code is typed through the in-app keyboard wired to the OtpView, and
 * filling the field or submitting from the keyboard runs verifyEnteredOtp, which signs in with the
 * stored verification id. verifyInProgress and verificationId survive recreation so that a
 * restored screen does not request a second code.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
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

public class CustomerVerifyMobileOTP extends AppCompatActivity implements BooleanCallback {

    public InAppKeyboard keyboard;
    public String mobileNumber = "";
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    public FirebaseAuth auth;
    /**
     * Set by onCodeSent or restored from saved state; verifyEnteredOtp needs it to turn a typed
     * code into a credential.
     */
    public String verificationId;
    /**
     * Stays null until the first onCodeSent, and is passed back to verifyPhoneNumber on resend.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public static final int defaultIndex = 0;
    public enum TimerStatus { STARTED, STOPPED }
    /**
     * Countdown length given to ResendCountdownTimer, matching the 60-second verifyPhoneNumber
     * timeout and the "60" shown when a code is sent.
     */
    public final Long timeoutMillis = 60000L;
    /**
     * True from a successful verifyPhoneNumber call until a verification callback completes or
     * fails; onCreate checks it before requesting a code.
     */
    public boolean verifyInProgress = false;
    public String referCode = "";

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys give false and null, so a bundle without them leaves no request marked as
        // running.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("key_verify_in_progress", verifyInProgress);
        bundle.putString("key_verification_id", verificationId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_mobile_o_t_p);
        // Restored here, before the code request below, so that the verifyInProgress check sees
        // the saved value after a configuration change.
        if (savedInstanceState != null) onRestoreInstanceState(savedInstanceState);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                // With automatic verification the credential arrives without manual entry and goes
                // straight to sign-in, where MobileVerifyCompleteListener handles the result.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(CustomerVerifyMobileOTP.this, new MobileVerifyCompleteListener(CustomerVerifyMobileOTP.this));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                verifyInProgress = false;
                // Only an invalid number gets its own message; too many requests and every other
                // failure share the cannot-send text.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Each sent code, including a resend, replaces the verification id, so only the
                // latest code can be checked.
                verificationId = s;
                resendToken = forceResendingToken;
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                new ResendCountdownTimer(CustomerVerifyMobileOTP.this, timeoutMillis).start().start();
            }
        };

        Intent intent = getIntent();

        // Both extras must be present; if either is missing, no code is requested and the screen
        // only waits for input.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
            Boolean validated = true;

            try {
                if (TextUtils.isEmpty(mobileNumber)) {
                    validated = false;
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
                validated = false;
            }

            // Skipped when restored state marks a request as running, so recreating the activity
            // does not send a second SMS.
            if (validated && !verifyInProgress) {
                try {
                    // The number is prefixed with +91, so the extra is expected without a country
                    // code; the 60-second timeout matches timeoutMillis.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks);
                    // Set only after the request call returns without throwing.
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        com.fennotro.data.ViewUtils.applyClickEffect(resendText);
        // Touching the OTP field shows the in-app keyboard and consumes the event, so the touch
        // itself does nothing else to the field.
        otpView.setOnTouchListener(new OtpTouchListener());
        InputConnection ic = ViewUtils.createOtpInputConnection(otpView);
        // Keys pressed on the in-app keyboard are written into the OtpView through this
        // connection, and submit reaches onBooleanResult.
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(() -> verifyEnteredOtp());
    }

    private class OtpTouchListener implements View.OnTouchListener {
        public OtpTouchListener() {}
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            CustomerVerifyMobileOTP.this.keyboard.setVisibility(View.VISIBLE);
            return true;
        }
    }

    public void verifyEnteredOtp() {
        Boolean otpValid = true;

        // Rejects empty input and any length other than six; for example, a five-digit entry shows
        // the toast and refocuses the field.
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            otpValid = false;
            AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (otpValid) {
            String code = otpView.getText().toString().trim();
            try {
                // If no code has been sent yet, verificationId is null and creating the credential
                // can throw; the outer catch only logs it.
                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, code);
                try {
                    auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new MobileVerifyCompleteListener(this));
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
        // A keyboard submit of true runs the same check as completing the OTP field, and false is
        // ignored.
        if (result) verifyEnteredOtp();
    }

    public void onResendCodeClick(View view) {
        // Passing the token asks Firebase to resend the SMS; onCodeSent then replaces the
        // verification id and restarts the countdown.
        PhoneAuthProvider.ForceResendingToken token = resendToken;
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
