/*
 * Lets a user set a new password for the mobile number passed in by the previous screen.
 * onSetPasswordClick checks the two fields and, if they pass, posts the encrypted number and
 * password to setPassword with this activity as the callback. navigateAfterLogin then reads the
 * plain reply code and closes the screen on success.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import forms.FormUtils;
import in.srplus.R;

import java.util.HashMap;

public class ForgotPassword extends AppCompatActivity implements LoginResultCallback {

    public EditText newPasswordInput, confirmPasswordInput;
    public Button setPasswordButton;
    /**
     * Stays empty when the MobileNumber extra is missing, and is still sent through encryptAes in
     * that case.
     */
    public String mobileNumber = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        newPasswordInput = findViewById(R.id.txtNewPassword);
        confirmPasswordInput = findViewById(R.id.txtConfirmPassword);
        setPasswordButton = findViewById(R.id.btnSetPassword);

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber"))
            mobileNumber = intent.getStringExtra("MobileNumber");

        com.fennotro.data.ViewUtils.applyClickEffect(setPasswordButton);
    }

    public void onSetPasswordClick(View view) {
        // Checks run in order and stop at the first failure, so only one problem is shown at a
        // time: empty new field, empty confirm field, mismatch, then length. For example, "abc123"
        // in both fields passes the match check and then fails because its length of 6 is under 8.
        Boolean value = true;
        if (FormUtils.textEquals(newPasswordInput, "")) {
            value = false;
            newPasswordInput.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordInput.requestFocus();
        } else if (FormUtils.textEquals(confirmPasswordInput, "")) {
            value = false;
            confirmPasswordInput.setError(getResources().getString(R.string.please_enter_confirm_password));
            confirmPasswordInput.requestFocus();
        } else if (!ViewUtils.getEditTextValue(newPasswordInput).equals(confirmPasswordInput.getText().toString().trim())) {
            value = false;
            AppUtils.showToast(ForgotPassword.this, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if (FormUtils.textLength(newPasswordInput) < 8) {
            value = false;
            newPasswordInput.setError(getResources().getString(R.string.new_password_validation));
            newPasswordInput.requestFocus();
        }

        if (value) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            // The password is trimmed before encryption, so leading or trailing spaces are never
            // sent.
            data.put("new_password", AppUtils.encryptAes(newPasswordInput.getText().toString().trim()));
            new ApiRequestTask(ForgotPassword.this, ForgotPassword.this, ApiUrls.setPassword, data, ForgotPassword.this, true).sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if(!isError) {
            // "1" means success and closes the screen; "2" shows a failure toast and keeps the
            // form. Any other reply, or an error, does nothing.
            if (result.equals("1")) {
                AppUtils.showToast(ForgotPassword.this, getResources().getString(R.string.password_set_successfully));
                finish();
            } else if (result.equals("2"))
                AppUtils.showToast(ForgotPassword.this, getResources().getString(R.string.unable_to_set_password));
        }
    }
}
