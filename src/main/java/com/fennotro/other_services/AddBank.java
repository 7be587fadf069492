package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.ViewUtils;
import com.fennotro.data.AccountType;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.BankItem;
import com.fennotro.data.CustomerBank;
import com.fennotro.data.ListCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.AppUtils;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.wallet.FundRequest;

import forms.FormUtils;
import app.response.ResponseHandler;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * This controller shows a form for adding or updating a bank account.
 * It loads a list of banks from the server, validates all required inputs
 * (bank, account holder name, account number, account type, IFSC, branch, and mobile number),
 * then sends the data to the server.
 * After a successful save it returns a result pointing to the Fund Request screen,
 * the offline money transfer screen or the customer bank list, depending on the extras it was opened with.
 */

public class AddBank extends AppCompatActivity implements LoginResultCallback, ListCallback {

    // Text field and view references
    public TextView bankIdInput;
    /**
     * bankNameInput holds the typed or picked bank name, while the matching bank ID goes into the
     * separate bankIdInput, which is what gets sent as bank_id.
     */
    public AutoCompleteTextView bankNameInput, accountTypeInput;
    public TextInputEditText accountHolderInput, accountNumberInput, ifscInput, branchInput, mobileInput;
    public Button addButton;

    // Flags to track what type of operation is being done
    public Boolean isFundRequest = false, isEdit = false, isOfflineTransfer = false;
    /**
     * Filled only when the screen is opened with both the isEdit and Bank extras, and sent as id
     * only while isEdit is true.
     */
    public String editingBankId = "";

    // Request code for tracking the API request
    public Integer pendingRequestCode = 0;
    /**
     * pendingRequestCode starts at 0 and takes this value just before the add request, so
     * navigateAfterLogin ignores replies unless this request is pending.
     */
    public final Integer bankRequestCode = 2;

    // List of bank items for autocomplete dropdown
    public ArrayList<BankItem> bankItems = new ArrayList<>();

    // Sets the bank list when it's loaded from the API
    @Override
    public final void onListLoaded(ArrayList<BankItem> items) {
        // Replaces the empty initial list, so the bank check in onAddClick depends on this list
        // having loaded.
        bankItems = items;
        // Sets up autocomplete for bank name field
        ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(AddBank.this, R.layout.list_item, R.id.txt, bankItems);
        bankNameInput.setAdapter(adapter);
        // Suggestions appear only once three characters are typed, e.g. after "Ban" but not after
        // "Ba".
        bankNameInput.setThreshold(3);
        // Sets bank ID when a bank is selected from dropdown
        bankNameInput.setOnItemClickListener((parent, view, position, id) -> {
            // Reads from the adapter, not from bankItems, because position refers to the filtered
            // dropdown; bankItems.get(position) would pick the wrong bank once typing narrows the
            // list.
            BankItem selectedItem = (BankItem) bankNameInput.getAdapter().getItem(position);
            // The hidden ID changes only when a bank is picked, so editing the name afterwards
            // keeps the old ID; onAddClick checks the ID and the name together for that reason.
            bankIdInput.setText(selectedItem.id);
        });
    }

