/*
 * Screen that collects a beneficiary's name, bank, IFSC code and account number and posts them to
 * the add-beneficiary endpoint. On creation it requests the bank list with itself as listener.
 * onBankListLoaded feeds those banks into the bank autocomplete, and picking one fills the hidden
 * bank id and the IFSC field. onAddClick validates the fields in a fixed order and sends the
 * request only when all of them pass. navigateAfterLogin reads the reply and, on status "1",
 * returns RESULT_OK and closes the screen. The loaded bank list is shared state: validation
 * rejects any bank id not found in it.
 */
package com.fennotro.money_transfer.aeps.eko;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.response.ResponseHandler;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import banks.Bank;
import banks.BankListListener;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EkoAEPSAddBeneficiary extends AppCompatActivity implements BankListListener, LoginResultCallback {

    public TextInputEditText beneficiaryNameInput, ifscCodeInput, accountNumberInput;
    public AutoCompleteTextView bankNameInput;
    public Button addButton;
    /**
     * Holds the id of the chosen bank, written by the autocomplete item click; a value of "0" is
     * treated as no bank chosen.
     */
    public TextView bankIdView;

    /**
     * Banks from the last bank-list reply; until that reply arrives the list is empty, so every
     * bank id fails the existence check in onAddClick.
     */
    public ArrayList<Bank> banks = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_aepsadd_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankNameInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);

        // IFSC text is forced to upper case and capped at 11 characters; with the length check in
        // onAddClick, exactly 11 characters are accepted, so 10 typed characters fail validation.
        ifscCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Starts the bank-list request with this activity passed as context and listener; the
        // banks come back through onBankListLoaded.
        new ResponseHandler(this, this, ApiUrls.EKO_BANK_LIST, new HashMap<String, String>(), this, true, 22).execute();

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // Handles the add-beneficiary reply; when isError is set nothing happens, and a missing
        // status or message key throws and is only logged.
        if (!isError) {
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                // Status "1" shows the message, returns RESULT_OK to the caller and closes the
                // screen; any other status only shows the message and keeps the form for another
                // try.
                if (status.equals("1")) {
                    AppUtils.showToast(this, message);
                    setResult(RESULT_OK, new Intent(EkoAEPSAddBeneficiary.this , AEPSBeneficiaries.class));
                    finish();
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onBankListLoaded(ArrayList<Bank> banks) {
        // Kept so onAddClick can check the chosen bank id against it.
        this.banks = banks;
        ArrayAdapter<Bank> arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
        bankNameInput.setAdapter(arrayAdapter);
        // Suggestions appear only after three characters are typed.
        bankNameInput.setThreshold(3);
        bankNameInput.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {
            // The item is read from the adapter because, once filtering is applied, the position
            // refers to the filtered suggestions rather than to the banks list.
            Bank b = (Bank) bankNameInput.getAdapter().getItem(position);
            bankIdView.setText(b.bankId);
            // Choosing a bank overwrites the IFSC field with that bank's code; the user can still
            // edit it afterwards.
            ifscCodeInput.setText(b.ifscCode);
        });
    }

    /**
     * Checks the fields in this order: name, bank chosen, bank known, IFSC present, IFSC length,
     * account number. It stops at the first failure, sets an error on that field and focuses it,
     * and builds the request only when every check passes.
     */
    public void onAddClick(View view) {
        Boolean isValidate = false;
        View focusView = null;

        if (com.fennotro.ViewUtils.isTextInputEqualTo(beneficiaryNameInput, "")) {
            isValidate = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameInput;
            focusView.requestFocus();
        } else if (FormUtils.textEquals(bankIdView, "0") || com.fennotro.ViewUtils.isAutoCompleteEqualTo(bankNameInput, "")) {
            isValidate = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankNameInput;
            focusView.requestFocus();
        } else {
            // The selected bank id must belong to one of the loaded banks
            String bankId = com.fennotro.ViewUtils.getTextViewValue(bankIdView);
            Boolean bankExists = false;
            for (int i = 0; i < banks.size(); i++) {
                // Stored ids are trimmed before comparison, and the flag becomes true if any
                // loaded bank matches.
                if (banks.get(i).bankId.trim().equals(bankId)) {
                    bankExists = true;
                }
            }
            if (!bankExists) {
                isValidate = false;
                bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = bankNameInput;
                focusView.requestFocus();
            } else if (com.fennotro.ViewUtils.isTextInputEqualTo(ifscCodeInput, "")) {
                isValidate = false;
                ifscCodeInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscCodeInput;
                focusView.requestFocus();
            } else if (com.fennotro.ViewUtils.getTextInputLength(ifscCodeInput) < 11) {
                isValidate = false;
                ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscCodeInput;
                focusView.requestFocus();
            } else if (com.fennotro.ViewUtils.isTextInputEqualTo(accountNumberInput, "")) {
                isValidate = false;
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumberInput;
                focusView.requestFocus();
            } else {
                isValidate = true;
            }
        }

        if (isValidate) {
            HashMap<String, String> parameters = new HashMap<>();
            FormUtils.putText(bankIdView, parameters, "BankID");
            com.fennotro.ViewUtils.putTrimmedTextEntry(beneficiaryNameInput, parameters, "bene_name");
            com.fennotro.ViewUtils.putTrimmedTextEntry(accountNumberInput, parameters, "account_number");
            // Only the IFSC goes through AppUtils.encryptAes here. Bank id, name and account
            // number are added by the helper methods.
            parameters.put("ifsc", AppUtils.encryptAes(ifscCodeInput.getText().toString().trim()));
            // The reply comes back through navigateAfterLogin.
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.ADD_BENEFICIARY, parameters, this, true);
            apiRequestTask.sendRequest();
        }
    }
}
