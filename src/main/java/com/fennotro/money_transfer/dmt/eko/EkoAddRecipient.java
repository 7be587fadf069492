/*
 * Lets the user add a money-transfer beneficiary for the remitter whose number arrives in the
 * intent extra "MobileNumber", or verify the account first. onCreate binds the fields and requests
 * the bank list, which comes back through onBankListLoaded and feeds the bank autocomplete.
 * Picking a suggestion writes the bank id into a hidden view and pre-fills the IFSC. Both buttons
 * run validateInputs, build a parameter map and send one request, recording its kind in
 * requestType so navigateAfterLogin can tell an add reply from a verify reply. A successful add
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.money_transfer.dmt.eko;

import static com.fennotro.ViewUtils.getTextInputLength;
import static com.fennotro.ViewUtils.getTextViewValue;
import static com.fennotro.ViewUtils.isTextInputEqualTo;
import static com.fennotro.ViewUtils.isTextInputFilled;
import static com.fennotro.ViewUtils.putTrimmedTextEntry;
import static forms.FormUtils.textEquals;
import static forms.FormUtils.putText;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.response.ResponseHandler;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import banks.Bank;
import banks.BankListListener;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EkoAddRecipient extends AppCompatActivity implements LoginResultCallback, BankListListener {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber, beneficiaryMobile;
    public AutoCompleteTextView beneficiaryBank;
    public Button addButton, verifyButton;
    /**
     * Holds the id of the bank picked from the suggestions; it is the value sent as "bank" and the
     * one validateInputs looks up in the bank list.
     */
    public TextView bankIdView;
    public TextInputLayout beneficiaryNameLayout;

    /**
     * Null until onBankListLoaded runs; after that it is the list the typed bank id is checked
     * against.
     */
    public ArrayList<Bank> banks;

    /**
     * Remitter number from the launching intent, sent AES-encrypted with an add request; it stays
     * null when the extra is missing.
     */
    public String mobileNumber;

    // Tells which request the next server response belongs to
    public Integer requestType = 0;
    /**
     * Values compared in navigateAfterLogin; the starting value 0 matches neither, so a reply
     * arriving before either button has sent a request is ignored.
     */
    public final Integer ADD_REQUEST = 2;
    public final Integer VERIFY_REQUEST = 3;

    /**
     * Checks the fields in a fixed order (name, bank, IFSC, account number, beneficiary mobile)
     * and stops at the first problem. Only that field gets an error message and focus, so a form
     * with several gaps reports them one at a time. Returns true only when every check passes.
     */
    public final Boolean validateInputs() {
        Boolean isValid = true;
        View focusView = null;

        if (isTextInputEqualTo(beneficiaryName, "")) {
            isValid = false;
            focusView = beneficiaryName;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
        } else {
            // bankIdView is filled only when a suggestion is picked in onBankListLoaded. Typing a bank
            // name without picking one leaves it empty and fails here.
            if (textEquals(bankIdView, "")) {
                isValid = false;
                focusView = beneficiaryBank;
                beneficiaryBank.setError(getResources().getString(R.string.please_enter_bank));
            } else {
                String bank_id = getTextViewValue(bankIdView);

                // The selected bank id must belong to the loaded bank list
                ArrayList<Bank> banks_list = banks;
                Boolean contains_bank_id = false;
                // Scans the whole list without stopping early, since one match is enough. Each
                // list id is trimmed before the compare, so an id padded with spaces in the list
                // still matches.
                for (int i = 0; i < banks_list.size(); i++) {
                    Bank bank = banks_list.get(i);
                    if (bank.bankId.trim().equals(bank_id)) {
                        contains_bank_id = true;
                    }
                }

                if (contains_bank_id) {
                    if (isTextInputEqualTo(ifscCode, "")) {
                        isValid = false;
                        focusView = ifscCode;
                        ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    } else {
                        // Together with the 11-character LengthFilter set in onCreate, this means
                        // an IFSC must be exactly 11 characters; a 10-character entry fails here.
                        if(getTextInputLength(ifscCode) < 11) {
                            isValid = false;
                            focusView = ifscCode;
                            ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                        } else {
                            if (isTextInputEqualTo(accountNumber, "")) {
                                isValid = false;
                                focusView = accountNumber;
                                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                            } else {
                                if (isTextInputEqualTo(beneficiaryMobile, "")) {
                                    isValid = false;
                                    focusView = beneficiaryMobile;
                                    beneficiaryMobile.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                                } else if (getTextInputLength(beneficiaryMobile) != 10 || !isTextInputFilled(beneficiaryMobile)) {
                                    isValid = false;
                                    focusView = beneficiaryMobile;
                                    beneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                                }
                            }
                        }
                    }
                } else {
                    isValid = false;
                    focusView = beneficiaryBank;
                    beneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_bank));
                }
            }
        }

        // Every failing branch above sets focusView, so it is non-null whenever isValid is false.
        if (!isValid) {
            focusView.requestFocus();
        }
        return isValid;
    }

    public void onAddClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            // The remitter number is encrypted explicitly here. The bank id is copied from the
            // hidden view, and the other fields go through putTrimmedTextEntry.
            params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            putText(bankIdView, params, "bank");
            putTrimmedTextEntry(beneficiaryName, params, "bene_name");
            putTrimmedTextEntry(beneficiaryMobile, params, "bene_mobile");
            putTrimmedTextEntry(ifscCode, params, "ifsc");
            putTrimmedTextEntry(accountNumber, params, "account_number");
            // Set before sending, so the reply routed to navigateAfterLogin is read as an add
            // reply.
            requestType = ADD_REQUEST;
            new ApiRequestTask(this, this, ApiUrls.ADD_RECIPIENT, params, this, true).sendRequest();
        }
    }

    public void onVerifyClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            // The verify request sends the beneficiary mobile under "mobile_number" and carries no
            // bank id, unlike the add request.
            putTrimmedTextEntry(beneficiaryMobile, params, "mobile_number");
            putTrimmedTextEntry(ifscCode, params, "ifsc_code");
            putTrimmedTextEntry(accountNumber, params, "account_number");
            putTrimmedTextEntry(beneficiaryName, params, "bene_name");
            requestType = VERIFY_REQUEST;
            new ApiRequestTask(this, this, ApiUrls.VERIFY_RECIPIENT, params, this, true).sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // When isError is true, nothing happens here.
        if (!isError) {
            if (requestType.compareTo(ADD_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "2" means the beneficiary was added: the message is shown and the
                    // activity finishes with RESULT_OK. Any other status only shows the message.
                    if (status.equals("2")) {
                        AppUtils.showToast(this, message);
                        // This intent only carries the result back to the caller through
                        // setResult; it is not started.
                        Intent intent = new Intent(this, EkoRecipients.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(VERIFY_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "1" means the account was found. The dialog shows the server-returned
                    // holder name alongside the bank, IFSC and account number as currently typed
                    // in the form.
                    if (status.equals("1")) {
                        String name = jsonObject.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Not cancelable, so the dialog can be closed only through the OK button's
                        // listener.
                        builder.setCancelable(false);
                        View view = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog, null);

                        TextView txtMessage = view.findViewById(R.id.tvMessage);
                        TextView txtAccountHolderName = view.findViewById(R.id.tvAccountHolderName);
                        TextView txtBank = view.findViewById(R.id.tvBank);
                        TextView txtIFSCCode = view.findViewById(R.id.tvIFSCCode);
                        TextView txtAccountNumber = view.findViewById(R.id.tvAccountNumber);
                        Button btnOK = view.findViewById(R.id.btnOK);

                        txtAccountHolderName.setText(name);
                        txtMessage.setText(message);
                        txtBank.setText(beneficiaryBank.getText().toString().trim());
                        txtIFSCCode.setText(ifscCode.getText().toString().trim());
                        txtAccountNumber.setText(accountNumber.getText().toString().trim());

                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // The OK button is wired after show(), with the dialog and the verified
                        // name passed to DialogSelectListener.
                        btnOK.setOnClickListener(new DialogSelectListener(this, dialog, name));
                        ViewUtils.applyClickEffect(btnOK);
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
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_add_recipient);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        beneficiaryMobile = findViewById(R.id.txtBeneficiaryMobile);
        beneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // IFSC input is forced to upper case and capped at 11 characters while it is typed.
        InputFilter filter = new InputFilter.AllCaps();
        ifscCode.setFilters(new InputFilter[] {filter, new InputFilter.LengthFilter(11)});

        // Loads the bank list; the result arrives in onBankListLoaded
        new ResponseHandler(this, this, ApiUrls.BANK_LIST, new HashMap<>(), this, true, 22).execute();
        ViewUtils.applyClickEffect(addButton, verifyButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onBankListLoaded(ArrayList<Bank> banksList) {
        // Each call replaces the list and installs a new adapter and click listener.
        banks = banksList;
        ArrayAdapter<Bank> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
        beneficiaryBank.setAdapter(adapter);
        // Suggestions appear only after three characters are typed.
        beneficiaryBank.setThreshold(3);
        beneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the adapter rather than from banks because, after
                // filtering, position i refers to the filtered suggestions. For example, after
                // typing three letters only matching banks remain, and i indexes those.
                Bank bank = (Bank) beneficiaryBank.getAdapter().getItem(i);
                bankIdView.setText(bank.bankId);
                // Pre-fills the IFSC from the bank record; the user can still edit it within the
                // 11-character filter.
                ifscCode.setText(bank.ifscCode);
            }
        });
    }
}
