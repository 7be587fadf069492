/*
 * Collects an email address, checks it locally, then runs a two-step server exchange before moving
 * to the OTP entry screen. onSendClick posts the email to the check-exists endpoint.
 * navigateAfterLogin reads every reply according to the requestType value set just before that
 * request. On the matching status code it calls checkEmail, which posts to the send-OTP endpoint
 * and changes requestType so the next reply is read as an OTP result. The mobile number from the
 * launching intent is passed unchanged to whichever screen comes next.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Defaults;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import forms.FormUtils;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class EmailVerification extends AppCompatActivity implements LoginResultCallback {

    public EditText emailField;
    public Button sendButton;
    public String mobileNumber = "";
    // Identifies which request the next server response belongs to
    public Integer requestType = 0;
    /**
     * These are boxed Integers, so navigateAfterLogin matches them with compareTo, which compares
     * by value rather than by reference.
     */
    public final Integer requestCheckEmail = 3;
    public final Integer requestSendOtp = 4;
    public final Integer requestVerifyEmail = 1;

    /**
     * Checks in two steps: empty text first, then the platform EMAIL_ADDRESS pattern on the
     * trimmed text. On either failure the field shows the error, takes focus, and no request is
     * sent.
     */
    public void onSendClick(View v){
        Boolean valid = true;
        if (FormUtils.textEquals(emailField, "")) {
            valid = false;
            emailField.setError(getResources().getString(R.string.please_enter_email_id));
            emailField.requestFocus();
        } else if (!FormUtils.textEquals(emailField, "")) {
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                valid = false;
                emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailField.requestFocus();
            }
        }

        if (valid) {
            HashMap<String, String> data = new HashMap<>();
            FormUtils.putText(emailField, data, "email");

            // requestType must be assigned before sendRequest, because the callback uses it to
            // decide how to read the status reply that comes back.
            requestType = requestSendOtp;
            new ApiRequestTask(this, this, ApiUrls.CHECK_EMAIL_EXISTS, data, this, true).sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if(!isError) {
            if(requestType.compareTo(requestCheckEmail) == 0) {
                int id = Defaults.NONE;
                // The replies "0" to "3" are status codes, each shown as a toast. Any other string
                // is treated as the OTP itself. It is forwarded with the mobile number and trimmed
                // email, and finish removes this screen from the back stack.
                if(response.equals("0")) {
                    AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
                } else if(response.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if(response.equals("2")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
                } else if(response.equals("3")) {
                    AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(this, VerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("EmailID", emailField.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    startActivity(intent);
                    finish();
                }
            } else if(requestType.compareTo(requestSendOtp) == 0) {
                int id;
                // Both codes are compared in their toString form. Any other reply leaves the
                // screen unchanged.
                if (response.equals(StatusCodes2.CODE_39.toString())) {
                    checkEmail();
                } else if (response.equals(StatusCodes2.CODE_40.toString())) {
                    id = Defaults.NONE;
                    AppUtils.showToast(this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if(requestType.compareTo(requestVerifyEmail) == 0) {
                // Expects a JSON object with dt_email_verification. The value "1" restarts the OTP
                // send through checkEmail, and any other value opens MemberRegistration. Malformed
                // JSON or a missing key is caught and only logged.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String dtentry_id = jsonObject.getString("dt_email_verification");
                    if(dtentry_id.equals("1")){
                        checkEmail();
                    } else {
                        Intent intent = new Intent(this, MemberRegistration.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("EmailID", emailField.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        emailField = (EditText) findViewById(R.id.txtEmailID);
        sendButton = (Button) findViewById(R.id.btnSend);

        Intent intent = getIntent();
        // Without this extra, mobileNumber stays at its initial empty value, and that is what gets
        // forwarded.
        if(intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.applyClickEffect(sendButton);
    }

    /**
     * Reads the field again instead of reusing the value from onSendClick, so the text present at
     * this moment is what gets sent.
     */
    public final void checkEmail() {
        HashMap<String, String> data = new HashMap<>();
        FormUtils.putText(emailField, data, "email");

        requestType = requestCheckEmail;
        new ApiRequestTask(this, this, ApiUrls.SEND_EMAIL_OTP, data, this, true).sendRequest();
    }

}
