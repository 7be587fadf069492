/*
 * Lets the user add a payee by entering a name, a bank, an IFSC code and an account number, then
 * posts them to the add-beneficiary endpoint. onCreate starts the bank list request and reads the
 * mobile number from the launching intent. onAddClick checks the fields, builds the request map
 * and sends it. The reply comes back through navigateAfterLogin, which either closes the screen
 * with RESULT_OK or opens the OTP screen with request code 100. onActivityResult passes that
 * screen's RESULT_OK back to this screen's caller.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;

import banks.Bank;
import banks.BankListener;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GPAddBeneficiary extends AppCompatActivity implements BankListener, LoginResultCallback {

    /**
     * Comes from the "MobileNumber" extra; it is sent with the add request and passed on to the
     * verification screen.
     */
    public String mobileNumber;
    public TextInputEditText beneficiaryName, ifscCode, accountNumber, bankCode;
    public AutoCompleteTextView beneficiaryBank;
    public Button addButton;
    /**
     * Holds the id of the chosen bank; the value "0" or an empty bank field counts as no bank
     * chosen.
     */
    public TextView bankId;
    /**
     * onAddClick checks the chosen bank's name and id against this list, so the list must be
     * filled before a tap reaches the bank check.
     */
    public ArrayList<Bank> bankList;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 matches the startActivityForResult call in navigateAfterLogin; any result other
        // than RESULT_OK leaves this screen open so the user can try again.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, GPBeneficiaries.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        beneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankId = findViewById(R.id.tvBankID);
        TextView ifscRequired = findViewById(R.id.tvIFSCRequired);
        bankCode = findViewById(R.id.txtBankCode);

        // Upper-cases IFSC input and caps it at 11 characters; with the "< 11" check in
        // onAddClick, only codes of exactly 11 characters get through.
        ifscCode.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        // The bank list request is given this activity as its context and listener arguments.
        new GPBankListRequest(this, this, this).sendRequest();

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        com.fennotro.data.ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so only one error shows:
     * name, then bank chosen, bank matches the list with a bank code present, IFSC present, IFSC
     * length, and account number.
     */
    public void onAddClick(View view) {
        Boolean isValid = true;
        View focusView = null;

        if (ViewUtils.isTextInputEqualTo(beneficiaryName, "")) {
            isValid = false;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryName;
        } else {
            if (FormUtils.textEquals(bankId, "0") || ViewUtils.isAutoCompleteEqualTo(beneficiaryBank, "")) {
                isValid = false;
                beneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
                focusView = beneficiaryBank;
            } else {
                String tmpBankId = ViewUtils.getTextViewValue(bankId);
                String tmpBankName = ViewUtils.getAutoCompleteValue(beneficiaryBank);

                ArrayList<Bank> tmpBankList = bankList;
                Boolean isBankValid = false;
                // The bank is valid only if some list entry has a trimmed name equal to the bank
                // field's text and an id equal to bankId; if the user picks bank id "12" and then
                // retypes another bank's name, no entry matches both and the error is shown.
                for (int i = 0; i < tmpBankList.size(); i++) {
                    Bank obj = tmpBankList.get(i);
                    if (obj.bankName.trim().equals(tmpBankName)) {
                        if (obj.bankId.equals(tmpBankId)) {
                            isBankValid = true;
                        }
                    }
                }
                // An empty bank code is reported as a bank error, because the code goes with the
                // bank selection rather than being typed on its own.
                if (!isBankValid || ViewUtils.isTextInputEqualTo(bankCode, "")) {
                    isValid = false;
                    beneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                    focusView = beneficiaryBank;
                } else {
                    if (ViewUtils.isTextInputEqualTo(ifscCode, "")) {
                        isValid = false;
                        ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        focusView = ifscCode;
                    } else {
                        if (ViewUtils.getTextInputLength(ifscCode) < 11) {
                            isValid = false;
                            ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                            focusView = ifscCode;
                        } else {
                            if (ViewUtils.isTextInputEqualTo(accountNumber, "")) {
                                isValid = false;
                                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                                focusView = accountNumber;
                            }
                        }
                    }
                }
            }
        }

        if (isValid) {
            // The mobile number and payee name are encrypted here; account number, IFSC and bank
            // code go through putTrimmedTextEntry under the keys "account_number", "ifsc" and
            // "bank".
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            ViewUtils.putTrimmedTextEntry(accountNumber, map, "account_number");
            ViewUtils.putTrimmedTextEntry(ifscCode, map, "ifsc");
            ViewUtils.putTrimmedTextEntry(bankCode, map, "bank");
            map.put("bene_name", AppUtils.encryptAes(beneficiaryName.getText().toString().trim()));
            // Passing this as the callback sends the server reply to navigateAfterLogin.
            new ApiRequestTask(GPAddBeneficiary.this, this, ApiUrls.GP_ADD_BENEFICIARY, map, this, true).sendRequest();
        } else {
            // focusView is not null here, because every failing branch sets it together with
            // isValid = false.
            focusView.requestFocus();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // Error replies are ignored. Status 65 means the add was accepted and 66 means it was
        // rejected; any other status does nothing.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals(StatusCodes2.CODE_65.toString())) {
                    String otpStatus = jsonObject.getString("otp_status");
                    String remarks = jsonObject.getString("remarks");

                    AppUtils.showToast(GPAddBeneficiary.this, remarks);
                    // An otp_status of "1" means the add must be confirmed by OTP, so trans_id is
                    // passed to the verification screen. Any other value finishes at once with
                    // RESULT_OK.
                    if (otpStatus.equals("1")) {
                        String transactionID = jsonObject.getString("trans_id");

                        Intent intent = new Intent(GPAddBeneficiary.this, GPAddBeneficiaryVerificationCode.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("TransactionID", transactionID);
                        startActivityForResult(intent, 100);
                    } else {
                        Intent intent = new Intent(GPAddBeneficiary.this, GPBeneficiaries.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (status.equals(StatusCodes2.CODE_66.toString())) {
                    AppUtils.showToast(GPAddBeneficiary.this, message);
                }
            } catch (Exception e) {
                // A missing key throws a JSONException, which is caught here, so the screen stays
                // open without a toast.
                e.printStackTrace();
            }
        }
    }
}
