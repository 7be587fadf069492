/*
 * Collects a beneficiary's name, bank, IFSC and account number and posts them to the AEPS
 * add-beneficiary endpoint. onCreate requests the bank list, which fills an autocomplete field.
 * Each response arrives in navigateAfterLogin, and requestState decides whether it is parsed as
 * the bank list or as the add result. onAddClick reads the bank id from bankIdView and accepts it
 * only if it matches an entry in the loaded list. A successful add returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

import listeners.BankSelectListener;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeldevikAEPSAddBeneficiary extends AppCompatActivity implements LoginResultCallback {

    /**
     * Sent as bene_name, ifsc and account_number when the add request is built.
     */
    public TextInputEditText beneficiaryName, ifscCode, accountNumber;
    public AutoCompleteTextView bankInput;

    public Button addButton;

    /**
     * Holds the selected bank's id, which is sent as bank_id. A value of "0" counts as no bank
     * chosen.
     */
    public TextView bankIdView;

    /**
     * Replaced on each bank-list response. If the list is empty, every bank fails the membership
     * check in onAddClick.
     */
    public ArrayList<TeldevikAddBeneficiary.BankItem> banks = new ArrayList<>();

    /**
     * The initial 0 matches neither constant, so a response arriving before a request is sent
     * would be ignored.
     */
    public Integer requestState = 0;
    public final Integer requestStateBanks = 1;
    public final Integer requestStateAdd = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);

        // The filters uppercase the input and cap it at 11 characters. Together with the "< 11"
        // check in onAddClick, this means an IFSC must be exactly 11 characters.
        ifscCode.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        // Set before the request so that navigateAfterLogin parses the reply as the bank list.
        requestState = requestStateBanks;

        new ApiRequestTask(this, this, ApiUrls.TELDEVIK_AEPS_BANK_LIST, new HashMap<>(), this, true).sendRequest();

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(requestStateBanks) == 0) {
                // A new list is started before parsing. If parsing fails partway, the entries read
                // so far are kept; a bad third item, for example, leaves two banks.
                banks = new ArrayList<>();

                try {
                    JSONArray jArray = new JSONArray(response);
                    for(int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        String bank_id = jObject.getString("BANKID");
                        String bankname = jObject.getString("BANKNAME");
                        TeldevikAddBeneficiary.BankItem item = new TeldevikAddBeneficiary.BankItem(bank_id, bankname);
                        banks.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is attached even after a parse error, so the field can show a
                // partial or empty list.
                ArrayAdapter<TeldevikAddBeneficiary.BankItem> adapter = new ArrayAdapter<>(TeldevikAEPSAddBeneficiary.this, R.layout.list_item, R.id.txt, banks);
                bankInput.setAdapter(adapter);
                // Suggestions appear only after three characters are typed.
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new BankSelectListener(TeldevikAEPSAddBeneficiary.this));

            } else if (requestState.compareTo(requestStateAdd) == 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");

                    if (status.equals("1")) {
                        AppUtils.showToast(this, message);

                        // Sends RESULT_OK to the caller, with an intent naming
                        // TeldevikAEPSBeneficiaries, and closes this screen.
                        setResult(RESULT_OK, new Intent(this, TeldevikAEPSBeneficiaries.class));
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks run in order: name, bank chosen, bank in the loaded list, IFSC present, IFSC length,
     * then account number. Only the first failure sets an error and takes focus.
     */
    public void onAddClick(View view) {
        Boolean isValid = true;

        if (com.fennotro.ViewUtils.isTextInputEqualTo(beneficiaryName, "")) {
            isValid = false;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryName.requestFocus();
        } else if (FormUtils.textEquals(bankIdView, "0") || com.fennotro.ViewUtils.isAutoCompleteEqualTo(bankInput, "")) {
            isValid = false;
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            bankInput.requestFocus();
        } else {
            // The selected bank id must belong to the loaded bank list
            String bankId = com.fennotro.ViewUtils.getTextViewValue(bankIdView);
            Boolean bankValid = false;
            for (int i = 0; i < banks.size(); i++) {
                // Only the stored id is trimmed before comparing, so the value in bankIdView must
                // match it exactly.
                if (banks.get(i).bankId.trim().equals(bankId)) {
                    bankValid = true;
                }
            }

            if (!bankValid) {
                isValid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankInput.requestFocus();
            } else {
                if (com.fennotro.ViewUtils.isTextInputEqualTo(ifscCode, "")) {
                    isValid = false;
                    ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    ifscCode.requestFocus();
                } else if (com.fennotro.ViewUtils.getTextInputLength(ifscCode) < 11) {
                    isValid = false;
                    ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                    ifscCode.requestFocus();
                } else if (com.fennotro.ViewUtils.isTextInputEqualTo(accountNumber, "")) {
                    isValid = false;
                    accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                    accountNumber.requestFocus();
                }
            }
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(bankIdView, params, "bank_id");
            FormUtils.putText(accountNumber, params, "account_number");
            FormUtils.putText(ifscCode, params, "ifsc");
            FormUtils.putText(beneficiaryName, params, "bene_name");

            // Set before sending so that the reply is parsed as the add result rather than the
            // bank list.
            requestState = requestStateAdd;

            new ApiRequestTask(this, this, ApiUrls.TELDEVIK_AEPS_ADD_BENEFICIARY, params, this, true).sendRequest();
        }
    }
}
