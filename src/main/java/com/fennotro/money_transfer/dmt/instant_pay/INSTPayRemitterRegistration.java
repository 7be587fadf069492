/*
 * Registers a remitter: it collects a mobile number, a first and last name and a PIN code, checks
 * them locally, and posts them to the remitter registration endpoint. The activity is passed as
 * the result callback, and navigateAfterLogin handles the reply. If the remitter is unverified,
 * the verification code screen is opened for a result. If the remitter is already verified, this
 * screen ends with RESULT_OK. When the verification screen later returns RESULT_OK,
 * onActivityResult also finishes with RESULT_OK, so the caller gets the same outcome on both
 * paths.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class INSTPayRemitterRegistration extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText mobileNumber, firstName, lastName, pINCode;
    public Button btnRegister;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumber = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        firstName = (TextInputEditText) findViewById(R.id.txtFirstName);
        lastName = (TextInputEditText) findViewById(R.id.txtLastName);
        pINCode = (TextInputEditText) findViewById(R.id.txtPincode);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        // A caller that already knows the number can pass it under MobileNumber to prefill the
        // field. Without that extra the field starts empty.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
        }

        com.fennotro.data.ViewUtils.applyClickEffect(btnRegister);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button. No result is set before it, so the caller sees
        // this screen close without a success result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @SuppressWarnings("unchecked")
    public void onRegisterClick(View view) {
        Boolean cancel = false;
        View focusView = null;
        if (ViewUtils.isTextInputEqualTo(mobileNumber, "")) {
            cancel = true;
            AppUtils.showToast(INSTPayRemitterRegistration.this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (ViewUtils.getTextInputLength(mobileNumber) != 10) {
            cancel = true;
            AppUtils.showToast(INSTPayRemitterRegistration.this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (ViewUtils.isTextInputEqualTo(firstName, "")) {
            cancel = true;
            focusView = firstName;
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
        } else if (ViewUtils.isTextInputEqualTo(lastName, "")) {
            cancel = true;
            focusView = lastName;
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
        } else if (ViewUtils.isTextInputEqualTo(pINCode, "")) {
            cancel = true;
            focusView = pINCode;
            pINCode.setError(getResources().getString(R.string.please_enter_pincode));
        } else if (ViewUtils.getTextInputLength(pINCode) != 6) {
            cancel = true;
            focusView = pINCode;
            pINCode.setError(getResources().getString(R.string.please_enter_valid_pincode));
        }

        if(cancel){
            // Mobile number errors are shown as a toast and move no focus
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {

            // Only the PIN code is encrypted here with AppUtils.encryptAes. The other three fields
            // go through putTrimmedTextEntry under the keys mobile_number, name and surname.
            HashMap<String, String> data = new HashMap();
            ViewUtils.putTrimmedTextEntry(mobileNumber, data, "mobile_number");
            ViewUtils.putTrimmedTextEntry(firstName, data, "name");
            ViewUtils.putTrimmedTextEntry(lastName, data, "surname");
            data.put("pincode", AppUtils.encryptAes(pINCode.getText().toString().trim()));

            ApiRequestTask task = new ApiRequestTask(this, INSTPayRemitterRegistration.this, ApiUrls.REMITTER_REGISTER_URL, data, INSTPayRemitterRegistration.this, true);
            task.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if(!isError){
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AppUtils.showToast(INSTPayRemitterRegistration.this, message);

                if (status.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject remitterData = data.getJSONObject("remitter");

                    String remitterID = remitterData.getString("id");
                    String isVerified = remitterData.getString("is_verified");

                    // is_verified "0" means an OTP step is still needed. The remitter id and the
                    // trimmed mobile number are forwarded, and isRegistration tells the next
                    // screen which class its result names. A value other than "0" or "1" leads to
                    // no further action.
                    if(isVerified.equals("0")){
                        Intent intent = new Intent(INSTPayRemitterRegistration.this, INSTPayRemitterVerificationCode.class);
                        intent.putExtra("RemitterID", remitterID);
                        intent.putExtra("MobileNumber", this.mobileNumber.getText().toString().trim());
                        intent.putExtra("isRegistration", true);
                        startActivityForResult(intent, 1234);
                    } else if(isVerified.equals("1")){
                        setResult(RESULT_OK, new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class));
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 is the request code used for the verification code screen
        if (requestCode == 1234) {
            // If the verification screen closes without RESULT_OK, this screen stays open so the
            // user can register or verify again.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class));
                finish();
            }
        }
    }
}
