/*
 * Checks a six-digit OTP typed on an in-app keyboard against the OTP passed in the launching
 * intent, then moves on to Registration. onCreate reads the mobile number, expected OTP, email and
 * refer code, starts a 60-second countdown and wires the keyboard to the OtpView. Completing the
 * OTP and pressing the keyboard's submit both call submitOtp, which compares the strings on the
 * device. A resend request sends the encrypted email. A reply other than the four known codes
 * becomes the new expected OTP and restarts the countdown.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import otp.OtpCompletionListener;

import java.util.HashMap;

public class CustomerVerifyEmailOTP extends AppCompatActivity implements BooleanCallback, LoginResultCallback {
    public OtpView otpView;
    /**
     * All four stay empty unless the intent carries every one of the four extras, and with an
     * empty expectedOtp no six-digit entry can match.
     */
    public String mobileNumber = "", expectedOtp = "", emailId = "", referCode = "";
    public TextView countdownText, resendOtpText;
    public LinearLayout resendLayout;
    public static final int defaultValue = 0;
    public enum TimerStatus {STARTED, STOPPED}
    /**
     * 60 seconds, the same value as the hard-coded "60" in the countdown text.
     */
    public final Long timeoutMillis = 60000L;
    public InAppKeyboard inAppKeyboard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_email_o_t_p);

        inAppKeyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendOtpText = findViewById(R.id.tvResendOTP);
        countdownText = findViewById(R.id.count);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            expectedOtp = intent.getStringExtra("OTP");
            emailId = intent.getStringExtra("EmailID");
            referCode = intent.getStringExtra("ReferCode");
        }

        countdownText.setText("60");
        startResendTimer();
        com.fennotro.data.ViewUtils.applyClickEffect(resendOtpText);

        otpView.setOnTouchListener(new OtpTouchListener());

        InputConnection inputConnection = ViewUtils.createOtpInputConnection(otpView);
        inAppKeyboard.setInputConnection(inputConnection);
        inAppKeyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                submitOtp();
            }
        });
    }

    /**
     * Hides the resend link and shows the countdown while a new timer runs. When the timer
     * finishes, the layouts swap back so the link can be tapped.
     */
    public final void startResendTimer() {
        resendOtpText.setVisibility(View.GONE);
        TimerStatus timerStatus;
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        final CountDownTimer mCountDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 59400 ms shows 59.
                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countdownText.setText(String.valueOf(timeoutMillis / 1000));
                countdownText.setText("60");
                TimerStatus timerStatus1 = TimerStatus.STARTED;
                resendLayout.setVisibility(View.GONE);
                resendOtpText.setVisibility(View.VISIBLE);
            }
        }.start();
        mCountDownTimer.start();
    }

    /**
     * Requires exactly 6 characters before comparing. A match passes the mobile number, email and
     * refer code to Registration and finishes this screen; a mismatch marks the OtpView.
     */
    public final void submitOtp() {
        Boolean cancel = true;
        if (ViewUtils.isOtpEqualTo(otpView, "")) {
            cancel = false;
            AppUtils.showToast(CustomerVerifyEmailOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (ViewUtils.getOtpLength(otpView) != 6) {
            cancel = false;
            AppUtils.showToast(CustomerVerifyEmailOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (cancel) {
            String enteredOtp = otpView.getText().toString().trim();
            // Compared with the OTP from the intent or from the last resend reply.
            if (enteredOtp.equals(expectedOtp)) {
                Intent intent = new Intent(CustomerVerifyEmailOTP.this, Registration.class);
                intent.putExtra("MobileNumber", mobileNumber);
                intent.putExtra("EmailID", emailId);
                intent.putExtra("ReferCode", referCode);
                startActivity(intent);

                finish();
            } else {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
        }
    }

    @Override
    public final void onBooleanResult(Boolean isSwipe) {
        if (isSwipe)
            submitOtp();
    }

    /**
     * Shows the in-app keyboard on any touch and returns true, which consumes the event so the
     * OtpView's own touch handling does not run.
     */
    private class OtpTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            CustomerVerifyEmailOTP.this.inAppKeyboard.setVisibility(View.VISIBLE);
            return true;
        }
    }

    public void onResendCodeClick(View view) {
        HashMap<String, String> otpDetails = new HashMap<>();
        // The email is encrypted with AppUtils.encryptAes before sending, and the reply comes back
        // to navigateAfterLogin.
        otpDetails.put("email", AppUtils.encryptAes(emailId));
        new ApiRequestTask(CustomerVerifyEmailOTP.this, CustomerVerifyEmailOTP.this, ApiUrls.RESEND_EMAIL_OTP, otpDetails, CustomerVerifyEmailOTP.this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // Replies "0" to "3" each show a toast and keep the current expected OTP.
            if (response.equals("0"))
                AppUtils.showToast(CustomerVerifyEmailOTP.this, getResources().getString(R.string.regenerate_otp));
            else if (response.equals("1"))
                AppUtils.showToast(CustomerVerifyEmailOTP.this, getResources().getString(R.string.please_enter_valid_email_id));
            else if (response.equals("2"))
                AppUtils.showToast(CustomerVerifyEmailOTP.this, getResources().getString(R.string.please_enter_email_id));
            else if (response.equals("3"))
                AppUtils.showToast(CustomerVerifyEmailOTP.this, getResources().getString(R.string.company_email_id_not_found));
            else {
                // Any other response is the newly sent OTP
                expectedOtp = response;
                startResendTimer();
            }
        }
    }
}
