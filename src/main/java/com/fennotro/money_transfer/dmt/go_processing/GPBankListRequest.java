/*
 * Fetches the bank list with an empty parameter map and installs the parsed banks on a
 * GPAddBeneficiary form. sendRequest must run first; ApiRequestTask then calls navigateAfterLogin
 * on this same object, which writes the form's bankList and sets up its beneficiaryBank field.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import banks.Bank;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the bank list into GPAddBeneficiary's bank picker: the list its Add check reads, the
 * suggestions, and the item listener that fills the bank id and code.
 */
public final class GPBankListRequest implements LoginResultCallback {
    public final Context context;
    public final Activity activity;
    public final GPAddBeneficiary beneficiary;

    public GPBankListRequest(Context context, Activity activity, GPAddBeneficiary beneficiary) {
        this.context = context;
        this.activity = activity;
        this.beneficiary = beneficiary;
    }

    public final void sendRequest() {
        new ApiRequestTask(context, activity, ApiUrls.DMT_BANK_LIST, new HashMap<>(), this, true).sendRequest();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // On an error answer nothing on the form changes, so the picker keeps whatever list it had
        // before.
        if (!isError) {
            // Banks read before a parse error are kept.
            ArrayList<Bank> banks = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject bank = array.getJSONObject(i);
                    // The bank's id is also the code the add request sends as "bank".
                    banks.add(new Bank(bank.getString("bank_id"), bank.getString("bank_name"), bank.getString("bank_id")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list field is replaced before the adapter is built, so the Add check and the
            // suggestions read the same banks. A response that is not a JSON array leaves both
            // empty.
            beneficiary.bankList = banks;
            beneficiary.beneficiaryBank.setAdapter(new ArrayAdapter<>(context, R.layout.list_item, R.id.txt, banks));
            // Suggestions appear only after three characters are typed.
            beneficiary.beneficiaryBank.setThreshold(3);
            beneficiary.beneficiaryBank.setOnItemClickListener(new GPAddBeneficiaryItemListener(beneficiary));
        }
    }
}
