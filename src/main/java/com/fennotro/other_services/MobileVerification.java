/*
 * Checks a mobile number and acceptance of the terms, then asks the server whether the number can
 * register. On the matching status code it hands the number to VerifyFirebaseMobileOTP and closes.
 * requestType records which request was sent, so navigateAfterLogin knows whether the reply is a
 * plain status code or a JSON object with status, otp and message fields. The terms label on the
 * checkbox follows the app language and opens the terms page in WebViewActivity.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConfig;
import com.fennotro.VerifyMobileOTPNormal;
import com.fennotro.ViewUtils;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MobileVerification extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText mobileNumberInput;

    public CheckBox termsCheckBox;
    public Button sendButton;
    /**
     * Holds otpRequest or firebaseRequest. It stays 0 until a request is sent, and 0 matches
     * neither reply branch.
     */
    public Integer requestType = 0;

    public final Integer otpRequest = 1;
    public final Integer firebaseRequest = 2;

    /**
     * Checks stop at the first failure: a blank number, then a length other than 10 or a number
     * that ViewUtils.isTextInputFilled rejects, then an unticked terms box. Only a number that
     * passes all three is sent to checkMobileUrl, with requestType set to firebaseRequest.
     */
    public void onSendClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if (ViewUtils.isTextInputEqualTo(mobileNumberInput, "")) {
            cancel = true;
            focusView = mobileNumberInput;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
        } else if (ViewUtils.getTextInputLength(mobileNumberInput) != 10 || !ViewUtils.isTextInputFilled(mobileNumberInput)) {
            cancel = true;
            focusView = mobileNumberInput;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (!termsCheckBox.isChecked()){
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
        }

        if (cancel) {
            // The terms check has no field to focus
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            HashMap<String, String> postData = new HashMap<String, String>();
            ViewUtils.putTrimmedTextEntry(mobileNumberInput, postData, "mobile");

            requestType = firebaseRequest;
            new ApiRequestTask(this, this, ApiUrls.checkMobileUrl, postData, this, true).sendRequest();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        termsCheckBox = findViewById(R.id.cbTerms);

        String text = "Terms and Conditions";
        // Picks the link label for the app language, falling back to English for any code other
        // than hi or mr.
        if (AppUtils.getLanguageCode(this).equals("hi")) {
            text = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(this).equals("mr")) {
            text = "अटी व शर्तींशी";
        }

        Pair<String, View.OnClickListener> terms = new Pair<>(text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MobileVerification.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConfig.termsUrl);
                startActivity(intent);
            }
        });

        // AppUtils.setClickableLinks receives the label together with the handler that opens
        // AppConfig.termsUrl in WebViewActivity under a translated title.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[] {terms});

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After any edit that ViewUtils.isTextInputFilled rejects, this shows the
                // valid-number error and pulls focus back, before send is pressed.
                if (!ViewUtils.isTextInputFilled(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(sendButton);
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Error replies are ignored. In the OTP branch, a JSON reply with status "1" passes the
        // number and the returned OTP to VerifyMobileOTPNormal with isDTRegistration set, and any
        // other status shows the server's message. Parse errors are only printed.
        if (!isError){
            if (requestType.compareTo(otpRequest) == 0){
                try {
                    //converting response to JSON object
                    JSONObject obj = new JSONObject(response);

                    if(obj.getString("status").equals("1")){
                        String OTP = obj.getString("otp");

                        Intent intent = new Intent(MobileVerification.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                        intent.putExtra("OTP", OTP);
                        intent.putExtra("isDTRegistration", true);
                        startActivity(intent);
                        finish();

                    }else{
                        String message = obj.getString("message");
                        AppUtils.showToast(this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (requestType.compareTo(firebaseRequest) == 0){
                // CODE_39 moves on to Firebase OTP verification with the trimmed number and closes
                // this screen. CODE_40 shows the already-exists toast, and any other reply leaves
                // the screen unchanged.
                if (response.equals(StatusCodes2.CODE_39.toString())) {
                    Intent intent = new Intent(MobileVerification.this, VerifyFirebaseMobileOTP.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                } else if (response.equals(StatusCodes2.CODE_40.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.mobile_number_already_exists));
                }
            }
        }
    }
}
