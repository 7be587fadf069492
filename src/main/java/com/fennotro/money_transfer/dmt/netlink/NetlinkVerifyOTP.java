/*
 * Screen that collects a six-digit OTP for a mobile number and submits it for verification. Digits
 * reach the OtpView only through the in-app keyboard, wired in by an InputConnection. verifyOtp
 * runs either when the OtpView reports completion or when the keyboard's submit calls
 * onBooleanResult with true. The reply arrives in navigateAfterLogin, which acts only after
 * requestMode has been set to VERIFY_MODE, and on status "1" returns RESULT_OK to the caller and
 * closes.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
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

import otp.OtpCompletionListener;

public class NetlinkVerifyOTP extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageText;
    public String mobileNumber;
    public Integer requestMode = 0;
    public final Integer VERIFY_MODE = 1;

    public void verifyOtp() {
        Boolean cancel = false;
        // Rejects an empty entry or any length other than 6, so five digits show the toast and
        // send nothing.
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            AppUtils.showToast(NetlinkVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            // Marks a verification request as sent so navigateAfterLogin will handle its reply.
            requestMode = VERIFY_MODE;
            HashMap<String, String> verificationData = new HashMap<>();
            // mobileNumber comes from the MobileNumber extra; both it and the OTP are passed
            // through AppUtils.encryptAes.
            verificationData.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            verificationData.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            new ApiRequestTask(this, this, ApiUrls.NETLINK_VERIFY_OTP, verificationData, this, true).sendRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_verify_otp);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageText = findViewById(R.id.tvMessage);

        // Returning true consumes every touch, so the OtpView's own touch handling never runs and
        // input comes only from the in-app keyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        InputConnection ic = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(ic);
        // This activity is the submit listener, so the keyboard reports back through
        // onBooleanResult.
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            // The same number is shown in the prompt and sent with the OTP in verifyOtp.
            messageText.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            // requestMode stays 0 until verifyOtp sends a request, so any earlier reply is
            // dropped.
            if (requestMode.compareTo(VERIFY_MODE) == 0) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    // Status "1" is success; any other status shows the server message and keeps
                    // the screen open for another attempt.
                    if (status.equals("1")) {
                        AppUtils.showToast(NetlinkVerifyOTP.this, message);
                        setResult(RESULT_OK, new Intent(NetlinkVerifyOTP.this, NetlinkSenderRegistration.class));
                        finish();
                    } else {
                        AppUtils.showToast(NetlinkVerifyOTP.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBooleanResult(Boolean result) {
        // A false submit result is ignored; true runs the same checks as OTP completion.
        if (result) {
            verifyOtp();
        }
    }
}
