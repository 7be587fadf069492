/*
 * Verifies a money-transfer sender with a six-digit code sent to their mobile number. The
 * on-screen keyboard types into the OtpView, and both a filled OTP field and the keyboard's submit
 * lead to verifyOtp, which posts the encrypted reference number and code. Every server reply
 * arrives in navigateAfterLogin, which uses requestType, set just before each request, to tell a
 * verify reply from a resend reply. A 60-second countdown hides the resend link until it runs out,
 * and a successful resend starts it again.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTVerificationCode extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;
    /**
     * These are set only when the launching intent carries all three extras; otherwise they stay
     * null.
     */
    public String mobileNumber, referenceNumber, senderName;
    public enum TimerStatus {
        STARTED,
        STOPPED,
    }
    /**
     * Countdown length in milliseconds: 60000 / 1000 gives the 60 seconds shown in the counter.
     */
    public final Long timeout = 60000L;

    /**
     * Holds the kind of request in flight; 0 means none has been sent yet and matches neither
     * branch in navigateAfterLogin.
     */
    public Integer requestType = 0;
    public final Integer requestVerify = 1, requestResend = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        otpView.setOnTouchListener(new OtpTouchListener());

        // Keys pressed on the in-app keyboard reach the OtpView through this connection, and this
        // activity is passed as the submit listener because it is the BooleanCallback that starts
        // verification.
        InputConnection ic = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferenceNumber") && intent.hasExtra("SenderName")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referenceNumber = intent.getStringExtra("ReferenceNumber");

            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

            senderName = intent.getStringExtra("SenderName");
        }

        // Filling the last digit verifies at once, without waiting for the submit key.
        otpView.setOtpCompletionListener(() -> verifyOtp());

        startCountdown();
    }

    public final void verifyOtp() {
        Boolean cancel = false;

        // An empty entry, or any length other than six, shows a toast and refocuses the field
        // without sending; five digits are rejected this way.
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            cancel = true;

            AppUtils.showToast(DMTVerificationCode.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (!cancel) {
            // This must be set before sending because the shared reply handler reads it to pick
            // the verify branch.
            requestType = requestVerify;

            HashMap<String, String> params = new HashMap<>();
            params.put("reference_number", AppUtils.encryptAes(referenceNumber));
            params.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));

            new ApiRequestTask(DMTVerificationCode.this, DMTVerificationCode.this, ApiUrls.DMT_VERIFY_SENDER_OTP, params, DMTVerificationCode.this, true).sendRequest();
        }
    }

    @Override
    public final void onBooleanResult(Boolean result) {
        // Only a true result starts verification; false is ignored.
        if (result)
            verifyOtp();
    }

    /**
     * Hides the resend link and shows the counter row starting at 60, ticking once a second. When
     * time runs out, the counter row is hidden and the resend link shown.
     */
    public final void startCountdown() {
        resendView.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        new CountDownTimer(timeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 59400 ms shows 59.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The text is reset to the full 60 so the row reads correctly when the countdown
                // is shown again.
                counterView.setText(String.valueOf(timeout / 1000));
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    /**
     * Requests a new code for the same reference number, sent under the key ref_id rather than
     * reference_number.
     */
    public void onResendCodeClick(View view) {
        requestType = requestResend;

        HashMap<String, String> params = new HashMap<>();
        params.put("ref_id", AppUtils.encryptAes(referenceNumber));

        new ApiRequestTask(DMTVerificationCode.this, DMTVerificationCode.this, ApiUrls.DMT_RESEND_SENDER_OTP, params, DMTVerificationCode.this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // Error replies fall through here with no change on screen.
        if (!isError) {
            // compareTo on the boxed values compares numbers, so 1 picks the verify branch and 2
            // the resend branch.
            if (requestType.compareTo(requestVerify) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppUtils.showToast(this, message);

                    // On this code the sender is verified: the mobile number and name go to the
                    // beneficiaries screen, and finish() removes this screen so Back does not
                    // return to it.
                    if (status.equals(StatusCodes2.CODE_60.toString())) {
                        Intent intent = new Intent(this, DMTBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("SenderName", senderName);
                        startActivity(intent);
                        finish();
                    } else if (status.equals(StatusCodes2.CODE_61.toString()) || status.equals(StatusCodes2.CODE_62.toString())) {
                        // For these two codes the entry is cleared for another attempt, after the
                        // server's message has been shown above.
                        otpView.setText("");
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks status or message is only logged; if
                    // message is missing, no toast appears.
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(requestResend) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppUtils.showToast(this, message);

                    // A successful resend restarts the countdown, which hides the resend link
                    // again.
                    if (status.equals(StatusCodes2.CODE_73.toString())) {
                        startCountdown();
                    } else if (status.equals(StatusCodes2.CODE_74.toString())) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
