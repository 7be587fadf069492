/*
 * Collects a ten-digit mobile number and asks the server whether an account exists for it. The
 * send button validates the field, records the request type and posts the number to the
 * check-account endpoint. ApiRequestTask reports back through navigateAfterLogin, which reads
 * requestType to decide how to read the response. A registered number moves the user on to
 * VerifyOTP with the number attached.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import forms.FormUtils;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyMobile extends AppCompatActivity implements LoginResultCallback {

    public EditText mobileInput;
    public Button sendButton;
    /**
     * Records which request is in flight so navigateAfterLogin can read the shared callback; 0
     * means nothing has been sent.
     */
    public Integer requestType = 0;
    public final Integer TYPE_SEND_OTP = 1, TYPE_CHECK_ACCOUNT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        mobileInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (!ViewUtils.isEditTextFilled(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(sendButton);
    }

    // Function To Handle On Send Button Click
    public void onSendClick(View view) {
        boolean isValid = false;
        // Order matters: an empty field gets the enter-number message first, and only then do the
        // length and filled checks give the valid-number message, e.g. nine digits gets the
        // valid-number error.
        if (FormUtils.textEquals(mobileInput, "")) {
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (FormUtils.textLength(mobileInput) != 10 || !ViewUtils.isEditTextFilled(mobileInput)) {
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        } else
            isValid = true;

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // FormUtils.putText stores the field under the key "mobile" expected by the endpoint.
            FormUtils.putText(mobileInput, params, "mobile");

            // Must be set before the request goes out, because the response is routed on it.
            requestType = TYPE_CHECK_ACCOUNT;
            new ApiRequestTask(this, this, ApiUrls.checkAccountUrl, params, this, true).sendRequest();
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Error responses are dropped here and nothing is shown.
        if (!isError) {
            if (requestType.compareTo(TYPE_CHECK_ACCOUNT) == 0){
                // The whole response is compared to status codes: CODE_39 gives the no-account
                // toast, CODE_40 moves to VerifyOTP and finishes so Back does not return here, and
                // any other response does nothing.
                if(response.equals(StatusCodes2.CODE_39.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.no_account_registered_with_this_mobile_number));
                }  else if(response.equals(StatusCodes2.CODE_40.toString())) {
                    Intent intent = new Intent(VerifyMobile.this, VerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                }
            } else if (requestType.compareTo(TYPE_SEND_OTP) == 0){
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals("1")) {
                        String otp = json.getString("otp");

                        Intent intent = new Intent(VerifyMobile.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                        intent.putExtra("OTP", otp);
                        intent.putExtra("isForgotPassword", true);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = json.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
