/*
 * Screen where a remitter enters a 10-digit mobile number on an in-app keyboard and ticks the
 * terms box before the number is checked with the server. On submit, onBooleanResult validates the
 * field and checkbox, and sendOtp posts the number to the remitter-check endpoint, with the reply
 * handled in navigateAfterLogin. Status "1" opens the beneficiaries screen with the remitter's
 * details and closes this one. Status "3" opens remitter registration for a result, and a
 * RESULT_OK from it makes onActivityResult send the same check again; other statuses only show the
 * server message.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConfig;
import com.fennotro.ViewUtils;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class TeldevikMobileVerification extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    /**
     * Its trimmed text is read both by sendOtp and by the status "3" branch, so it must still hold
     * the checked number when the reply arrives.
     */
    public TextInputEditText mobileNumberInput;
    /**
     * Wired in onCreate to write into mobileNumberInput and to report submits back to this
     * activity.
     */
    public InAppKeyboard keyboard;
    /**
     * Must be ticked before onBooleanResult lets a request go out; onCreate also turns part of its
     * label into a terms link.
     */
    public CheckBox termsCheckBox;

    // Keeps the system keyboard hidden; input comes from the in-app keyboard.
    class MobileNumberTouchListener implements View.OnTouchListener {
        /**
         * Hiding the soft input on each touch keeps the system keyboard from covering the in-app
         * one. Returning false leaves the event unconsumed, so the field still handles the touch
         * itself.
         */
        @Override
        public boolean onTouch(View view,  MotionEvent motionEvent) {
            TeldevikMobileVerification.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            return false;
        }
    }

    /**
     * Only a true result is acted on. Checks run in order and only the first failure shows a
     * toast: empty field, then a length other than 10 or a field ViewUtils.isTextInputFilled
     * rejects, then an unticked terms box. A 9-digit number, for example, gets the valid-number
     * toast and no request.
     */
    @Override
    public void onBooleanResult(Boolean result) {
        if (result) {
            Boolean isReadyToProceed = false;

            if (ViewUtils.isTextInputEqualTo(mobileNumberInput, "")) {
                AppUtils.showToast(TeldevikMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
            } else if (ViewUtils.getTextInputLength(mobileNumberInput) != 10 || !ViewUtils.isTextInputFilled(mobileNumberInput)) {
                AppUtils.showToast(TeldevikMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else {
                if (!termsCheckBox.isChecked()) {
                    AppUtils.showToast(TeldevikMobileVerification.this, getResources().getString(R.string.please_check_terms_and_conditions));
                } else {
                    isReadyToProceed = true;
                }
            }

            if (isReadyToProceed) {
                sendOtp();
            }
        }
    }

    /**
     * Sends the trimmed number, passed through AppUtils.encryptAes, under mobile_number. This
     * activity is both context and callback for ApiRequestTask, and the reply is handled in
     * navigateAfterLogin.
     */
    public void sendOtp() {
        HashMap<String, String> details = new HashMap<>();
        details.put("mobile_number", AppUtils.encryptAes(mobileNumberInput.getText().toString().trim()));
        new ApiRequestTask(TeldevikMobileVerification.this, this, ApiUrls.TELDEVIK_CHECK_REMITTER, details,
                this, true).sendRequest();
    }

    /**
     * Code 1234 matches the registration screen started from navigateAfterLogin; only RESULT_OK
     * re-runs the check, so a cancelled registration leaves the user here with no request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Remitter registration finished
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                sendOtp();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);

        termsCheckBox = findViewById(R.id.cbTerms);

        mobileNumberInput.setOnTouchListener(new TeldevikMobileVerification.MobileNumberTouchListener());

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ViewUtils.isTextInputFilled(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // The connection comes from the field itself, so keys pressed on the in-app keyboard edit
        // this field; registering this activity as submit listener routes the keyboard's submit
        // back here.
        InputConnection ic = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // English link text is the default; language codes hi and mr swap in localized text, and
        // any other code keeps the English.
        String linkTitle = "Terms and Conditions";

        if (AppUtils.getLanguageCode(this).equals("hi")) {
            linkTitle = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(this).equals("mr")) {
            linkTitle = "अटी व शर्तींशी";
        }

        // The link opens WebViewActivity, passing the terms title and
        // AppConfig.TERMS_AND_CONDITIONS_URL as the Title and Url extras.
        Pair<String, View.OnClickListener> termsAndConditionsLink = new Pair<>(linkTitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webViewIntent = new Intent(TeldevikMobileVerification.this, WebViewActivity.class);
                webViewIntent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                webViewIntent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                startActivity(webViewIntent);
            }
        });

        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{termsAndConditionsLink});
    }

    /**
     * Parse errors and missing keys land in the catch, which only prints the stack trace. With
     * status "1" the toast comes first, so a reply lacking data.data shows the message and stays
     * on this screen.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // When isError is true, nothing is done here.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals("1")) {
                    AppUtils.showToast(TeldevikMobileVerification.this, message);

                    // Remitter details sit two levels down, in data.data; bank1_limit is forwarded
                    // under the extra name limit.
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    JSONObject remitterJsonObject = dataJsonObject.getJSONObject("data");

                    String firstName = remitterJsonObject.getString("fname");
                    String lastName = remitterJsonObject.getString("lname");
                    String mobile = remitterJsonObject.getString("mobile");
                    String limit = remitterJsonObject.getString("bank1_limit");

                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikBeneficiaries.class);
                    intent.putExtra("fname", firstName);
                    intent.putExtra("lname", lastName);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("limit", limit);
                    startActivity(intent);
                    // Closing this screen means going back from the beneficiaries list does not
                    // return here.
                    finish();
                } else if (status.equals("3")) {
                    // Remitter not registered yet
                    AppUtils.showToast(TeldevikMobileVerification.this, message);

                    // stateresp is read from the top-level data object and passed on unchanged,
                    // along with the number typed here.
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    String stateResponse = dataJsonObject.getString("stateresp");

                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikRemitterRegistration.class);
                    intent.putExtra("stateresp", stateResponse);
                    intent.putExtra("mobile", mobileNumberInput.getText().toString().trim());
                    // Started for result 1234 without finishing, so this screen stays underneath
                    // and onActivityResult can re-run the check.
                    startActivityForResult(intent, 1234);
                } else {
                    AppUtils.showToast(TeldevikMobileVerification.this, message);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

}
