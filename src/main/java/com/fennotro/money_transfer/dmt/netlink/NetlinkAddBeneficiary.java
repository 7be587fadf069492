/*
 * Adds a bank beneficiary for a sender. It first loads a bank list into an autocomplete field,
 * then, after local validation, either verifies the account or adds the beneficiary. All three
 * requests share one callback, navigateAfterLogin, so requestType is set just before each request
 * to say which reply is arriving. The list reply fills banks and the field's adapter, and
 * validateForm relies on that list later. A successful add ends the screen with RESULT_OK. A
 * successful verify instead shows a dialog with the account holder's name.
 */
package com.fennotro.money_transfer.dmt.netlink;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import listeners.AccountVerifyClickListener;
import listeners.BankItemClickListener;
import models.BankInfo;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetlinkAddBeneficiary extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText beneficiaryName, iFSCCode, accountNumber;
    public AutoCompleteTextView beneficiaryBank;
    public Button btnAdd, btnVerify;
    public String mobileNumber, senderID;
    // Tells which request the current response belongs to
    public Integer requestType = 0;
    public final Integer listRequestCode = 1;
    public final Integer addRequestCode = 2;
    public final Integer verifyRequestCode = 3;
    /**
     * Its text is treated as the chosen bank. validateForm compares it with the loaded bank names,
     * and the add request sends it as the bank field.
     */
    public TextView bankID;
    public ArrayList<BankInfo> banks;
    public TextInputLayout txtIpBeneficiaryName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryName = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        iFSCCode = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        accountNumber = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        beneficiaryBank = (AutoCompleteTextView) findViewById(R.id.txtBeneficiaryBank);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        bankID = (TextView) findViewById(R.id.tvBankID);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        txtIpBeneficiaryName = (TextInputLayout) findViewById(R.id.txtIpBeneficiaryName);

        // Both extras must be present for either one to be read. Otherwise mobileNumber and
        // senderID stay null.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            senderID = intent.getStringExtra("SenderID");
        }

        // Input is forced to upper case and capped at 11 characters. Combined with the later check
        // for at least 11 characters, this means the IFSC code must be exactly 11 characters.
        iFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // requestType is set before sending because navigateAfterLogin decides how to parse the
        // reply from it.
        requestType = listRequestCode;
        ApiRequestTask task = new ApiRequestTask(this, NetlinkAddBeneficiary.this, ApiUrls.NETLINK_BANK_LIST_URL, new HashMap<String, String>(), NetlinkAddBeneficiary.this, true);
        task.sendRequest();

        com.fennotro.data.ViewUtils.applyClickEffect(btnAdd, btnVerify);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Returns true only when every check passes. The first failing check sets an error on its
     * field and moves focus there, and every failing branch sets focusView. The bank text must
     * equal the trimmed name of some loaded BankInfo. For example, a loaded name "Bank One "
     * matches the text "Bank One".
     */
    public final Boolean validateForm() {
        Boolean cancel = false;
        View focusView = null;

        if (ViewUtils.isTextInputEqualTo(beneficiaryName, "")) {
            cancel = true;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryName;
        } else if (FormUtils.textEquals(bankID, "")) {
            cancel = true;
            beneficiaryBank.setError(getResources().getString(R.string.please_enter_bank));
            focusView = beneficiaryBank;
        } else {
            String bankName = ViewUtils.getTextViewValue(bankID);

            ArrayList<BankInfo> banks = this.banks;
            Boolean isValidBank = false;
            // With an empty bank list, isValidBank stays false. The form therefore cannot pass
            // until a list with at least one matching bank has loaded.
            for (int i = 0; i < banks.size(); i++) {
                if (banks.get(i).name.trim().equals(bankName)) {
                    isValidBank = true;
                }
            }

            if (!isValidBank) {
                cancel = true;
                beneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = beneficiaryBank;
            } else if (ViewUtils.isTextInputEqualTo(iFSCCode, "")) {
                cancel = true;
                iFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = iFSCCode;
            } else if (ViewUtils.getTextInputLength(iFSCCode) < 11) {
                cancel = true;
                iFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = iFSCCode;
            } else if (ViewUtils.isTextInputEqualTo(accountNumber, "")) {
                cancel = true;
                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumber;
            }
        }

        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The sender's mobile number and id are encrypted directly with AppUtils.encryptAes. The form
     * fields go through putTrimmedTextEntry and FormUtils.putText. requestType switches to the add
     * code just before sending.
     */
    public void onAddClick(View view) {
        if (validateForm()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            data.put("sender_id", AppUtils.encryptAes(senderID));
            ViewUtils.putTrimmedTextEntry(beneficiaryName, data, "bene_name");
            FormUtils.putText(bankID, data, "bank");
            ViewUtils.putTrimmedTextEntry(accountNumber, data, "account_number");
            ViewUtils.putTrimmedTextEntry(iFSCCode, data, "ifsc");

            requestType = addRequestCode;
            ApiRequestTask task = new ApiRequestTask(this, NetlinkAddBeneficiary.this, ApiUrls.NETLINK_ADD_BENEFICIARY_URL, data, NetlinkAddBeneficiary.this, true);
            task.sendRequest();
        }
    }

    public void onVerifyClick(View view) {
        if (validateForm()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            // Here the bank value comes from the autocomplete field's own text, not from bankID as
            // in the add request.
            data.put("bank", AppUtils.encryptAes(beneficiaryBank.getText().toString().trim()));
            ViewUtils.putTrimmedTextEntry(accountNumber, data, "account_number");
            ViewUtils.putTrimmedTextEntry(iFSCCode, data, "ifsc");
            data.put("sender_id", AppUtils.encryptAes(senderID));
            ViewUtils.putTrimmedTextEntry(beneficiaryName, data, "bene_name");

            requestType = verifyRequestCode;
            ApiRequestTask task = new ApiRequestTask(this, NetlinkAddBeneficiary.this, ApiUrls.NETLINK_VERIFY_ACCOUNT_URL, data, NetlinkAddBeneficiary.this, true);
            task.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(addRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // A failed add keeps the form open with the server message shown, so the user
                    // can correct the fields and try again.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, message);
                        setResult(RESULT_OK, new Intent(this, NetlinkBeneficiaries.class));
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(verifyRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        // A verified reply must carry a top-level name. That name is shown in the
                        // dialog and handed, together with the dialog, to
                        // AccountVerifyClickListener. Since the dialog is not cancelable, back
                        // presses and outside touches do not close it, which leaves closing to the
                        // OK button's listener.
                        String name = jsonObject.getString("name");
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setCancelable(false);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View v = inflater.inflate(R.layout.verify_account_dialog, null);

                        TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = (TextView) v.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = (TextView) v.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = (TextView) v.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = (TextView) v.findViewById(R.id.tvAccountNumber);
                        Button btnOK = (Button) v.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(name);
                        tvMessage.setText(message);
                        tvBank.setText(beneficiaryBank.getText().toString().trim());
                        tvIFSCCode.setText(iFSCCode.getText().toString().trim());
                        tvAccountNumber.setText(accountNumber.getText().toString().trim());

                        alertDialog.setView(v);
                        final AlertDialog dialog = alertDialog.create();
                        dialog.show();
                        btnOK.setOnClickListener(new AccountVerifyClickListener(this, dialog, name));
                        com.fennotro.data.ViewUtils.applyClickEffect(btnOK);
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(listRequestCode) == 0) {
                // The list is reset before parsing. A failed reply therefore still leaves a
                // non-null, possibly empty list for the adapter and for validateForm. Entries
                // parsed before an exception are kept.
                banks = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {
                        JSONArray list = jsonObject.getJSONArray("list");

                        for (int i = 0; i < list.length(); i++) {
                            JSONObject objBankName = list.getJSONObject(i);
                            String bankName = objBankName.getString("name");
                            // bankID and defaultIFSC are optional in each entry and default to
                            // empty strings when absent.
                            String bankID = (objBankName.has("bankID")) ? objBankName.getString("bankID") : "";
                            String bankIfsc = (objBankName.has("defaultIFSC")) ? objBankName.getString("defaultIFSC") : "";
                            BankInfo bank = new BankInfo(bankName, bankID, bankIfsc);
                            banks.add(bank);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is built even after a failed reply, in which case it may be empty.
                // Suggestions appear once three characters are typed, and picking one is handled
                // by BankItemClickListener.
                ArrayAdapter<BankInfo> adapter = new ArrayAdapter<BankInfo>(this, R.layout.list_item, R.id.txt, banks);
                beneficiaryBank.setAdapter(adapter);
                beneficiaryBank.setThreshold(3);
                beneficiaryBank.setOnItemClickListener(new BankItemClickListener(this));
            }
        }
    }
}
