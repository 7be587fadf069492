/*
 * Checks a six-digit email code, typed on an in-app keyboard, against the OTP passed in by the
 * previous screen. On a match it opens MemberRegistration with the mobile number and email. A
 * 60-second countdown hides the resend link until it ends. Resend asks the server for a new code;
 * any reply that is not a status code from "0" to "3" becomes the new expected OTP and restarts
 * the countdown. Checking starts when the OtpView reports completion or when the keyboard's submit
 * calls onBooleanResult with true.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.OtpViewTouchListener;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import otp.OtpCompletionListener;

import java.util.HashMap;

public class VerifyEmailOTP extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public static final int DEFAULT_INDEX = 0;

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public TextView countText, resendText;
    public LinearLayout resendLayout;

    private TimerStatus timerStatus = TimerStatus.STARTED;

    /**
     * Countdown length in milliseconds. onTick shows whole seconds by integer division, so 59,400
     * ms left displays as 59.
     */
    public final Long timeoutMillis = 60000L;

    /**
     * Set from the intent only when all three extras are present. Otherwise otp stays empty, and
     * an empty otp never equals a six-character entry, so verification cannot pass.
     */
    public String mobileNumber = "", otp = "", emailId = "";

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otp = intent.getStringExtra("OTP");
            emailId = intent.getStringExtra("EmailID");
        }
        countText.setText("60");
        startTimer();
        com.fennotro.data.ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new OtpViewTouchListener());

        // Keys pressed on the in-app keyboard reach the OtpView through this connection.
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
     * Shows the countdown row and hides the resend link, then ticks once a second. onFinish swaps
     * them back, so resend is offered only after the timer runs out. Called on create and after
     * each successful resend.
     */
    private void startTimer() {
        resendText.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        new CountDownTimer(timeoutMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countText.setText(String.valueOf(timeoutMillis / 1000));
                countText.setText("60");
                timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    private void verifyOtp() {
        Boolean  allOk = true;

        // Empty input, or input that is not exactly six characters, is rejected with a toast
        // before it is compared.
        if ((ViewUtils.isOtpEqualTo(otpView, "")) || ViewUtils.getOtpLength(otpView) != 6) {
            allOk = false;
            AppUtils.showToast( VerifyEmailOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (allOk) {
            String Otpnumber = otpView.getText().toString().trim();

            // This is a plain local string match against the stored otp. A mismatch marks the
            // field with an error and keeps the screen open for another try.
            if (!Otpnumber.equals(otp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                Intent intent = new Intent(VerifyEmailOTP.this,MemberRegistration.class);
                intent.putExtra("MobileNumber",mobileNumber);
                intent.putExtra("EmailID",emailId);
                startActivity(intent);
                // finish removes this screen from the back stack, so going back from
                // MemberRegistration skips code entry.
                finish();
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
        HashMap<String, String> params = new HashMap<>();
        // The email is sent encrypted under the key "email", and the server's reply arrives in
        // navigateAfterLogin.
        params.put("email", AppUtils.encryptAes(emailId));
        new ApiRequestTask( this,VerifyEmailOTP.this, ApiUrls.resendEmailOtp, params,VerifyEmailOTP.this,true).sendRequest();
    }

    @Override
    public void navigateAfterLogin(String message, boolean isError) {
        if (!isError) {

            // Replies "0" to "3" only show a toast and leave the expected code as it was. Any
            // other text is taken as the new code: a reply of "482913" becomes what verifyOtp
            // compares against, and the countdown restarts.
            if (message.equals("0")){
                AppUtils.showToast( VerifyEmailOTP.this, getResources().getString(R.string.regenerate_otp));
            } else if (message.equals("1")){
                AppUtils.showToast( VerifyEmailOTP.this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (message.equals("2")){
                AppUtils.showToast( VerifyEmailOTP.this, getResources().getString(R.string.please_enter_email_id));
            } else if (message.equals("3")){
                AppUtils.showToast( VerifyEmailOTP.this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                otp = message;
                startTimer();
            }
        }
    }
}
