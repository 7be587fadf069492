/*
 * Takes a sender's mobile number from an in-app keyboard, checks that it is 10 characters, and
 * sends it for verification. A status of "1" opens NetlinkBeneficiaries with the sender's name, id
 * and limit figures as extras and closes this screen. A status of "2" opens sender registration
 * with request code 1234. Returning from registration with RESULT_OK verifies the same number
 * again.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class NetlinkMobileVerification extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        // Returning true consumes every touch, so taps never move the cursor; on release, an
        // existing selection is widened to cover the whole text.
        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mobileInput.hasSelection()) {
                        mobileInput.setSelection(0, ViewUtils.getTextInputLength(mobileInput));
                    }
                }
                return true;
            }
        });
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit, shows the invalid-number error and keeps focus when
                // ViewUtils.isTextInputFilled reports false.
                if (!ViewUtils.isTextInputFilled(mobileInput)) {
                    mobileInput.setError(NetlinkMobileVerification.this.getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The in-app keyboard types into mobileInput through this connection, and pressing its
        // submit key calls onBooleanResult.
        InputConnection inputConnection = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
    }

    @Override
    public final void onBooleanResult(Boolean result) {
        boolean isValid;
        if (ViewUtils.isTextInputEqualTo(mobileInput, "")) {
            isValid = false;
            AppUtils.showToast(NetlinkMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (ViewUtils.getTextInputLength(mobileInput) != 10 || !ViewUtils.isTextInputFilled(mobileInput)) {
            isValid = false;
            AppUtils.showToast(NetlinkMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else {
            isValid = true;
        }

        if (isValid) verifyMobileNumber();
    }

    public final void verifyMobileNumber() {
        HashMap<String, String> mobileDetails = new HashMap<>();
        mobileDetails.put("mobile_number", AppUtils.encryptAes(mobileInput.getText().toString().trim()));
        new ApiRequestTask(NetlinkMobileVerification.this, NetlinkMobileVerification.this, ApiUrls.NETLINK_MOBILE_VERIFICATION_URL, mobileDetails, NetlinkMobileVerification.this, true).sendRequest();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After successful registration the number is still in the field, so verification is
        // simply re-run.
        if (requestCode == 1234 && resultCode == RESULT_OK) verifyMobileNumber();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject mainObject = new JSONObject(result);
                String status = mainObject.getString("status");
                // "message" is read before the status is checked, so a reply without it throws
                // even on success and is only logged.
                String message = mainObject.getString("message");
                if (status.equals("1")) {
                    String name = mainObject.getString("name");
                    String mobile = mainObject.getString("mobile");
                    String sender_id = mainObject.getString("senderID");
                    String remaining_limit = mainObject.getString("remainingLimit");
                    String consumed = mainObject.getString("consumed");
                    // The extras match the five keys that NetlinkBeneficiaries requires before it
                    // will show or load anything; finish removes this screen from the back stack.
                    Intent intent = new Intent(NetlinkMobileVerification.this, NetlinkBeneficiaries.class);
                    intent.putExtra("name", name);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("sender_id", sender_id);
                    intent.putExtra("remaining_limit", remaining_limit);
                    intent.putExtra("consumed", consumed);
                    startActivity(intent);
                    finish();
                } else if (status.equals("2")) { // Sender Not Found
                    AppUtils.showToast(NetlinkMobileVerification.this, message);
                    Intent intent = new Intent(this, NetlinkSenderRegistration.class);
                    // The trimmed number is passed under "MobileNumber", and request code 1234
                    // brings the result back to onActivityResult.
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else {
                    AppUtils.showToast(NetlinkMobileVerification.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