    // Initializes the activity and sets up all input fields
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);

        // Sets up the action bar
        getSupportActionBar().setTitle(R.string.add_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankIdInput = findViewById(R.id.txtBankID);
        bankNameInput = findViewById(R.id.txtBank);
        accountHolderInput = findViewById(R.id.txtAccountHolderName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        branchInput = findViewById(R.id.txtBranch);
        mobileInput = findViewById(R.id.txtMobileNumber);
        addButton = findViewById(R.id.btnAdd);

        // Sets up account type dropdown
        accountTypeInput = findViewById(R.id.txtAccountType);
        // Opens the list on tap, so a type can be chosen without typing.
        accountTypeInput.setOnClickListener(v -> accountTypeInput.showDropDown());

        // Makes IFSC code uppercase and limits to 11 characters
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Sets up account type list with Saving and Current options
        ArrayList<String> accountTypeList = new ArrayList<>();
        // onAddClick maps the chosen text back to a code by comparing it with these same two
        // strings, so the labels must stay identical in both places.
        accountTypeList.add(getResources().getString(R.string.saving));
        accountTypeList.add(getResources().getString(R.string.current));

        // Creates adapter for account type dropdown
        BankTypeAdapter adapter = new BankTypeAdapter(this, accountTypeList);
        accountTypeInput.setAdapter(adapter);

        // Watches mobile number input and validates it on every change
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not needed for this validation
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not needed for this validation
            }

            // This runs after the text changes - we check if phone is valid
            @Override
            public void afterTextChanged(Editable editable) {
                // if the phone number is not valid, show an error
                if (!ViewUtils.isTextInputFilled(mobileInput)) {
                    // This watcher is attached before the edit extras are applied, so setting
                    // mobileInput in edit mode also runs this check and may move focus here.
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // Check what type of operation we're doing (add, edit, fund request, etc.)
        Intent intent = getIntent();
        // Only one branch runs. An isFundRequest extra wins over edit data, and edit mode needs
        // both the isEdit and Bank extras.
        if (intent.hasExtra("isFundRequest")) {
            // Opened for a fund request
            isFundRequest = intent.getBooleanExtra("isFundRequest", false);
        } else if (intent.hasExtra("isEdit") && intent.hasExtra("Bank")) {
            // User wants to edit an existing bank
            isEdit = intent.getBooleanExtra("isEdit", false);
            CustomerBank b = (CustomerBank) intent.getSerializableExtra("Bank");
            editingBankId = b.getId();
            bankIdInput.setText(b.getBank_id());
            bankNameInput.setText(b.getBank_name());
            accountHolderInput.setText(b.getAc_holder_name());
            accountNumberInput.setText(b.getAc_number());
            ifscInput.setText(b.getIfsc());
            branchInput.setText(b.getBranch());
            mobileInput.setText(b.getMobile_number());

            // Sets the account type dropdown value
            if (b.getAc_type().equals(AccountType.SAVING.toString())) {
                // The stored type is the AccountType code as text. A code matching neither value
                // leaves the field empty, so saving fails until a type is picked.
                accountTypeInput.setText(R.string.saving);
            } else if (b.getAc_type().equals(AccountType.CURRENT.toString())) {
                accountTypeInput.setText(R.string.current);
            }

            addButton.setText(R.string.update); // Changes button text to "Update"
        } else if (intent.hasExtra("isOfflineTransfer")) {
            // Opened for an offline money transfer
            isOfflineTransfer = intent.getBooleanExtra("isOfflineTransfer", false);
        }

        // Loads the list of available banks
        ResponseHandler responseHandler = new ResponseHandler(this, AddBank.this, ApiUrls.BANK_LIST, new HashMap<String, String>(), AddBank.this, true, 2);
        responseHandler.execute();

        com.fennotro.data.ViewUtils.applyClickEffect(addButton);
    }

    // Handles back button press - goes back to previous screen
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // Sets up the validation and API call when add button is clicked
    public void onAddClick(View v) {
        // Assumes validation passes
        Boolean isValid = true;
        // Stays null for a missing account type, which is reported by toast only, so no field
        // takes focus.
        View focusView = null;

        // Validates bank selection
        if (FormUtils.textEquals(bankIdInput, "0")) {
            isValid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankNameInput;
        } else if (!BankItem.isValidBank(ViewUtils.getTextViewValue(bankIdInput), ViewUtils.getAutoCompleteValue(bankNameInput), bankItems)) {
            // Checks if selected bank is valid
            isValid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
            focusView = bankNameInput;
        } else if (ViewUtils.isTextInputEqualTo(accountHolderInput, "")) {
            // Checks if account holder name is entered
            isValid = false;
            accountHolderInput.setError(getResources().getString(R.string.please_enter_account_holder_name));
            focusView = accountHolderInput;
        } else if (ViewUtils.isTextInputEqualTo(accountNumberInput, "")) {
            // Checks if account number is entered
            isValid = false;
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            focusView = accountNumberInput;
        } else if (ViewUtils.isAutoCompleteEqualTo(accountTypeInput, "")) {
            // Checks if account type is selected
            isValid = false;
            AppUtils.showToast(AddBank.this, getResources().getString(R.string.please_select_account_type));
        } else if (ViewUtils.isTextInputEqualTo(ifscInput, "")) {
            // Checks if IFSC code is entered
            isValid = false;
            ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
            focusView = ifscInput;
        } else if (ViewUtils.getTextInputLength(ifscInput) != 11) {
            // Checks if IFSC code is exactly 11 characters
            isValid = false;
            // The length filter in onCreate already caps input at 11 characters, so this mainly
            // rejects short codes, e.g. a 10-character entry.
            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            focusView = ifscInput;
        } else if (ViewUtils.isTextInputEqualTo(branchInput, "")) {
            // Checks if branch name is entered
            isValid = false;
            branchInput.setError(getResources().getString(R.string.please_enter_branch));
            focusView = branchInput;
        }  else if (ViewUtils.isTextInputEqualTo(mobileInput, "")) {
            // Checks if mobile number is entered
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
            focusView = mobileInput;
        } else if (ViewUtils.getTextInputLength(mobileInput) != 10 || !ViewUtils.isTextInputFilled(mobileInput)) {
            // Checks if mobile number is exactly 10 digits and valid
            isValid = false;
            // Needs exactly 10 characters and must also pass the same isTextInputFilled check that
            // the live watcher uses.
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
            focusView = mobileInput;
        }

        // If there's a validation error, focuses on the problem field
        if (!isValid && focusView != null) focusView.requestFocus();

        if (isValid) {
            // If all validations pass, prepares data for API call
            HashMap<String, String> params = new HashMap<>();

            // Collects all the form data
            FormUtils.putText(bankIdInput, params, "bank_id");
            ViewUtils.putTrimmedTextEntry(accountHolderInput,params,"ac_holder_name");
            ViewUtils.putTrimmedTextEntry(accountNumberInput, params, "account_number");

            String type = ViewUtils.getAutoCompleteValue(accountTypeInput);
            // Stays 0 when the text matches neither label.
            int accountType = 0;
            if (type.equals(getResources().getString(R.string.saving))) {
                accountType = AccountType.SAVING; // Saving account
            } else if (type.equals(getResources().getString(R.string.current))) {
                accountType = AccountType.CURRENT; // Current account
            }
            // The numeric code is sent, not the label shown to the user.
            params.put("ac_type", AppUtils.encryptAes(String.valueOf(accountType)));

            ViewUtils.putTrimmedTextEntry(ifscInput, params, "ifsc");
            ViewUtils.putTrimmedTextEntry(branchInput, params, "branch");
            ViewUtils.putTrimmedTextEntry(mobileInput, params, "mobile_number");

            // Add bank ID if this is an edit operation
            if (isEdit) params.put("id", AppUtils.encryptAes(editingBankId));

            // Set before sending so that navigateAfterLogin accepts only the reply to this
            // request.
            pendingRequestCode = bankRequestCode;
            // Sends the data to server to add/update bank
            new ApiRequestTask(AddBank.this, AddBank.this, ApiUrls.ADD_BANK, params, AddBank.this, true).sendRequest();
        }
    }

    // Handles the API response after trying to add/update bank
    @Override
    public void navigateAfterLogin(String Response, boolean isError) {
        // Errors and replies to other requests are ignored without any feedback.
        if (!isError && pendingRequestCode.compareTo(bankRequestCode) == 0) {
            // CODE_27 means saved and CODE_35 means failed. Any other reply shows nothing and
            // keeps the screen open.
            if (Response.equals(StatusCodes2.CODE_27.toString())) {
                // Bank added/updated successfully
                if (isEdit) {
                    AppUtils.showToast(AddBank.this, getResources().getString(R.string.bank_updated_successfully));
                } else {
                    AppUtils.showToast(AddBank.this, getResources().getString(R.string.bank_added_successfully));
                }

                // Picks the result target based on how this screen was opened
                Intent intent = new Intent(AddBank.this, CustomerBanks.class);
                if (isFundRequest) {
                    intent = new Intent(AddBank.this, FundRequest.class);
                } else if (isOfflineTransfer) {
                    intent = new Intent(AddBank.this, EkoOfflineBankTransfer.class);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else if (Response.equals(StatusCodes2.CODE_35.toString())) {
                // Bank add/update failed
                if (isEdit) {
                    AppUtils.showToast(AddBank.this, getResources().getString(R.string.failed_to_update_bank));
                } else {
                    AppUtils.showToast(AddBank.this, getResources().getString(R.string.failed_to_add_bank));
                }
            }
        }
    }
}
