/*
 * Checks a remitter's mobile number and routes to the next money transfer screen. The in-app
 * keyboard types into the mobile field through an input connection and calls onBooleanResult on
 * submit. That method validates the number and the terms box, then verifyMobile posts the
 * encrypted number to the remitter check endpoint. onApiResponse opens the beneficiary list for a
 * known remitter and finishes, or opens registration or code verification; an OK result from
 * either of those runs the check again. The bank or UPI mode flag from the launching intent is
 * passed on to the beneficiary list.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConfig;
import com.fennotro.ViewUtils;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import apicallbacks.ApiResultListener;
import app.response.ResponseHandler;

public class INSTPayMobileVerification extends AppCompatActivity implements BooleanCallback, ApiResultListener {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;
    public CheckBox termsCheckBox;
    /**
     * Only one of these is ever read from the intent, and bank_mt takes priority when both are
     * present.
     */
    public Boolean bankMoneyTransfer = false, upiMoneyTransfer = false;

    @Override
    public void onBooleanResult(Boolean result) {
        // A false submit result does nothing.
        if (result) {
            Boolean isValid = false;

            if (ViewUtils.isTextInputEqualTo(mobileInput, "")) {
                AppUtils.showToast(INSTPayMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
            } else if (ViewUtils.getTextInputLength(mobileInput) == 10 && ViewUtils.isTextInputFilled(mobileInput)) {
                if (!termsCheckBox.isChecked())
                    AppUtils.showToast(INSTPayMobileVerification.this, getResources().getString(R.string.please_check_terms_and_conditions));
                else
                    isValid = true;
            } else {
                AppUtils.showToast(INSTPayMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
            }

            if (isValid) {
                verifyMobile();
            }
        }
    }

    public void verifyMobile() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(mobileInput.getText().toString().trim()));
        // The reply reaches onApiResponse, since this activity is the listener passed in.
        new ResponseHandler(INSTPayMobileVerification.this, INSTPayMobileVerification.this, ApiUrls.REMITTER_CHECK, data, INSTPayMobileVerification.this, Boolean.TRUE, 23).execute();
    }

    @Override
    public void onApiResponse(String response_code, String remitter_id, String status, String name, String mobile, String total_limit, String used_limit, String remaining_limit, ArrayList<INSTPayBeneficiary> beneficiaryArrayList, String imps, String neft) {
        // Code 86 with any status other than "1" does nothing.
        if (response_code.equals(StatusCodes2.CODE_86.toString())) {
            if (status.equals("1")) {
                Intent intent = new Intent(INSTPayMobileVerification.this, INSTPayBeneficiaries.class);
                intent.putExtra("name", name);
                intent.putExtra("mobile", mobile);
                intent.putExtra("total", total_limit);
                intent.putExtra("consumed", used_limit);
                intent.putExtra("remaining", remaining_limit);
                intent.putExtra("beneficiaryList", beneficiaryArrayList);
                intent.putExtra("imps", imps);
                intent.putExtra("neft", neft);
                intent.putExtra("remitter_id", remitter_id);
                intent.putExtra("bank_mt", bankMoneyTransfer);
                intent.putExtra("upi_mt", upiMoneyTransfer);
                startActivity(intent);
                // finish removes this screen, so going back from the beneficiary list does not
                // return here.
                finish();
            }
        } else if (!response_code.equals(StatusCodes2.CODE_87.toString())) {
            Intent intent;

            if (response_code.equals(StatusCodes2.CODE_88.toString())) {
                intent = new Intent(INSTPayMobileVerification.this, INSTPayRemitterRegistration.class);
            } else if (response_code.equals(StatusCodes2.CODE_89.toString())) {
                intent = new Intent(INSTPayMobileVerification.this, INSTPayRemitterVerificationCode.class);
                intent.putExtra("RemitterID", remitter_id);
            } else {
                return;
            }
            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
            // Both screens return under 1234, and RESULT_OK makes onActivityResult repeat the
            // check.
            startActivityForResult(intent, 1234);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            verifyMobile();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_mobile_verification);

        mobileInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);
        termsCheckBox = (CheckBox) findViewById(R.id.cbTerms);

        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new MobileInputTouchListener());

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit that leaves the field not filled, an error is shown and focus
                // is pulled back to the field.
                if (!ViewUtils.isTextInputFilled(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The keyboard writes into the field through this connection, and its submit calls
        // onBooleanResult.
        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(INSTPayMobileVerification.this);

        Intent intent = getIntent();

        // Because of the else-if, upi_mt is ignored whenever bank_mt is present.
        if (intent.hasExtra("bank_mt")) {
            bankMoneyTransfer = intent.getBooleanExtra("bank_mt", false);
        } else if (intent.hasExtra("upi_mt")) {
            upiMoneyTransfer = intent.getBooleanExtra("upi_mt", false);
        }

        // The phrase is chosen by app language code so it can match the link text in the localized
        // checkbox label; any language other than "hi" or "mr" uses the English phrase.
        String label = "Terms and Conditions";
        if (AppUtils.getLanguageCode(INSTPayMobileVerification.this).equals("hi")) {
            label = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(INSTPayMobileVerification.this).equals("mr")) {
            label = "अटी व शर्तींशी";
        }

        // Tapping the phrase opens the terms page in WebViewActivity without changing the checkbox
        // state.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{Pair.create(label, (View.OnClickListener) view -> {
            Intent termsIntent = new Intent(INSTPayMobileVerification.this, WebViewActivity.class);
            termsIntent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
            termsIntent.putExtra("Url", AppConfig.TERMS_URL);
            startActivity(termsIntent);
        })});
    }
}
