/*
 * Lets the user change the security PIN. The form requires both fields, requires the new PIN to
 * differ from the existing one, and posts them to the change PIN endpoint. The server replies with
 * a status code, which navigateAfterLogin turns into a toast, and on success the screen closes.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;

import forms.FormUtils;

public class ChangePIN extends AppCompatActivity implements LoginResultCallback {
    public EditText existingPinField, newPinField;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_p_i_n);

        existingPinField = (EditText)findViewById(R.id.txtExistingPIN);
        newPinField = (EditText)findViewById(R.id.txtNewPIN);
        Button changePINButton = (Button)findViewById(R.id.btnChangePIN);

        ViewUtils.applyClickEffect(changePINButton);
    }

    /**
     * Checks run in order and stop at the first failure, which marks that field with an error and
     * focuses it. The request is sent only when all checks pass.
     */
    public void onChangePINClick(View view){
        Boolean changePIN;
        if(FormUtils.textEquals(existingPinField, "")) {
            changePIN = false;
            existingPinField.setError(getResources().getString(R.string.please_enter_existing_PIN));
            existingPinField.requestFocus();
        }else if(FormUtils.textEquals(newPinField, "")) {
            changePIN = false;
            newPinField.setError(getResources().getString(R.string.please_enter_new_PIN));
            newPinField.requestFocus();
        }else if(com.fennotro.ViewUtils.getEditTextValue(existingPinField).equals(newPinField.getText().toString().trim())) {
            changePIN = false;
            newPinField.setError(getResources().getString(R.string.old_and_new_security_access_pin_cannot_be_same));
            newPinField.requestFocus();
        }else{
            changePIN = true;
        }

        if(changePIN) {
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putText(existingPinField, postData, "old_pin");
            // The new PIN is encrypted with AppUtils.encryptAes before sending. The old PIN goes
            // through FormUtils.putText without that call.
            postData.put("new_pin", AppUtils.encryptAes(newPinField.getText().toString().trim()));

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.CHANGE_PIN_URL, postData, this, true);
            task.sendRequest();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Only codes 32 (success), 33 (failure) and 50 (wrong old PIN) produce feedback. An error flag
     * or any other reply is ignored silently. The screen closes only on success.
     */
    @Override
    public final void navigateAfterLogin(String json, boolean isError) {
        if(!isError){
            if(json.equals(StatusCodes2.CODE_32.toString())){
                AppUtils.showToast(this, getResources().getString(R.string.PIN_changed_successfully));
                finish();
            }else if(json.equals(StatusCodes2.CODE_33.toString())){
                AppUtils.showToast(this, getResources().getString(R.string.failed_to_change_security_access_pin));
            }else if(json.equals(StatusCodes2.CODE_50.toString())){
                AppUtils.showToast(this, getResources().getString(R.string.invalid_old_PIN));
            }
        }
    }
}
