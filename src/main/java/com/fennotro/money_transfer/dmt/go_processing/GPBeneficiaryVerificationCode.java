/*
 * Collects a six-digit beneficiary verification code through an in-app keyboard and submits it. It
 * also offers a resend option that appears after a 60-second countdown. The mobile number and
 * transaction id arrive as intent extras and are AES-encrypted into every request. The verify call
 * and the resend call both report back through navigateAfterLogin, so currentRequest must be set
 * before each request to tell the callback which response to parse. A successful verification
 * parses the returned limits and beneficiary list and hands them back to the calling activity as
 * its result; a successful resend swaps in the new transaction id and restarts the countdown.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.fennotro.data.StatusCodes2;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPBeneficiaryVerificationCode extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    public String mobileNumber, transactionId;
    /**
     * Countdown length in milliseconds; onFinish divides it by 1000 to reset the counter text to
     * 60.
     */
    public final Long timeoutMillis = 60000L;
    /**
     * Which request is in flight: 0 before any request, then verifyRequest or resendRequest. It is
     * set just before each request is sent and read in navigateAfterLogin.
     */
    public Integer currentRequest = 0;
    public final Integer verifyRequest = 1, resendRequest = 2;
    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * Called both when the OTP view completes and when the keyboard submits. An empty code and a
     * code whose length is not 6 get the same toast and return focus to the OTP view; only a valid
     * code produces a request.
     */
    public final void verifyOtp() {
        Boolean valid = true;
        if(com.fennotro.ViewUtils.isOtpEqualTo(otpView, "")) {
            valid = false;
            AppUtils.showToast(GPBeneficiaryVerificationCode.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        else if(com.fennotro.ViewUtils.getOtpLength(otpView) != 6){
            valid = false;
            AppUtils.showToast(GPBeneficiaryVerificationCode.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if(valid) {
            // Must be set before sending so the shared response callback parses the reply as a
            // verification response.
            currentRequest = verifyRequest;
            HashMap<String, String> data = new HashMap<>();
            data.put("trans_id", AppUtils.encryptAes(transactionId));
            // The code is trimmed before encryption, so surrounding whitespace never reaches the
            // server.
            data.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            // This activity is passed as both the context and the callback, so the response lands
            // in navigateAfterLogin.
            ApiRequestTask task = new ApiRequestTask(GPBeneficiaryVerificationCode.this, GPBeneficiaryVerificationCode.this, ApiUrls.GP_VERIFY_BENEFICIARY_OTP, data, this, true);
            task.sendRequest();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Returning true consumes every touch after performClick, so OtpView's own touch handling
        // never runs; digits are entered only through the in-app keyboard's input connection.
        otpView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View view, android.view.MotionEvent motionEvent) {
                view.performClick();
                return true;
            }
        });

        // The keyboard writes into the OTP view through this connection and reports submission to
        // onBooleanResult.
        InputConnection ic = com.fennotro.ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Extras are read only when both are present; otherwise mobileNumber and transactionId
        // stay null and the message text keeps its layout default.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Filling all digits submits automatically, without waiting for the keyboard's submit key.
        otpView.setOtpCompletionListener(new otp.OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });

        startCountdown();
    }

    /**
     * Hides the resend link and shows the counter until the timer ends, then swaps them back; it
     * runs on create and after each successful resend.
     */
    public final void startCountdown() {
        resendCodeView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");
        new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long l) {
                // Remaining milliseconds are truncated to whole seconds, e.g. 59400 ms shows as
                // 59.
                counterView.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                // Resets the text to 60 (60000 / 1000) so the counter reads correctly for the next
                // countdown.
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    @Override
    public final void onBooleanResult(Boolean result) {
        if (result) {
            verifyOtp();
        }
    }

    /**
     * Marks the pending request as a resend, then sends the current transaction id together with
     * the mobile number.
     */
    public void onResendCodeClick(View view) {
        currentRequest = resendRequest;
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        data.put("trans_id", AppUtils.encryptAes(transactionId));
        ApiRequestTask task = new ApiRequestTask(GPBeneficiaryVerificationCode.this, GPBeneficiaryVerificationCode.this, ApiUrls.GP_RESEND_BENEFICIARY_OTP, data, this, true);
        task.sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Responses with isError true are ignored.
        if (!isError) {
            try {
                // compareTo compares the boxed Integers by value rather than comparing object
                // references.
                if(currentRequest.compareTo(verifyRequest) == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("message");

                    AppUtils.showToast(GPBeneficiaryVerificationCode.this, msg);
                    // Only CODE_60 builds a result; the server message is toasted for every verify
                    // status.
                    if (status.equals(StatusCodes2.CODE_60.toString())) {
                        String userName = jsonObject.getString("user_name");
                        String remainingLimit = jsonObject.getString("remaining_limit");
                        String totalLimit = jsonObject.getString("total_limit");
                        String consumeLimit = jsonObject.getString("consume_limit");

                        ArrayList<GPBeneficiary> beneficiaries = new ArrayList<>();
                        JSONArray beneficiariesArray = jsonObject.getJSONArray("beneficiary");
                        // An empty array still produces a result, with an empty list.
                        for (int i = 0; i < beneficiariesArray.length(); i++) {
                            JSONObject beneficiaryJsonObject = beneficiariesArray.getJSONObject(i);
                            String beneficiary_id = beneficiaryJsonObject.getString("beneficiary_id");
                            String beneficiary_name = beneficiaryJsonObject.getString("beneficiary_name");
                            String beneficiary_account_no = beneficiaryJsonObject.getString("beneficiary_account_no");
                            String beneficiary_type = beneficiaryJsonObject.getString("beneficiary_type");
                            String beneficiary_ifsc_code = beneficiaryJsonObject.getString("beneficiary_ifsc_code");
                            String beneficiary_bank_name = beneficiaryJsonObject.getString("beneficiary_bank_name");
                            String beneficiary_bank_code = beneficiaryJsonObject.getString("beneficiary_bank_code");
                            String is_active = beneficiaryJsonObject.getString("is_active");
                            String is_verified = beneficiaryJsonObject.getString("is_verified");
                            String verified_on = beneficiaryJsonObject.getString("verified_on");
                            String verification_available = beneficiaryJsonObject.getString("verification_available");
                            String delete_available = beneficiaryJsonObject.getString("delete_available");
                            String disabled_available = beneficiaryJsonObject.getString("disabled_available");
                            String enable_available = beneficiaryJsonObject.getString("enable_available");
                            // The constructor arguments are not in the order the fields are parsed
                            // above: type comes before account number, and bank name and code come
                            // before IFSC. Any edit must follow GPBeneficiary's parameter order.
                            GPBeneficiary beneficiary = new GPBeneficiary(beneficiary_id, beneficiary_name, beneficiary_type, beneficiary_account_no, beneficiary_bank_name, beneficiary_bank_code, beneficiary_ifsc_code, is_active, is_verified, verified_on, verification_available, delete_available, disabled_available, enable_available);
                            beneficiaries.add(beneficiary);
                        }

                        Intent i = new Intent(GPBeneficiaryVerificationCode.this, GPBeneficiaries.class);
                        i.putExtra("user_name", userName);
                        i.putExtra("remaining_limit", remainingLimit);
                        i.putExtra("total_limit", totalLimit);
                        i.putExtra("consume_limit", consumeLimit);
                        // The ArrayList goes through the Serializable overload of putExtra.
                        i.putExtra("BeneficiaryList", beneficiaries);
                        // The data returns to the activity that started this one for a result; no
                        // new screen is opened here.
                        setResult(RESULT_OK, i);
                        finish();
                    } else if(status.equals(StatusCodes2.CODE_61.toString())) {
                        // Clears the entered code so the user can type it again; the toast above
                        // has already shown the server message.
                        otpView.setText("");
                    }
                }
                else if(currentRequest.compareTo(resendRequest) == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("message");
                    if (status.equals(StatusCodes2.CODE_73.toString())) {
                        // The resent code belongs to a new transaction id, and later verify
                        // requests send this value.
                        transactionId = jsonObject.getString("trans_id");
                        String remarks = jsonObject.getString("remarks");
                        AppUtils.showToast(GPBeneficiaryVerificationCode.this, remarks);
                        startCountdown();
                    } else if(status.equals(StatusCodes2.CODE_74.toString())) {
                        AppUtils.showToast(GPBeneficiaryVerificationCode.this, msg);
                    }
                }
            } catch (Exception e) {
                // Any parsing failure, including a missing key, is only logged; the screen stays
                // as it is and shows no message.
                e.printStackTrace();
            }
        }
    }
}
