/*
 * Verifies a login with an OTP sent by email, where the send request's response body is itself the
 * expected code. On a match it saves the credentials and continues login through LoginRouter.
 * onCreate reads the mobile number, password and email from the intent and requests an OTP at
 * once. navigateAfterLogin then either shows a toast for one of four error codes, or stores the
 * body as expectedOtp and starts the resend countdown. Verification runs when the OtpView reports
 * completion or when the in-app keyboard's submit reaches onBooleanResult with true.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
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
import com.fennotro.data.LoginRouter;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import otp.OtpCompletionListener;

import java.util.HashMap;

public class VerifyLoginEmailOTP extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    /**
     * expectedOtp stays empty until a send succeeds. mobileNumber and password are used only after
     * the OTP matches.
     */
    public String mobileNumber = "", password = "", expectedOtp = "", email;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    public InAppKeyboard keyboard;
    /**
     * 60000 ms, shown as 60 in the countdown label and also passed to the timer.
     */
    public final Long resendTimeoutMillis = 60000l;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public static final int placeholderValue = 0;

    public VerifyLoginEmailOTP() {
        TimerStatus timerStatus = TimerStatus.STARTED;
    }

    /**
     * Two checks in order. First the OTP must be present and exactly 6 characters long, or a toast
     * is shown. Then it must equal expectedOtp, or an inline error is shown. Only when both pass
     * are the credentials saved and the token registered.
     */
    public void verifyOtp() {
        Boolean isValid = true;

        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // Compared after trimming, case-sensitively, against the stored response body.
            if (!otpView.getText().toString().trim().equals(expectedOtp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                AppUtils.saveLoginCredentials(this, mobileNumber, password);
                new LoginRouter(true, false).registerFirebaseToken(this, this);
            }
        }
    }

    /**
     * Sends again to the same email. The new response replaces expectedOtp, so an older code stops
     * matching.
     */
    public void onResendCodeClick(View view) {
        sendOtpRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_email_otp);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // All three extras are required. If any is missing, no OTP is requested and email stays
        // null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Password") && intent.hasExtra("Email")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");
            email = intent.getStringExtra("Email");
            countText.setText(String.valueOf(resendTimeoutMillis / 1000));
            sendOtpRequest();
        }

        com.fennotro.data.ViewUtils.applyClickEffect(resendText);

        // The OtpView receives input from the in-app keyboard through this input connection, and
        // the keyboard's submit reports back to onBooleanResult.
        otpView.setOnTouchListener(new OtpViewTouchListener());
        InputConnection inputConnection = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });
    }

    public void sendOtpRequest() {
        HashMap<String, String> params = new HashMap<>();
        // Only the email is sent, after it passes through AppUtils.encryptAes.
        params.put("email", AppUtils.encryptAes(email));
        new ApiRequestTask(this, this, ApiUrls.SEND_LOGIN_EMAIL_OTP_URL, params, this, true).sendRequest();
    }

    @Override
    public void onBooleanResult(Boolean isConfirmed) {
        if (isConfirmed) {
            verifyOtp();
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // The bodies "0" to "3" are error replies: each shows a toast and leaves expectedOtp
        // unchanged. Any other non-error body is taken as the OTP itself. For example, "482913"
        // becomes expectedOtp, while "2" asks the user for an email id.
        if (!isError) {
            if (response.equals("0")) {
                AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else if (response.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (response.equals("2")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
            } else if (response.equals("3")) {
                AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                expectedOtp = response;

                // The resend link is hidden and the countdown layout is shown while the timer
                // runs.
                resendText.setVisibility(View.GONE);
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                new EmailOtpTimer(this, resendTimeoutMillis).start().start();
            }
        }
    }
}
