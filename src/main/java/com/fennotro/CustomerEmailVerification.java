/*
 * Drives the email step of sign-up for a mobile number and refer code passed in by the previous
 * screen. onSendClick validates the address and asks the server whether it is already registered.
 * navigateAfterLogin reads each reply according to requestType, which every request sets just
 * before it is sent. An unregistered address leads to sendOtp, and any OTP reply that is not an
 * error code is forwarded as the OTP to CustomerVerifyEmailOTP. The email_verification branch goes
 * to Registration without an OTP unless the flag is "1".
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import forms.FormUtils;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ResponseStatus;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerEmailVerification extends AppCompatActivity implements LoginResultCallback {
    public Button sendButton;
    public String mobileNumber = "";
    /**
     * Selects how navigateAfterLogin reads the next reply, so it must hold one of the three
     * constants below before a request goes out. The initial 0 matches none of them, and a reply
     * read while it holds 0 is ignored.
     */
    public Integer requestType = 0;
    public final Integer otpRequest = 3;
    public final Integer registrationCheckRequest = 4;
    public final Integer emailVerificationCheckRequest = 1;
    public String referCode = "";
    public EditText emailInput = null;

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_customer_email_verification);
        this.emailInput = (EditText) findViewById(R.id.txtEmailID);
        this.sendButton = (Button) findViewById(R.id.btnSend);
        Intent intent = getIntent();
        // Both extras are needed. If either is missing, both values stay empty and are forwarded
        // as empty strings.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            this.mobileNumber = intent.getStringExtra("MobileNumber");
            this.referCode = intent.getStringExtra("ReferCode");
        }
        ViewUtils.applyClickEffect(this.sendButton);
    }

    @Override // com.fennotro.data.LoginResultCallback
    public final void navigateAfterLogin(String response, boolean isError) {
        if (isError) {
            return;
        }
        if (this.requestType.compareTo(this.otpRequest) == 0) {
            // Replies 0 to 3 are error codes mapped to toasts, and any other string is taken as
            // the OTP itself, e.g. a reply of 482913 is passed on as the OTP extra.
            if (response.equals("0")) {
                AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
                return;
            }
            if (response.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
                return;
            }
            if (response.equals("2")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
                return;
            }
            if (response.equals("3")) {
                AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
                return;
            }
            Intent intent = new Intent(this, CustomerVerifyEmailOTP.class);
            intent.putExtra("MobileNumber", this.mobileNumber);
            intent.putExtra("EmailID", this.emailInput.getText().toString().trim());
            intent.putExtra("OTP", response);
            intent.putExtra("ReferCode", this.referCode);
            startActivity(intent);
            finish();
            return;
        }
        if (this.requestType.compareTo(this.registrationCheckRequest) == 0) {
            if (response.equals(ResponseStatus.NOT_EXISTS.toString())) {
                sendOtp();
                return;
            } else if (response.equals(ResponseStatus.ALREADY_EXISTS.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.email_id_already_exists));
                return;
            } else {
                // Any other reply to the registration check is dropped without a message.
                return;
            }
        }
        if (this.requestType.compareTo(this.emailVerificationCheckRequest) == 0) {
            try {
                // The reply is a JSON object. If email_verification equals "1", an OTP is sent;
                // any other value goes to Registration without one. Malformed JSON or a missing
                // key is only printed below, and the user stays on this screen.
                if (new JSONObject(response).getString("email_verification").equals("1")) {
                    sendOtp();
                } else {
                    Intent intent2 = new Intent(this, Registration.class);
                    intent2.putExtra("MobileNumber", this.mobileNumber);
                    intent2.putExtra("EmailID", this.emailInput.getText().toString().trim());
                    intent2.putExtra("ReferCode", this.referCode);
                    startActivity(intent2);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSendClick(View view) {
        Boolean bool;
        if (FormUtils.textEquals(this.emailInput, "")) {
            bool = false;
            this.emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            this.emailInput.requestFocus();
        } else if (!FormUtils.textEquals(this.emailInput, "") && !Patterns.EMAIL_ADDRESS.matcher(this.emailInput.getText().toString().trim()).matches()) {
            bool = false;
            this.emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
            this.emailInput.requestFocus();
        } else {
            bool = true;
        }
        if (bool.booleanValue()) {
            HashMap<String, String> hashMap = new HashMap<>();
            FormUtils.putText(this.emailInput, hashMap, "email");
            // Set before sending so the reply is read as a registration check, where a NOT_EXISTS
            // reply chains into sendOtp.
            this.requestType = this.registrationCheckRequest;
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.emailCheckUrl, hashMap, this, Boolean.TRUE);
            apiRequestTask.sendRequest();
        }
    }

    public final void sendOtp() {
        HashMap<String, String> hashMap = new HashMap<>();
        FormUtils.putText(this.emailInput, hashMap, "email");
        // Overwrites requestType, so the reply to this request takes the OTP branch.
        this.requestType = this.otpRequest;
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.emailOtpUrl, hashMap, this, Boolean.TRUE);
        apiRequestTask.sendRequest();
    }
}
