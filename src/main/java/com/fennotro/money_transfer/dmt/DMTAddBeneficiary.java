/*
 * Collects a new money-transfer beneficiary for one sender and submits it to the server. The
 * sender's mobile number arrives as the "MobileNumber" intent extra in onCreate and is
 * AES-encrypted into each request. onAddClick and onVerifyClick run the same chain of field
 * checks. Each stops at the first failing field, sets its error and moves focus there, and only a
 * fully valid form produces a request. The add reply is handled in navigateAfterLogin, which
 * toasts the server message. On the success status it returns RESULT_OK to the caller
 * (DMTBeneficiaries starts this screen with request code 1111), which then refetches its list.
 */
package com.fennotro.money_transfer.dmt;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.SettingsRequest;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.EmptyMarker;
import com.fennotro.data.LabelledOption;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Marker;
import com.fennotro.data.StatusCodes2;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiResponseHandler;

public class DMTAddBeneficiary extends AppCompatActivity implements Marker, LoginResultCallback, EmptyMarker {

    public TextInputLayout nameInputLayout;
    public TextInputEditText nameEditText, ifscEditText, accountNumberEditText, mobileEditText;
    public AutoCompleteTextView bankAutoComplete;
    public Button addButton, verifyButton;
    /**
     * bankIdView holds the chosen bank's id as text, and "0" counts the same as no bank chosen.
     * That id, together with bankAutoComplete's text, must match an entry of bankList.
     * ifscRequiredView's visibility decides whether an IFSC shorter than 11 characters is
     * rejected.
     */
    public TextView bankIdView, ifscRequiredView;
    public LinearLayout verificationLayout;
    public ArrayList<LabelledOption> bankList;
    /**
     * Set only when the intent carries "MobileNumber"; otherwise it stays null. It is sent
     * encrypted as mobile_number by both the add and verify requests.
     */
    public String senderMobile;

    /**
     * Checks run in a fixed order: name, bank chosen, bank id and label matching bankList, IFSC
     * present, IFSC length, account number, mobile present, then mobile exactly 10 characters and
     * passing isTextInputFilled. Only the first failing field gets an error.
     */
    public void onAddClick(View view) {
        // cancel is inverted from its name: true means every check passed and the request is sent,
        // false means a check failed. Every branch assigns it, so the unboxing below never meets
        // null.
        Boolean cancel = null;
        View focusView = null;
        if (ViewUtils.isTextInputEqualTo(nameEditText, "")) {
            nameEditText.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = nameEditText;
            cancel = false;
        } else if (FormUtils.textEquals(bankIdView, "0") || ViewUtils.isAutoCompleteEqualTo(bankAutoComplete, "")) {
            bankAutoComplete.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            focusView = bankAutoComplete;
            cancel = false;
        } else if (!LabelledOption.containsEntry(ViewUtils.getTextViewValue(bankIdView), ViewUtils.getAutoCompleteValue(bankAutoComplete), bankList)) {
            bankAutoComplete.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            focusView = bankAutoComplete;
            cancel = false;
        } else if (ViewUtils.isTextInputEqualTo(ifscEditText, "")) {
            ifscEditText.setError(getResources().getString(R.string.please_enter_ifsc_code));
            focusView = ifscEditText;
            cancel = false;
        } else if (!(ifscRequiredView.getVisibility() == View.VISIBLE && ViewUtils.getTextInputLength(ifscEditText) < 11)) {
            if (ViewUtils.isTextInputEqualTo(accountNumberEditText, "")) {
                accountNumberEditText.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumberEditText;
                cancel = false;
            } else if (ViewUtils.isTextInputEqualTo(mobileEditText, "")) {
                mobileEditText.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                focusView = mobileEditText;
                cancel = false;
            } else if (ViewUtils.getTextInputLength(mobileEditText) != 10 || !ViewUtils.isTextInputFilled(mobileEditText)) {
                mobileEditText.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                focusView = mobileEditText;
                cancel = false;
            } else {
                cancel = true;
            }
        } else {
            ifscEditText.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            focusView = ifscEditText;
            cancel = false;
        }
        // focusView is non-null whenever cancel is false, because each failing branch sets both.
        if (!cancel) {
            focusView.requestFocus();
        }

        if (cancel) {
            HashMap<String, String> user = new HashMap<String, String>();
            FormUtils.putText(bankIdView, user, "bank_id");
            ViewUtils.putTrimmedTextEntry(nameEditText, user, "bene_name");
            ViewUtils.putTrimmedTextEntry(accountNumberEditText, user, "account_number");
            ViewUtils.putTrimmedTextEntry(ifscEditText, user, "ifsc");
            ViewUtils.putTrimmedTextEntry(mobileEditText, user, "bene_mobile");
            user.put("mobile_number", AppUtils.encryptAes(senderMobile));
            // The activity is passed as the callback, so the server's status and message for this
            // add come back through navigateAfterLogin.
            new ApiRequestTask(this, this, ApiUrls.ADD_BENEFICIARY, user, this, true).sendRequest();
        }
    }

