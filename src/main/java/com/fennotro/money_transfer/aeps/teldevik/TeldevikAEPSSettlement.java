/*
 * Sends a settlement transfer to a beneficiary chosen on the beneficiaries screen. The flow runs
 * in this order: the amount is checked, a confirmation dialog appears, EnterPIN opens with request
 * code 9874, and a true "Status" result starts an IP address lookup. onIpAddressReceived then
 * sends the encrypted details to TELDEVIK_AEPS_SETTLEMENT. navigateAfterLogin shows the server's
 * message and closes the screen on status "1" or "3".
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Defaults;
import com.fennotro.data.IpAddressCallback;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;

import org.json.JSONObject;

public class TeldevikAEPSSettlement extends AppCompatActivity implements LoginResultCallback, IpAddressCallback {

    public TextInputEditText beneficiaryNameInput, bankNameInput, accountNumberInput, ifscInput, amountInput;
    /**
     * This stays null when the screen is opened without a "Beneficiary" extra. In that case
     * onTransferClick refuses to proceed.
     */
    public TeldevikAEPSBeneficiary beneficiary;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the request code used to start EnterPIN in onTransferClick. The transfer
        // continues only when that screen returns data with "Status" true.
        if(requestCode == 9874 && resultCode == RESULT_OK && data!=null) {
            boolean status = util.IntentUtils.getBooleanExtra(data, "Status", false);
            if(status) {
                // The fetcher calls back onIpAddressReceived, which builds and sends the actual
                // request.
                IpAddressFetcher ipAddressFetcher = new IpAddressFetcher(TeldevikAEPSSettlement.this, this, this);
                ipAddressFetcher.fetchIpAddress();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepssettlement);

        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        bankNameInput = findViewById(R.id.txtBeneficiaryBank);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        amountInput = findViewById(R.id.txtAmount);

        Intent intent = getIntent();
        if(intent.hasExtra("Beneficiary")) {
            // The fields are filled from the passed beneficiary. The amount is left for the user
            // to enter.
            beneficiary = (TeldevikAEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameInput.setText(beneficiary.getName());
            bankNameInput.setText(beneficiary.getBankname());
            accountNumberInput.setText(beneficiary.getAccount());
            ifscInput.setText(beneficiary.getIfsc());
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // Text that is not a number, or is empty, falls back to zero so the check below
            // rejects it.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        Boolean valid = true;
        if(beneficiary == null) {
            valid = false;
            int messageType = Defaults.MESSAGE_TYPE;
            AppUtils.showToast(TeldevikAEPSSettlement.this, getResources().getString(R.string.please_select_beneficiary));
        } else if(amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }
        if(valid) {
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String yesText = getResources().getString(R.string.yes);
            // Only the yes button moves the flow on, by asking for the PIN.
            DialogButton yesBtn = new DialogButton(yesText, R.drawable.ic_baseline_check_30, new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog confirmDialog) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(TeldevikAEPSSettlement.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "Teldevik AePS Settlement");
                    startActivityForResult(intent, 9874);
                }
            });
            String noText = getResources().getString(R.string.no);
            // The no button only dismisses the dialog.
            DialogButton noBtn = new DialogButton(noText, R.drawable.ic_baseline_close_24, new TeldevikAEPSSettlementCancelListener());
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(TeldevikAEPSSettlement.this, title, message, false, yesBtn, noBtn);
            confirmationDialog.show();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                String description = jsonObject.getString("message");

                // Statuses "1" and "3" both fall through to show the message and close the screen.
                // Any other status shows the message and keeps the form open for another try.
                if (status.equals("1")) {
                    int messageType = Defaults.MESSAGE_TYPE;
                } else if(status.equals("3")) {
                    int messageType = Defaults.MESSAGE_TYPE;
                } else {
                    int messageType = Defaults.MESSAGE_TYPE;
                    AppUtils.showToast(TeldevikAEPSSettlement.this, description);
                    return;
                }
                AppUtils.showToast(TeldevikAEPSSettlement.this, description);
                finish();
            } catch (Exception e) {
                // A reply that cannot be parsed is only printed, and the screen stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onIpAddressReceived(String ipAddress) {
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(4);
        df.setMaximumFractionDigits(4);

        HashMap<String, String> hashMap = new HashMap<>();
        // The amount is sent as the trimmed text the user typed, not the parsed BigDecimal.
        com.fennotro.ViewUtils.putTrimmedTextEntry(amountInput, hashMap, "amount");
        hashMap.put("account", AppUtils.encryptAes(beneficiary.getAccount()));
        hashMap.put("ifsc", AppUtils.encryptAes(beneficiary.getIfsc()));
        hashMap.put("name", AppUtils.encryptAes(beneficiary.getName()));
        hashMap.put("bankname", AppUtils.encryptAes(beneficiary.getBankname()));
        hashMap.put("beneid", AppUtils.encryptAes(beneficiary.getBene_id()));
        hashMap.put("ip", AppUtils.encryptAes(ipAddress));
        ApiRequestTask apiRequestTask = new ApiRequestTask(TeldevikAEPSSettlement.this, TeldevikAEPSSettlement.this, ApiUrls.TELDEVIK_AEPS_SETTLEMENT, hashMap, TeldevikAEPSSettlement.this, true);
        apiRequestTask.sendRequest();
    }
}
