/*
 * Lets the user change the account password. The form checks that all three fields are filled,
 * that the new and confirmation entries match, that the new password differs from the old one and
 * that it has at least 8 characters. It then posts the old and the encrypted new password. On a
 * successful reply the screen closes and the user is logged out, so the next session starts with
 * the new password.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;

public class ChangePassword extends AppCompatActivity implements LoginResultCallback {
    public TextInputEditText existingPasswordField, newPasswordField, confirmPasswordField;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        existingPasswordField = (TextInputEditText)findViewById(R.id.txtExistingPassword);
        newPasswordField = (TextInputEditText)findViewById(R.id.txtNewPassword);
        confirmPasswordField = (TextInputEditText)findViewById(R.id.txtConfirmPassword);
        Button changePasswordButton = (Button)findViewById(R.id.btnChangePassword);

        ViewUtils.applyClickEffect(changePasswordButton);
    }

    /**
     * Checks stop at the first failure. Empty fields and the length rule mark the field itself,
     * while the two comparison failures only show a toast and set no field error.
     */
    public void onChangePasswordClick(View view){
        Boolean changePassword;
        if(com.fennotro.ViewUtils.isTextInputEqualTo(existingPasswordField, "")) {
            changePassword = false;
            existingPasswordField.setError(getResources().getString(R.string.please_enter_existing_password));
            existingPasswordField.requestFocus();
        }else if(com.fennotro.ViewUtils.isTextInputEqualTo(newPasswordField, "")) {
            changePassword = false;
            newPasswordField.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordField.requestFocus();
        }else if(com.fennotro.ViewUtils.isTextInputEqualTo(confirmPasswordField, "")) {
            changePassword = false;
            confirmPasswordField.setError(getResources().getString(R.string.please_enter_confirm_password));
            confirmPasswordField.requestFocus();
        }else if(!com.fennotro.ViewUtils.getTextInputValue(newPasswordField).equals(confirmPasswordField.getText().toString().trim())) {
            changePassword = false;
            AppUtils.showToast(this, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        }else if(com.fennotro.ViewUtils.getTextInputValue(newPasswordField).equals(existingPasswordField.getText().toString().trim())) {
            changePassword = false;
            AppUtils.showToast(this, getResources().getString(R.string.same_password));
        }else if(com.fennotro.ViewUtils.getTextInputLength(newPasswordField) < 8) {
            changePassword = false;
            newPasswordField.setError(getResources().getString(R.string.new_password_validation));
            newPasswordField.requestFocus();
        }else{
            changePassword = true;
        }

        if(changePassword){
            HashMap<String, String> postData = new HashMap<>();
            com.fennotro.ViewUtils.putTrimmedTextEntry(existingPasswordField, postData, "old_password");
            // The new password is encrypted with AppUtils.encryptAes. The old password is added as
            // trimmed text by putTrimmedTextEntry.
            postData.put("new_password", AppUtils.encryptAes(newPasswordField.getText().toString().trim()));

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.CHANGE_PASSWORD_URL, postData, this, true);
            task.sendRequest();
        }
    }

    /**
     * Codes 30, 31, 28 and 29 map to success, failure, customer not found and wrong old password.
     * Any other reply, or an error flag, shows nothing.
     */
    @Override
    public final void navigateAfterLogin(String json, boolean isError) {
        if(!isError){
            if(json.equals(StatusCodes2.CODE_30.toString())){
                AppUtils.showToast(this, getResources().getString(R.string.password_changed_successfully));
                // On success the screen is finished and then logout runs, so the user must sign in
                // again with the new password.
                finish();
                AppUtils.logout(this);
            }else if(json.equals(StatusCodes2.CODE_31.toString())){
                AppUtils.showToast(this, getResources().getString(R.string.unable_to_change_password));
            }else if(json.equals(StatusCodes2.CODE_28.toString())){
                AppUtils.showToast(this, getResources().getString(R.string.customer_not_found));
            }else if(json.equals(StatusCodes2.CODE_29.toString())){
                AppUtils.showToast(this, getResources().getString(R.string.invalid_old_password));
            }
        }
    }
}
