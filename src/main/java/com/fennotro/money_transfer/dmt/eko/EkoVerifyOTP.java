/*
 * Collects a six-digit OTP through an in-app keyboard and sends it for verification, or asks the
 * server to resend a code. Verification runs through verifyOtp when the OTP view reports
 * completion or the keyboard submits with true. Both requests answer in navigateAfterLogin, so
 * requestType is set before each send and decides how the reply is read. A verify with status 2,
 * or a resend with status 1, returns RESULT_OK and closes the screen. A resend with status 2
 * stores the new reference and restarts the 60-second countdown.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import otp.OtpCompletionListener;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EkoVerifyOTP extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    /**
     * otpRefId starts empty and stays so if the opening intent lacks the extras, in which case
     * mobileNumber stays null.
     */
    public String mobileNumber, otpRefId = "";
    /**
     * 60000 ms: this is the countdown length, and divided by 1000 it gives the 60 shown when the
     * countdown ends.
     */
    public final Long timeoutMillis = DateUtils.SECOND_IN_MILLIS * 60;
    // Tells which request the next response belongs to
    public Integer requestType = 0;
    public static final int ZERO_STATE = 0;
    /**
     * These are compared with requestType through compareTo, so their values matter, not object
     * identity.
     */
    public final Integer VERIFY_REQUEST = 1, RESEND_REQUEST = 2;
    /**
     * Read only when a resend reply has status 1, to choose whether the result intent names
     * EkoMobileVerification or EkoCustomerRegistration.
     */
    public Boolean isMobileVerification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_verify_otp);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        otpView.setOnTouchListener(new EkoVerifyOTPTouchListener());
        InputConnection ic = ViewUtils.createOtpInputConnection(otpView);
        // Keys typed on the in-app keyboard reach the OTP view through this connection, and a
        // submit calls back into onBooleanResult.
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras are needed, and isMobileVerification is read only when they are present.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("otp_ref_id")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otpRefId = intent.getStringExtra("otp_ref_id");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

            if (intent.hasExtra("isMobileVerification")) {
                isMobileVerification = intent.getBooleanExtra("isMobileVerification", false);
            }
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });

        startCountdown();
    }

    /**
     * Hides the resend link, shows the counter from 60 and updates it once a second. When the
     * countdown ends, it resets the text to 60 and swaps the counter for the resend link.
     */
    public void startCountdown() {
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendCodeView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        new CountDownTimer(timeoutMillis, DateUtils.SECOND_IN_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59400 ms left shows 59.
                counterView.setText(String.valueOf(millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(timeoutMillis / DateUtils.SECOND_IN_MILLIS));
                TimerStatus timerStatus = TimerStatus.STARTED;

                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    @Override
    public void onBooleanResult(Boolean result) {
        if (result) verifyOtp();
    }

    public void onResendCodeClick(View view) {
        requestType = RESEND_REQUEST;
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        new ApiRequestTask(this, this, ApiUrls.EKO_RESEND_OTP, data, this, Boolean.TRUE).sendRequest();
    }

    /**
     * Rejects an empty OTP, or any length other than six, with a toast and refocus. Otherwise it
     * sends the mobile number, the OTP and the reference, each AES-encrypted.
     */
    public void verifyOtp() {
        boolean valid = true;

        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            AppUtils.showToast(EkoVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
            valid = false;
        }

        if (valid) {
            requestType = VERIFY_REQUEST;
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            data.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            data.put("ref_no", AppUtils.encryptAes(otpRefId));

            new ApiRequestTask(this, this, ApiUrls.EKO_VERIFY_OTP, data, this, Boolean.TRUE).sendRequest();
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // requestType is never reset, so any reply is read as belonging to whichever request
            // was sent last.
            if (requestType.compareTo(VERIFY_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status 2 on verify returns RESULT_OK to the caller; status 1 only shows the
                    // message, so the user can try again.
                    if (status.equals("2")) {
                        AppUtils.showToast(EkoVerifyOTP.this, message);

                        Intent intent = new Intent(this, EkoCustomerRegistration.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals("1")) {
                        AppUtils.showToast(EkoVerifyOTP.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(RESEND_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("2")) {
                        AppUtils.showToast(EkoVerifyOTP.this, message);
                        // The new reference replaces the old one, so the next verify is sent
                        // against the resent code.
                        otpRefId = jsonObject.getJSONObject("data").getString("otp_ref_id");
                        startCountdown();
                    } else if (status.equals("1")) {
                        AppUtils.showToast(EkoVerifyOTP.this, message);

                        Intent intent;
                        if (isMobileVerification) {
                            intent = new Intent(this, EkoMobileVerification.class);
                        } else {
                            intent = new Intent(this, EkoCustomerRegistration.class);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals("3")) {
                        AppUtils.showToast(EkoVerifyOTP.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
