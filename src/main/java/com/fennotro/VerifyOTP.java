/*
 * Runs phone-number verification for the number passed in the intent. onCreate asks
 * PhoneAuthProvider to send a code to "+91" plus that number, and the shared callbacks object
 * stores the returned verificationId and resend token, then starts the resend countdown. The user
 * types the six-digit code into the OtpView through the in-app keyboard; filling the last box or
 * pressing the keyboard's submit both reach submitOtp, which builds a credential from
 * verificationId and the typed code and signs in through FirebaseAuth. Automatic verification
 * skips typing and signs in from onVerificationCompleted. verifyInProgress and verificationId
 * survive recreation through the saved-instance bundle.
 */
package com.fennotro;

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
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import otp.OtpCompletionListener;

import java.util.concurrent.TimeUnit;

/**
 * Implements BooleanCallback so the in-app keyboard can report its submit key through
 * onBooleanResult.
 */
public class VerifyOTP extends AppCompatActivity implements BooleanCallback {

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public TextView resendText, countText;
    public LinearLayout resendLayout;
    /**
     * Empty until onCreate copies the MobileNumber extra; both the first request and
     * onResendCodeClick prefix it with "+91".
     */
    public String mobileNumber = "";

    public FirebaseAuth auth;
    /**
     * Set by onCodeSent or restored from the bundle; submitOtp needs it to build the credential,
     * so a code typed before onCodeSent has run has no verification id to pair with.
     */
    public String verificationId;
    /**
     * Token from onCodeSent that onResendCodeClick hands back so the provider treats the request
     * as a resend.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    /**
     * Countdown length in milliseconds, 60000 ms, matching the "60" written to countText when a
     * code is sent.
     */
    public final Long countdownMillis = 60000L;
    public static final int defaultCode = 0;
    /**
     * Guards against a second code request: set after verifyPhoneNumber is called, cleared when
     * verification completes or fails, and restored from the bundle so a recreated screen does not
     * ask again.
     */
    public boolean verifyInProgress = false;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_o_t_p);

        // Restores verifyInProgress and verificationId before the views and callbacks are built.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        // One callbacks object serves the first request and every resend, so onCodeSent always
        // replaces verificationId and resendToken with the latest ones.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                verifyInProgress = false;
                try {
                    // Automatic verification delivers a ready credential, so sign-in goes straight
                    // to OtpVerifyListener without the user typing a code; any exception from
                    // starting it is printed and dropped.
                    auth.signInWithCredential(credential).addOnCompleteListener(VerifyOTP.this, new OtpVerifyListener(VerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // An invalid-credentials failure here means the number itself was rejected, hence
                // the invalid-number message; too-many-requests and every other failure share the
                // cannot-send message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(VerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(VerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(VerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public void onCodeSent(String verId, PhoneAuthProvider.ForceResendingToken token) {
                verificationId = verId;
                resendToken = token;
                // Resets the visible count and swaps the resend text for the countdown layout
                // until the timer finishes.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                VerifyOTP.TimerStatus timerStatus = VerifyOTP.TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                new OtpTimer(VerifyOTP.this, countdownMillis).start().start();
            }
        };

        Intent intent = getIntent();
        // Without the MobileNumber extra no code is requested, though the views below are still
        // wired.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");

            boolean isValidMobile = false;
            try {
                // Only emptiness is checked; a non-empty number of any length goes to the
                // provider.
                if (!TextUtils.isEmpty(mobileNumber)) {
                    isValidMobile = true;
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // verifyInProgress can be true here only when restored from a saved bundle, which
            // stops a rotation from sending a second code.
            if (isValidMobile && !verifyInProgress) {
                try {
                    // The 60-second timeout is how long the provider waits for automatic code
                    // retrieval before leaving the user to type the code.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, this, callbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        com.fennotro.data.ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new OtpViewTouchListener());

        // A fresh EditorInfo yields the OtpView's own input connection, so keys pressed on the
        // in-app keyboard edit the OtpView's text.
        InputConnection ic = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Filling the last box submits automatically, taking the same path as the keyboard's
        // submit key.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                submitOtp();
            }
        });
    }

    /**
     * Asks for a new code for the same number, passing resendToken; the shared callbacks restart
     * the countdown when onCodeSent fires, and any exception from the provider is printed and
     * dropped.
     */
    public void onResendCodeClick(View view) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, this, callbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBooleanResult(Boolean result) {
        // Only a true result submits; false does nothing.
        if (result) {
            submitOtp();
        }
    }

    public final void submitOtp() {
        Boolean valid = true;

        // Rejects an empty code or any length other than six after trimming; for example "12345"
        // fails, shows the toast and returns focus to the OtpView.
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            String verificationCode = otpView.getText().toString().trim();

            try {
                // Pairs the typed code with the verificationId from onCodeSent; any exception from
                // building the credential or starting sign-in is printed and the attempt ends
                // without a message.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);

                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(VerifyOTP.this, new OtpVerifyListener(VerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Keys match onSaveInstanceState; missing keys give false and null.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so a recreated screen neither requests a second code nor loses the id needed to
        // check the typed one.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
        outState.putString("key_verification_id", verificationId);
    }
}
