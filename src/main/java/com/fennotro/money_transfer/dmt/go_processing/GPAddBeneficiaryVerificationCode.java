/*
 * Confirms a new payee with a six-digit OTP typed on an in-app keyboard, and lets the user request
 * a fresh code after a 60-second countdown. Filling all digits or pressing the keyboard's submit
 * calls submitOtp, which posts the transaction id, the OTP and the mobile number. requestState
 * records which request was sent last, and navigateAfterLogin uses it to read the shared callback
 * reply as either a verify result or a resend result. On success the screen finishes with
 * RESULT_OK, which the launching screen reads.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.MotionEvent;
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

import otp.OtpCompletionListener;

public class GPAddBeneficiaryVerificationCode extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    public String mobileNumber, transactionId;
    /**
     * 60 * 1000 ms, which is both the countdown length and the value the counter resets to.
     */
    public final Long otpTimeout = (long) (60 * 1000);
    public static final int ZERO = 0;
    public enum TimerStatus { STARTED, STOPPED }
    /**
     * Starts at 0, which matches neither verifyState (1) nor resendState (2), so a reply that
     * arrives before either request is sent is ignored.
     */
    public Integer requestState = ZERO;
    public final Integer verifyState = ZERO + 1;
    public final Integer resendState = ZERO + 2;
    /**
     * Chooses the class named in the result intent on success; the "isDeleteView" extra sets it.
     */
    public Boolean isDeleteView = false;

    // Keeps the system keyboard hidden so only the in-app keyboard is used.
    static class OtpTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Setting TYPE_NULL during the touch and then restoring the old type lets the view
            // take focus without the system keyboard. The cursor is then moved to the end so keys
            // from the in-app keyboard add to the code, and returning true consumes the event.
            OtpView otpView = (OtpView) view;
            int inType = otpView.getInputType();
            otpView.setInputType(InputType.TYPE_NULL);
            otpView.onTouchEvent(motionEvent);
            otpView.setInputType(inType);
            otpView.setSelection(otpView.getText().length());
            return true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        otpView.setOnTouchListener(new GPAddBeneficiaryVerificationCode.OtpTouchListener());
        // The in-app keyboard writes into otpView through this connection, and its submit key
        // calls onBooleanResult on this activity.
        InputConnection ic = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras are needed; if either is missing, mobileNumber and transactionId stay null
        // and the message text is not set.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            if (intent.hasExtra("isDeleteView")) {
                isDeleteView = intent.getBooleanExtra("isDeleteView", false);
            }
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                submitOtp();
            }
        });

        startResendTimer();
    }

    public final void submitOtp() {
        Boolean isValid = true;
        // Exactly six characters are needed; a shorter code shows a toast and sends nothing.
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // Set before sending, so navigateAfterLogin reads the reply as a verify result.
            requestState = verifyState;
            HashMap<String, String> map = new HashMap<>();
            map.put("trans_id", AppUtils.encryptAes(transactionId));
            map.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            new ApiRequestTask(GPAddBeneficiaryVerificationCode.this, this, ApiUrls.GP_VERIFY_BENEFICIARY, map, this, true).sendRequest();
        }
    }

    /**
     * Hides the resend link and shows the countdown; onFinish swaps them back so a resend is only
     * possible once the 60 seconds are up.
     */
    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        TimerStatus otpTimerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        new CountDownTimer(otpTimeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 59,400 ms left shows "59".
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(otpTimeout / 1000));
                TimerStatus otpTimerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    @Override
    public final void onBooleanResult(Boolean result) {
        // Only a true result from the keyboard submits, using the same path as OTP completion.
        if (result) {
            submitOtp();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                if (requestState.compareTo(verifyState) == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status 60 means the OTP was accepted. GPAddBeneficiary checks only the
                    // result code, so both target classes lead to RESULT_OK for the caller.
                    if (status.equals(StatusCodes2.CODE_60.toString())) {
                        String remarks = jsonObject.getString("remarks");

                        AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, remarks);
                        Intent intent;
                        if(isDeleteView) {
                            intent = new Intent(GPAddBeneficiaryVerificationCode.this, GPBeneficiaries.class);
                        } else {
                            intent = new Intent(GPAddBeneficiaryVerificationCode.this, GPAddBeneficiary.class);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals(StatusCodes2.CODE_61.toString())) {
                        otpView.setText("");

                        AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, message);
                    }
                } else if (requestState.compareTo(resendState) == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status 73 returns a new trans_id, which replaces the old one so the next
                    // verify or resend uses it; the countdown then restarts.
                    if (status.equals(StatusCodes2.CODE_73.toString())) {
                        transactionId = jsonObject.getString("trans_id");
                        String remarks = jsonObject.getString("remarks");
                        AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, remarks);
                        startResendTimer();
                    } else if (status.equals(StatusCodes2.CODE_74.toString())) {
                        AppUtils.showToast(GPAddBeneficiaryVerificationCode.this, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current transaction id; the reply is read as a resend result because requestState
     * is set first.
     */
    public void onResendCodeClick(View view) {
        requestState = resendState;
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        map.put("trans_id", AppUtils.encryptAes(transactionId));
        new ApiRequestTask(GPAddBeneficiaryVerificationCode.this, this, ApiUrls.GP_RESEND_BENEFICIARY_OTP, map, this, true).sendRequest();
    }
}
