/*
 * Verifies a mobile number with Firebase phone authentication. onCreate sets up the verification
 * callbacks. Then, if a non-empty MobileNumber extra is present and no verification is in
 * progress, it asks Firebase to send a code. onCodeSent stores the verification id and resend
 * token and starts the countdown. The six-digit entry, from OtpView completion or the keyboard's
 * submit, is combined with that id into a credential and signed in; a credential Firebase
 * completes by itself is signed in the same way. Results go to OtpVerifyCompleteListener.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fennotro.OtpViewTouchListener;
import com.fennotro.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import otp.OtpCompletionListener;

import java.util.concurrent.TimeUnit;

public class VerifyFirebaseMobileOTP extends AppCompatActivity implements BooleanCallback {

    public static final int DEFAULT_INDEX = 0;

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public TextView countText, resendText;
    public LinearLayout resendLayout;

    private TimerStatus timerStatus = TimerStatus.STARTED;

    /**
     * verificationId stays null until onCodeSent or a restored state sets it. verifyOtp passes it
     * to getCredential, and a failure there is only logged.
     */
    public String mobileNumber = "", verificationId;
    /**
     * Set by onCodeSent and passed back to Firebase when the user asks for a resend.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;

    public final Long timeoutMillis = 60000L;

    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * Becomes true when the first send is requested and false when Firebase reports completion or
     * failure. It is saved with the instance state, so a recreated activity does not request a
     * second code.
     */
    public boolean verifyInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_firebase_mobile_o_t_p);

        // Restoring here, before the intent is checked, is what lets a saved verifyInProgress of
        // true skip sending again.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();

        // The callbacks must be assigned before sendOTP runs, because verifyPhoneNumber receives
        // this object.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                verifyInProgress = false;
                try {
                    firebaseAuth.signInWithCredential(phoneAuthCredential)
                            .addOnCompleteListener(VerifyFirebaseMobileOTP.this, new OtpVerifyCompleteListener(VerifyFirebaseMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Invalid-credential failures show the invalid-number message. Every other
                // failure, including too many requests, shows the cannot-send message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public void onCodeSent(String verificationID, PhoneAuthProvider.ForceResendingToken resendToken) {
                verificationId = verificationID;
                VerifyFirebaseMobileOTP.this.resendToken = resendToken;
                // Resets the label to 60 and shows the countdown row in place of the resend link
                // before the timer starts.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                new OtpCountDownTimer(VerifyFirebaseMobileOTP.this, timeoutMillis).start().start();
            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            // sendVerificationCode only checks that the number is non-empty, and shows a toast
            // when it is empty.
            if (sendVerificationCode(mobileNumber) && !verifyInProgress) {
                sendOTP(mobileNumber, false, resendToken);
            }
        }

        com.fennotro.data.ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new OtpViewTouchListener());

        InputConnection connection = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(connection);

        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });
    }

    /**
     * Prepends "+91" to the number and asks for a 60-second timeout. Only the first send sets
     * verifyInProgress; a resend passes the stored token and leaves the flag unchanged. Exceptions
     * are logged and swallowed.
     */
    private void sendOTP(String mobileNumber, boolean isResend, PhoneAuthProvider.ForceResendingToken resendToken) {
        try {
            if (!isResend) {
                PhoneAuthProvider.getInstance().verifyPhoneNumber(("+91" + mobileNumber), 60, TimeUnit.SECONDS,
                        VerifyFirebaseMobileOTP.this, callbacks);

                verifyInProgress = true;
            } else {
                PhoneAuthProvider.getInstance().verifyPhoneNumber(("+91" + mobileNumber), 60, TimeUnit.SECONDS,
                        VerifyFirebaseMobileOTP.this, callbacks, resendToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void verifyOtp() {
        Boolean  allOk = true;

        // Input that is empty or not six characters is rejected with a toast, and nothing is sent
        // to Firebase.
        if ((ViewUtils.isOtpEqualTo(otpView, "")) || ViewUtils.getOtpLength(otpView) != 6) {
            allOk = false;
            AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (allOk) {
            String Otpnumber = otpView.getText().toString().trim();

            PhoneAuthCredential phoneAuthCredential = null;
            try {
                // Pairs the typed code with the id from onCodeSent. The code is not compared
                // locally; Firebase accepts or rejects it during sign-in.
                phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, Otpnumber);
                try {
                    firebaseAuth.signInWithCredential(phoneAuthCredential)
                            .addOnCompleteListener(this, new OtpVerifyCompleteListener(VerifyFirebaseMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBooleanResult(Boolean from_input_type) {
        if (from_input_type) {
            verifyOtp();
        }
    }

    public void onResendCodeClick(View view) {
        // resendToken is null until the first onCodeSent arrives.
        sendOTP(mobileNumber, true, resendToken);
    }

    private boolean sendVerificationCode(String mobileNumber) {
        try {
            if (!TextUtils.isEmpty(mobileNumber)) {
                return true;
            } else {
                AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
        outState.putString("key_verification_id", verificationId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }
}
