/*
 * Collects an AEPS fund transfer to one beneficiary and sends it only after a confirmation dialog
 * and a PIN step. onCreate fills the name, IFSC, account and bank fields from the "Beneficiary"
 * extra and offers IMPS and NEFT in the mode dropdown. onTransferClick checks the beneficiary, the
 * mode and the amount, then its Yes button starts EnterPIN with request code 9874.
 * onActivityResult builds the request from the current field values once the PIN screen reports
 * Status true. navigateAfterLogin shows the server message and closes the screen on status "1" or
 * "3".
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import forms.FormUtils;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONObject;

import util.IntentUtils;

public class AEPSFundTransfer extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText nameInput, ifscInput, accountInput, bankInput, amountInput;
    public Button transferButton;
    /**
     * Stays null unless the launching intent carried a "Beneficiary" extra; onTransferClick
     * rejects the transfer in that case.
     */
    public AEPSBeneficiary beneficiary;
    public AutoCompleteTextView modeInput;

    /**
     * Called by Android when a child activity finishes (e.g., the PIN entry screen).
     * Executes the actual fund transfer once PIN verification succeeds and the
     * beneficiary/amount/mode details have all been collected.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 9874 result with RESULT_OK and a non-null intent is handled. A cancelled PIN
        // screen sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Status defaults to false, so a result without that extra never sends a transfer.
            Boolean status = IntentUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                HashMap<String, String> urlParams = new HashMap<>();
                // The amount, bank, name, account and IFSC are read from the form fields at this
                // moment, so any edits made before confirming are what gets sent. Only
                // beneficiary_code comes from the beneficiary object.
                FormUtils.putText(amountInput, urlParams, "amount");
                String api = ApiUrls.AEPS_FUND_TRANSFER;
                FormUtils.putText(bankInput, urlParams, "bank_name");
                urlParams.put("beneficiary_code", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
                FormUtils.putText(nameInput, urlParams, "bene_name");
                FormUtils.putText(accountInput, urlParams, "account_number");
                FormUtils.putText(ifscInput, urlParams, "ifsc");
                // The mode sent is the visible dropdown text, one of the two localized IMPS/NEFT
                // strings, trimmed and encrypted.
                urlParams.put("mode", AppUtils.encryptAes(modeInput.getText().toString().trim()));
                new ApiRequestTask(this,this, api, urlParams, this, Boolean.TRUE).sendRequest();
            }
        }
    }

    /**
     * Click handler for the Transfer button.
     * <p>
     * Validates the selected beneficiary, transfer mode (IMPS/NEFT), and entered amount.
     * If validation passes, opens a confirmation dialog; on "Yes" it prompts for the PIN
     * via {@link EnterPIN} (result handled in {@code onActivityResult})
     */
    public void onTransferClick(View view) {
        Boolean isValid = Boolean.TRUE;
        BigDecimal amount = BigDecimal.ZERO;
        try {
            // Text that cannot be parsed as a number, such as an empty field, falls back to zero
            // and then fails the amount check.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // The checks run in order and stop at the first failure, so only one message is shown per
        // tap.
        if (beneficiary == null) {
            isValid = Boolean.FALSE;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_beneficiary));
        } else if (com.fennotro.ViewUtils.isAutoCompleteEqualTo(modeInput, "")) {
            isValid = Boolean.FALSE;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = Boolean.FALSE;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (isValid) {
            String title = getResources().getString(R.string.transfer);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            DialogButton positiveButton = new DialogButton(getResources().getString(R.string.yes),
                    R.drawable.ic_baseline_check_30, new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(AEPSFundTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Transfer");
                    // Request code 9874 ties this PIN prompt to the branch in onActivityResult
                    // that sends the transfer.
                    startActivityForResult(intent, 9874);
                }
            });
            DialogButton negativeButton = new DialogButton(getResources().getString(R.string.no),
                    R.drawable.ic_baseline_close_24, new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            });
            new ConfirmationDialog(this, title, message, false, positiveButton, negativeButton).show();
        }
    }

    /**
     * Initializes the AEPS fund transfer screen views, prefills beneficiary details from
     * the intent extras, and configures the IMPS/NEFT mode dropdown.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_fund_transfer);

        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountInput = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        modeInput = (AutoCompleteTextView) findViewById(R.id.txtMode);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);
        TextInputLayout beneficiaryBank = findViewById(R.id.txtIpBeneficiaryBank);

        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeInput.showDropDown();
            }
        });

        ArrayList<String> yesNo = new ArrayList<>();
        yesNo.add(getResources().getString(R.string.imps));
        yesNo.add(getResources().getString(R.string.neft));

        // Each entry is shown in list_item's txt view, and the chosen string becomes the text of
        // modeInput.
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, yesNo);
        modeInput.setAdapter(itemAdapter);

        Intent intent = getIntent();
        // Without this extra the fields stay empty and beneficiary remains null.
        if (intent.hasExtra("Beneficiary")) {
            beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            nameInput.setText(beneficiary.getBeneficiary_name());
            ifscInput.setText(beneficiary.getIfsc_code());
            accountInput.setText(beneficiary.getAccount_number());
            bankInput.setText(beneficiary.getBank_name());
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles {@code navigateAfterLogin} callbacks for the fund transfer request.
     * <p>
     * Shows the response message returned by the API and, when the status
     * is "1" or "3", closes this screen and returns to the caller.
     *
     * @param result   the JSON response from the transfer API
     * @param hasError whether the API request failed
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // Status is read as a string. "1" and "3" close the screen after the toast, and any other
        // status leaves it open. A reply missing status or message shows no toast.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AppUtils.showToast(this, message);
                if (status.equals("1") || status.equals("3"))
                    finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
