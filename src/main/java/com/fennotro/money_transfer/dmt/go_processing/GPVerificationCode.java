/*
 * Shows a six-digit code entry, typed on an in-app keyboard, that checks the code against the
 * transaction id and mobile number from the launching intent, and on success opens GPBeneficiaries
 * with user_name, three limit values and a parsed beneficiary list. A completed OtpView and a true
 * keyboard submit callback both go through submitOtp's length check before the verify call is
 * sent. requestType records which call went out last, so navigateAfterLogin reads the reply as a
 * verify or a resend. A resend replaces transactionId and restarts the 60-second countdown that
 * keeps the resend link hidden.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import otp.OtpCompletionListener;

public class GPVerificationCode extends AppCompatActivity implements LoginResultCallback, BooleanCallback {

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * 60_000 ms pass before the resend link shows; the counter is reset to 60_000 / 1000 = 60 when
     * the countdown ends.
     */
    public final Long resendTimeoutMillis = 60_000L;
    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    public String mobileNumber, transactionId;
    /**
     * Set to 1 by submitOtp and 2 by onResendCodeClick right before each request; while it is
     * still 0 a reply falls through both branches of navigateAfterLogin unread.
     */
    public Integer requestType = 0;
    public final Integer verifyRequestType = 1, resendRequestType = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // the in-app keyboard handles input, so keep the system keyboard hidden
        otpView.setOnTouchListener((v, event) -> {
            // Passing the touch to the view first keeps its own handling; returning true means the
            // dispatcher does not call onTouchEvent again.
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
        // Both extras are needed; with either missing, mobileNumber and transactionId stay null
        // and the message keeps its layout text.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg)  + " " + mobileNumber);
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public final void onOtpCompleted() {
                submitOtp();
            }
        });

        // The resend link is hidden for the first 60 seconds the screen is open.
        startResendTimer();
    }

    public final void submitOtp() {
        Boolean isValid = true;

        // An empty entry or one not exactly 6 long shows a toast and refocuses otpView instead of
        // sending.
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            requestType = verifyRequestType;
            HashMap<String, String> data = new HashMap<>();
            // Three values are sent, each through AppUtils.encryptAes, with the OTP trimmed first.
            data.put("trans_id", AppUtils.encryptAes(transactionId));
            data.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GP_VERIFY_OTP, data, this, true);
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
                // Integer division shows whole seconds, e.g. 30_900 ms as 30.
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
        // Only a true result submits; it takes the same path as a completed entry.
        if (result) {
            submitOtp();
        }
    }

    /**
     * The View parameter suits a click handler and is not read. requestType becomes 2 before the
     * call so the reply is read by the resend branch.
     */
    public void onResendCodeClick(View view) {
        requestType = resendRequestType;
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        data.put("trans_id", AppUtils.encryptAes(transactionId));

        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GP_RESEND_OTP, data, this, true);
        task.sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String output, boolean isError) {
        // Replies are handled only when isError is false. Any missing key, in the reply or in a
        // single beneficiary, throws and is only printed, so nothing is opened. Codes not listed
        // here do nothing.
        if (!isError) {
            try {

                if (requestType.compareTo(verifyRequestType) == 0) {
                    JSONObject main = new JSONObject(output);

                    String status_code = main.getString("status");
                    String messege = main.getString("message");

                    // Every verify reply's message is shown before the status is checked, both on
                    // success and on a rejected code.
                    AppUtils.showToast(this, messege);

                    if (status_code.equals(StatusCodes2.CODE_60.toString())) {
                        // These four top-level keys are only read on success; any one missing
                        // throws before the list is built.
                        String user_name = main.getString("user_name");
                        String remaining_limit = main.getString("remaining_limit");
                        String total_limit = main.getString("total_limit");
                        String consume_limit = main.getString("consume_limit");

                        ArrayList<GPBeneficiary> list = new ArrayList<>();
                        JSONArray array = main.getJSONArray("beneficiary");

                        // An empty beneficiary array yields an empty list, and GPBeneficiaries
                        // still opens.
                        for (int i=0;i<array.length();i++) {
                            JSONObject beneficiary = array.getJSONObject(i);

                            String beneficiary_id = beneficiary.getString("beneficiary_id");
                            String beneficiary_name = beneficiary.getString("beneficiary_name");
                            String beneficiary_account_no = beneficiary.getString("beneficiary_account_no");
                            String beneficiary_type = beneficiary.getString("beneficiary_type");
                            String beneficiary_ifsc_code = beneficiary.getString("beneficiary_ifsc_code");
                            String beneficiary_bank_name = beneficiary.getString("beneficiary_bank_name");
                            String beneficiary_bank_code = beneficiary.getString("beneficiary_bank_code");
                            String is_active = beneficiary.getString("is_active");
                            String is_verified = beneficiary.getString("is_verified");
                            String verified_on = beneficiary.getString("verified_on");
                            String verificationAvailable = beneficiary.getString("verification_available");
                            String deleteAvailable = beneficiary.getString("delete_available");
                            String disabledAvailable = beneficiary.getString("disabled_available");
                            String enableAvailable = beneficiary.getString("enable_available");

                            // The constructor takes beneficiary_type before the account number,
                            // unlike the order the keys are read in; keep this argument order when
                            // editing.
                            list.add(new GPBeneficiary(beneficiary_id, beneficiary_name, beneficiary_type, beneficiary_account_no, beneficiary_bank_name, beneficiary_bank_code, beneficiary_ifsc_code, is_active, is_verified, verified_on, verificationAvailable, deleteAvailable, disabledAvailable, enableAvailable));
                        }

                        // The mobile number passed on is the one from the launching intent, not
                        // from the reply; finish removes this screen so back does not return to
                        // the code entry.
                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("user_name", user_name);
                        intent.putExtra("remaining_limit", remaining_limit);
                        intent.putExtra("total_limit", total_limit);
                        intent.putExtra("consume_limit", consume_limit);
                        intent.putExtra("BeneficiaryList", list);
                        startActivity(intent);
                        finish();

                    } else if (status_code.equals(StatusCodes2.CODE_61.toString())) {
                        // A rejected code only clears the entry; its message was already shown
                        // above.
                        otpView.setText("");
                    }
                } else if (requestType.compareTo(resendRequestType) == 0) {
                    JSONObject main = new JSONObject(output);

                    String statusCode = main.getString("status");
                    String message = main.getString("message");

                    if (statusCode.equals(StatusCodes2.CODE_73.toString())) {
                        // Later verify and resend calls use this new id in place of the old one.
                        transactionId = main.getString("trans_id");
                        String remarks = main.getString("remarks");

                        AppUtils.showToast(this, remarks);

                        startResendTimer();
                    } else if (statusCode.equals(StatusCodes2.CODE_74.toString())) {
                        // No countdown restart here, so the resend controls stay as they were.
                        AppUtils.showToast(this, message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
