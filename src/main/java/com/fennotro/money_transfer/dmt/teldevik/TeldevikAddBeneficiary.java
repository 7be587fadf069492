/*
 * An activity with two requests sharing one callback. onCreate sends the bank list request, and
 * onAddClick sends the add request once the form passes its checks. Both answers arrive at
 * navigateAfterLogin, which branches on requestState, so requestState must match the request in
 * flight. The bank list fills banks and the bank field's suggestions. Picking a suggestion goes to
 * BankItemClickListener, and onAddClick takes the bank id from bankIdView and checks it against
 * banks.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a beneficiary for the remitter in "MobileNumber". Loads the bank list on open, checks the
 * form, then posts it; on status "1" it returns RESULT_OK to TeldevikBeneficiaries.
 */
public class TeldevikAddBeneficiary extends AppCompatActivity implements LoginResultCallback {

    /**
     * One bank of the bank list; the suggestions show its name.
     */
    public static final class BankItem {
        /**
         * bankId is what the add request sends as bank_id, and what onAddClick matches against the
         * text of bankIdView.
         */
        public final String bankId, bankName;

        public BankItem(String bankId, String bankName) {
            this.bankId = bankId;
            this.bankName = bankName;
        }

        @NonNull
        @Override
        public final String toString() {
            // Returning the name makes the ArrayAdapter show and filter suggestions by name. It is
            // also the text put into the field when a suggestion is picked.
            return bankName;
        }
    }

    public TextInputEditText beneficiaryName, ifscCode, accountNumber;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    public TextView bankIdView;
    /**
     * The remitter's mobile, sent with the add request; it is null if the extra is missing.
     */
    public String mobileNumber;
    /**
     * Starts empty, so pressing Add before the list arrives finds no matching bank and rejects the
     * bank field.
     */
    public ArrayList<BankItem> banks = new ArrayList<>();

    /**
     * Tells navigateAfterLogin which request is answering; set before each send.
     */
    public Integer requestState = 0;
    /**
     * The request states are compared with compareTo, so only their distinctness matters; the two
     * constants must stay different.
     */
    public final Integer requestStateBanks = 1;
    public final Integer requestStateAdd = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);

        mobileNumber = getIntent().getStringExtra("MobileNumber");

        // Upper case and at most 11 characters; the check on submit wants exactly 11.
        ifscCode.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        requestState = requestStateBanks;
        new ApiRequestTask(this, this, ApiUrls.TELDEVIK_AEPS_BANK_LIST, new HashMap<>(), this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(requestStateBanks) == 0) {
                // A fresh list replaces the old one. Banks read before a parse error stay in it,
                // and an unreadable response gives an empty list that fails every bank check.
                banks = new ArrayList<>();
                try {
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        banks.add(new BankItem(jObject.getString("BANKID"), jObject.getString("BANKNAME")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                bankInput.setAdapter(adapter);
                // Suggestions start after three typed characters.
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new BankItemClickListener(this));
            } else if (requestState.compareTo(requestStateAdd) == 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // getString throws if status or message is missing. The catch then drops the
                    // answer with no toast, and the screen stays open.
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");

                    AppUtils.showToast(this, message);
                    // Only status "1" closes the screen with RESULT_OK, and TeldevikBeneficiaries
                    // reloads its list on that result. Any other status shows the server's message
                    // and keeps the form open for correction.
                    if (status.equals("1")) {
                        setResult(RESULT_OK, new Intent(this, TeldevikBeneficiaries.class));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like Back: the activity finishes without RESULT_OK, so the beneficiary list
        // is not reloaded.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onAddClick(View view) {
        Boolean isValid = true;
        // The bank counts as valid only if the trimmed id in bankIdView equals a trimmed loaded
        // id. For example, a view showing "12" matches a loaded id of " 12 ".
        String bankId = bankIdView.getText().toString().trim();
        Boolean bankValid = false;
        for (int i = 0; i < banks.size(); i++) {
            if (banks.get(i).bankId.trim().equals(bankId)) {
                bankValid = true;
            }
        }

        // Checks stop at the first failing field.
        if (beneficiaryName.getText().toString().trim().equals("")) {
            isValid = false;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryName.requestFocus();
        } else if (bankInput.getText().toString().trim().equals("") || !bankValid) {
            isValid = false;
            bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
            bankInput.requestFocus();
        } else if (ifscCode.getText().toString().trim().length() < 11) {
            isValid = false;
            ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscCode.requestFocus();
        } else if (accountNumber.getText().toString().trim().equals("")) {
            isValid = false;
            accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumber.requestFocus();
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // Every value is passed through AppUtils.encryptAes before sending. bank_name is the
            // typed field text, not the name stored with the matched id, so the two can differ.
            params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            params.put("bank_id", AppUtils.encryptAes(bankId));
            params.put("bank_name", AppUtils.encryptAes(bankInput.getText().toString().trim()));
            params.put("account_number", AppUtils.encryptAes(accountNumber.getText().toString().trim()));
            params.put("ifsc", AppUtils.encryptAes(ifscCode.getText().toString().trim()));
            params.put("bene_name", AppUtils.encryptAes(beneficiaryName.getText().toString().trim()));

            // Set just before sending, so the reply is read as the add result rather than as a
            // bank list.
            requestState = requestStateAdd;
            new ApiRequestTask(this, this, ApiUrls.TELDEVIK_ADD_BENEFICIARY, params, this, true).sendRequest();
        }
    }
}