    /**
     * Uses the add checks minus beneficiary name and mobile, so only bank, IFSC and account number
     * are needed here. The IFSC is sent as bank_code, upper-cased by the input filter, trimmed,
     * then encrypted.
     */
    public void onVerifyClick(View view){

        Boolean cancel = null;
        View focusView = null;
        if (FormUtils.textEquals(bankIdView, "0") || ViewUtils.isAutoCompleteEqualTo(bankAutoComplete, "")) {
            bankAutoComplete.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            focusView = bankAutoComplete;
            cancel = false;
        } else if (!LabelledOption.containsEntry(ViewUtils.getTextViewValue(bankIdView), ViewUtils.getAutoCompleteValue(bankAutoComplete), bankList)) {
            bankAutoComplete.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            focusView = bankAutoComplete;
            cancel = false;
        } else if (ViewUtils.isTextInputEqualTo(ifscEditText, "")) {
            ifscEditText.setError(getResources().getString(R.string.please_enter_ifsc_code));
            focusView = ifscEditText;
            cancel = false;
        } else if (!(ifscRequiredView.getVisibility() == View.VISIBLE && ViewUtils.getTextInputLength(ifscEditText) < 11)) {
            if (ViewUtils.isTextInputEqualTo(accountNumberEditText, "")) {
                accountNumberEditText.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumberEditText;
                cancel = false;
            } else {
                cancel = true;
            }
        } else {
            ifscEditText.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            focusView = ifscEditText;
            cancel = false;
        }
        if (!cancel) {
            focusView.requestFocus();
        }
        if(cancel){
            HashMap<String, String> user = new HashMap<>();
            user.put("mobile_number",AppUtils.encryptAes(senderMobile));
            ViewUtils.putTrimmedTextEntry(accountNumberEditText, user, "account_number");
            user.put("bank_code", AppUtils.encryptAes(ifscEditText.getText().toString().trim()));

            new ApiResponseHandler(this, this, this, user, 12).
                    request();

        }
    }

    /**
     * Views must be bound here before onAddClick or onVerifyClick run, since both read the fields
     * directly.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameEditText = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        ifscEditText = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        accountNumberEditText = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        mobileEditText = (TextInputEditText) findViewById(R.id.txtBeneficiaryMobile);
        bankAutoComplete = (AutoCompleteTextView) findViewById(R.id.txtBeneficiaryBank);
        addButton = (Button) findViewById(R.id.btnAdd);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        bankIdView = (TextView) findViewById(R.id.tvBankID);
        verificationLayout = (LinearLayout) findViewById(R.id.verification_layout);
        ifscRequiredView = (TextView) findViewById(R.id.tvIFSCRequired);
        nameInputLayout = (TextInputLayout) findViewById(R.id.txtIpBeneficiaryName);

        // Re-checks the mobile field after every edit and pulls focus back to it while
        // isTextInputFilled fails. The error therefore shows while typing, not only on submit.
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ViewUtils.isTextInputFilled(mobileEditText)) {
                    mobileEditText.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileEditText.requestFocus();
                }
            }
        });

        // AllCaps upper-cases typed letters and LengthFilter caps input at 11 characters. With
        // ifscRequiredView visible, an IFSC must therefore be exactly 11 characters to pass the
        // click checks.
        ifscEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        SettingsRequest getBankAsyncTask = new SettingsRequest(this, 12, this, this);
        getBankAsyncTask.w();

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            senderMobile = intent.getStringExtra("MobileNumber");
        }

        com.fennotro.data.ViewUtils.applyClickEffect(addButton, verifyButton);
    }

    /**
     * Up navigation behaves like Back, then defers to the default handling for the return value.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles the add reply. Only CODE_65 closes the screen, with RESULT_OK so the list screen's
     * onActivityResult refetches. CODE_66 and any other status just show the toast and keep the
     * form open. A missing status or message key throws JSONException, which is only logged, so no
     * toast appears. Error responses are ignored.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AppUtils.showToast(DMTAddBeneficiary.this, message);
                if (status.equals(StatusCodes2.CODE_65.toString())) {
                    Intent broadcastIntent = new Intent();
                    // The result Intent carries no extras; DMTBeneficiaries checks only the
                    // request and result codes.
                    setResult(RESULT_OK, broadcastIntent.setClass(DMTAddBeneficiary.this, DMTBeneficiaries.class));
                    finish();
                } else if (status.equals(StatusCodes2.CODE_66.toString())) {

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

}
