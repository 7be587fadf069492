/*
 * Shows a six-digit code entry for confirming a transfer, typed on an in-app keyboard, and posts
 * the code with the transaction id, mobile number and request value from the launching intent.
 * Both a completed OtpView and a true keyboard submit callback go through submitOtp's length
 * check. requestType remembers which call was sent last, so navigateAfterLogin can tell a verify
 * reply from a resend reply. A verified code ends the screen with the reply as its result; a
 * resend swaps in the new transaction id and restarts the countdown that hides the resend link.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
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

public class GPTransferVerificationCode extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * The wait before resend is offered: 60_000 ms is 60 s, and onFinish resets the counter to
     * 60_000 / 1000 = 60.
     */
    public final Long resendTimeoutMillis = 60_000L;
    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    public String mobileNumber, transactionId;
    /**
     * Tells navigateAfterLogin which reply to expect: 0 until a request is sent, so a reply then
     * matches no branch; submitOtp sets 1 and onResendCodeClick 2 just before sending.
     */
    public Integer requestType = 0;
    public final Integer verifyRequestType = 1, resendRequestType = 2;
    /**
     * Sent with every verify call; stays empty when any of the three intent extras is missing.
     */
    public String request = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_transfer_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // the in-app keyboard handles input, so keep the system keyboard hidden
        otpView.setOnTouchListener((v, event) -> {
            // The view still gets the touch before the soft keyboard is hidden; returning true
            // keeps the dispatcher from calling onTouchEvent a second time.
            v.onTouchEvent(event);
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        });

        InputConnection connection = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(connection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // All three extras are required together; if any is missing, mobileNumber and
        // transactionId stay null and the message keeps its layout text.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID") && intent.hasExtra("Request")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg)  + " " + mobileNumber);
            request = intent.getStringExtra("Request");
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public final void onOtpCompleted() {
                submitOtp();
            }
        });

        startResendTimer();
    }

    public final void submitOtp() {
        // An empty entry or any length other than 6 only shows a toast and refocuses otpView;
        // nothing is sent.
        Boolean isValid = true;

        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            requestType = verifyRequestType;
            HashMap<String, String> data = new HashMap<>();
            // Each value passes through AppUtils.encryptAes; the OTP is trimmed first.
            data.put("trans_id", AppUtils.encryptAes(transactionId));
            data.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            data.put("request", AppUtils.encryptAes(request));

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GP_VERIFY_TRANSFER_OTP, data, this, true);
            task.sendRequest();
        }
    }

    public final void startResendTimer() {
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendCodeView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        new CountDownTimer(resendTimeoutMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left by integer division, e.g. 59_400 ms shows 59.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(resendTimeoutMillis /1000));
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    @Override
    public final void onBooleanResult(Boolean result) {
        // A true result submits exactly as a completed entry does; false does nothing.
        if (result) {
            submitOtp();
        }
    }

    @Override
    public final void navigateAfterLogin(String output, boolean isError) {
        // Replies are handled only when isError is false. A missing key or an unparsable body
        // throws and is only printed, leaving the screen as it was. Codes not listed here do
        // nothing.
        if (!isError) {
            try {

                if (requestType.compareTo(verifyRequestType) == 0) {
                    JSONObject main = new JSONObject(output);

                    String status_code = main.getString("status");
                    String messege = main.getString("message");

                    if (status_code.equals(StatusCodes2.CODE_60.toString())) {

                        // The intent is only result data; setResult does not start
                        // GPMoneyTransfer, and finish returns the full reply JSON under Response
                        // to the activity that started this one for a result.
                        Intent intent = new Intent(this, GPMoneyTransfer.class);
                        intent.putExtra("Response", main.toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else if (status_code.equals(StatusCodes2.CODE_61.toString())) {
                        // A rejected code clears the entry for a retry and shows the server's
                        // message.
                        otpView.setText("");
                        AppUtils.showToast(this, messege);
                    }
                } else if (requestType.compareTo(resendRequestType) == 0) {
                    JSONObject main = new JSONObject(output);

                    String statusCode = main.getString("status");
                    String message = main.getString("message");

                    if (statusCode.equals(StatusCodes2.CODE_73.toString())) {
                        // The new id replaces the old one, so later verify and resend calls send
                        // it.
                        transactionId = main.getString("trans_id");
                        String remarks = main.getString("remarks");

                        AppUtils.showToast(this, remarks);

                        startResendTimer();
                    } else if (statusCode.equals(StatusCodes2.CODE_74.toString())) {
                        // The countdown is not restarted, so the resend controls stay as they
                        // were.
                        AppUtils.showToast(this, message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The View parameter lets it serve as a click handler and is unused. Setting requestType to 2
     * first routes the reply to the resend branch; only mobile number and transaction id are sent.
     */
    public void onResendCodeClick(View view) {
        requestType = resendRequestType;
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        data.put("trans_id", AppUtils.encryptAes(transactionId));

        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GP_RESEND_OTP, data, this, true);
        task.sendRequest();
    }
}
