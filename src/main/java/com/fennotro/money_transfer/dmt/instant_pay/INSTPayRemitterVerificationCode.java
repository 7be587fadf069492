/*
 * Takes a six-digit OTP from an in-app keypad and posts it, either to verify a remitter or to
 * confirm deleting a beneficiary. Which one depends on the intent extras the screen was started
 * with. onCreate copies those extras into fields. submitOtp runs when the OTP view reports
 * completion and also when the keypad's submit callback answers yes. navigateAfterLogin handles
 * the reply and, on success, ends the screen with RESULT_OK so the starting activity can continue.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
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

public class INSTPayRemitterVerificationCode extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public OtpView otpView;
    public InAppKeyboard inAppKeyboard;
    public TextView tvMessage;

    /**
     * These are filled from the intent in onCreate. remitterID is sent in every request, and
     * isDeleteBeneficiary decides whether mobileNumber or beneficiaryID goes with it.
     */
    public String remitterID, mobileNumber, beneficiaryID;
    public Boolean isDeleteBeneficiary = false, isRegistration = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_verification_code);

        otpView = (OtpView) findViewById(R.id.otp_view);
        inAppKeyboard = (InAppKeyboard) findViewById(R.id.keyboard);
        tvMessage = (TextView) findViewById(R.id.tvMessage);

        otpView.setOnTouchListener(new OtpTouchListener());

        // Keys pressed on the in-app keyboard reach the OTP view through this connection. The
        // keyboard's submit answer comes back to this activity through onBooleanResult.
        InputConnection connection = ViewUtils.createOtpInputConnection(otpView);
        inAppKeyboard.setInputConnection(connection);
        inAppKeyboard.setSubmitListener(INSTPayRemitterVerificationCode.this);

        Intent intent = getIntent();
        // There are two start modes. With MobileNumber the screen verifies a remitter, optionally
        // as part of registration. With BeneficiaryID and isDeleteBeneficiary it confirms a
        // deletion. Without RemitterID none of these fields are set.
        if (intent.hasExtra("RemitterID")) {
            remitterID = intent.getStringExtra("RemitterID");

            if (intent.hasExtra("MobileNumber")) {
                mobileNumber = intent.getStringExtra("MobileNumber");
                tvMessage.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

                if (intent.hasExtra("isRegistration")) {
                    isRegistration = intent.getBooleanExtra("isRegistration", false);
                }
            } else if (intent.hasExtra("BeneficiaryID") && intent.hasExtra("isDeleteBeneficiary")) {
                beneficiaryID = intent.getStringExtra("BeneficiaryID");
                tvMessage.setText(getResources().getString(R.string.verification_code_msg) + " " + getResources().getString(R.string.mobile_number));

                isDeleteBeneficiary = intent.getBooleanExtra("isDeleteBeneficiary", false);
            }
        }

        // The OTP is submitted as soon as entry completes, so the user need not press submit.
        // submitOtp still checks the length again.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public final void onOtpCompleted() {
                submitOtp();
            }
        });
    }

    @Override
    public final void onBooleanResult(Boolean isYes) {
        if (isYes) {
            submitOtp();
        }
    }

    public final void submitOtp() {
        // An empty OTP and a wrong-length OTP show the same message. Both failing branches set
        // focusView, so the requestFocus call below always has a view to work on.
        Boolean cancel = false;
        View focusView = null;
        if (ViewUtils.isOtpEqualTo(otpView, "")) {
            cancel = true;
            focusView = otpView;
            AppUtils.showToast(INSTPayRemitterVerificationCode.this, getResources().getString(R.string.please_enter_valid_otp));
        } else if (ViewUtils.getOtpLength(otpView) != 6) {
            cancel = true;
            focusView = otpView;
            AppUtils.showToast(INSTPayRemitterVerificationCode.this, getResources().getString(R.string.please_enter_valid_otp));
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Every value is encrypted with AppUtils.encryptAes before it goes into the map. The
            // delete flow adds beneficiaryid and uses the delete URL. The verify flow adds
            // mobile_number and uses the remitter verification URL.
            HashMap<String, String> data = new HashMap<>();
            data.put("remitterid", AppUtils.encryptAes(remitterID));
            data.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));

            String url;
            if (isDeleteBeneficiary) {
                data.put("beneficiaryid", AppUtils.encryptAes(beneficiaryID));
                url = ApiUrls.BENEFICIARY_DELETE_OTP_URL;
            } else {
                data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                url = ApiUrls.REMITTER_VERIFY_OTP_URL;
            }

            ApiRequestTask task = new ApiRequestTask(this, this, url, data, INSTPayRemitterVerificationCode.this, true);
            task.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AppUtils.showToast(this, message);

                if (status.equals("1")) {
                    Intent intent = null;

                    if (isDeleteBeneficiary) {
                        intent = new Intent(this, INSTPayBeneficiaries.class);
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject beneficiaryData = data.getJSONObject("remitter");

                        String remitterID = beneficiaryData.getString("id");
                        String isVerified = beneficiaryData.getString("is_verified");

                        // When is_verified is anything but "1", the method returns early, so no
                        // result is set and the screen stays open for another attempt.
                        if (isVerified.equals("1")) {
                            if (isRegistration) {
                                intent = new Intent(this, INSTPayRemitterRegistration.class);
                            } else {
                                intent = new Intent(this, INSTPayMobileVerification.class);
                            }
                        } else {
                            return;
                        }
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
