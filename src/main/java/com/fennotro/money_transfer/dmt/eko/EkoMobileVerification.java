/*
 * Takes the remitter's mobile number through an in-app keyboard and checks it with the server to
 * decide where the transfer flow goes next. The keyboard types into the field through its
 * InputConnection, and on submit it calls onBooleanResult, which validates the number and calls
 * checkMobileNumber. navigateAfterLogin then opens the recipients screen for a known number, or
 * opens registration or OTP verification. When either of those returns RESULT_OK, the number is
 * checked again, so the server's answer picks the next step.
 */
package com.fennotro.money_transfer.dmt.eko;

import static com.fennotro.ViewUtils.getTextInputLength;
import static com.fennotro.ViewUtils.isTextInputEqualTo;
import static com.fennotro.ViewUtils.isTextInputFilled;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class EkoMobileVerification extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    @Override
    public final void onBooleanResult(Boolean result) {
        Boolean isValid = true;

        if (isTextInputEqualTo(mobileInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else {
            if (getTextInputLength(mobileInput) != 10 || !isTextInputFilled(mobileInput)) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
            }
        }

        if (isValid) {
            checkMobileNumber();
        }
    }

    public final void checkMobileNumber() {
        HashMap<String, String> params = new HashMap<>();
        // The number is trimmed and AES-encrypted before it is sent.
        params.put("mobile_number", AppUtils.encryptAes(mobileInput.getText().toString().trim()));
        new ApiRequestTask(EkoMobileVerification.this, EkoMobileVerification.this, ApiUrls.CHECK_MOBILE, params, EkoMobileVerification.this, true).sendRequest();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration and OTP screens are both started with 1234, so an OK from either one
        // repeats the check.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            checkMobileNumber();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Input comes from the in-app keyboard instead of the system one
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new KeyboardSuppressTouchListener());

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable text) {
                // Runs after every change, so an invalid value shows its error while it is being
                // typed.
                if (!isTextInputFilled(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The field's own InputConnection is handed to the keyboard, so the keyboard's keys edit
        // mobileInput directly.
        InputConnection inputConnection = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "2" means the number is registered: its limits and name are passed to
                // EkoRecipients, and this screen finishes instead of staying in the back stack.
                if (status.equals("2")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String mobile = data.getString("mobile");
                    String used_limit = data.getString("used_limit");
                    String total_limit = data.getString("total_limit");
                    String available_limit = data.getString("available_limit");
                    String name = data.getString("name");

                    Intent intent = new Intent(this, EkoRecipients.class);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("used_limit", used_limit);
                    intent.putExtra("total_limit", total_limit);
                    intent.putExtra("available_limit", available_limit);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    finish();
                } else if (status.equals("1")) {
                    AppUtils.showToast(this, message);
                    Intent intent = new Intent(this, EkoCustomerRegistration.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else if (status.equals("3")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String otp_ref_id = data.getString("otp_ref_id");
                    AppUtils.showToast(this, message);

                    Intent intent = new Intent(this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    intent.putExtra("isMobileVerification", true);
                    intent.putExtra("otp_ref_id", otp_ref_id);
                    startActivityForResult(intent, 1234);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
