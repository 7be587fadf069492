/*
 * Screen for sending money to one saved beneficiary: it prefills the beneficiary's bank details
 * from the launching intent, fetches charges for a typed amount, and after a confirm dialog and
 * PIN entry posts the transfer. Control runs from onViewChargesClick to the charges reply, then
 * onTransferClick, the confirm dialog, EnterPIN under request code 9874, onActivityResult, the
 * transfer request and finally the receipt screen. Both server calls report back through
 * navigateAfterLogin, and the shared requestMode field, set just before each request, decides
 * which reply parser runs. Editing the amount hides the transfer button again until a fresh
 * charges reply arrives.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import util.IntentUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONObject;

public class NetlinkMoneyTransfer extends AppCompatActivity implements LoginResultCallback {

    public Button transferButton, viewChargesButton;
    public TextInputEditText bankInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public TextView amountText, chargesText;
    public RoundRectView chargesLayout;
    public NetlinkBeneficiary beneficiary;
    public String mobileNumber;
    /**
     * Tracks which request is in flight: 0 before any request, otherwise TRANSFER_MODE or
     * CHARGES_MODE. navigateAfterLogin reads it to pick the reply format, and it is not reset
     * after a reply, so it keeps the last mode sent.
     */
    public Integer requestMode = 0;
    public final Integer TRANSFER_MODE = 1, CHARGES_MODE = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 matches the request code used to launch EnterPIN from the confirm dialog. The
        // transfer is sent only when that screen returns RESULT_OK with a Status extra of true,
        // and a missing Status counts as false.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                Boolean Status = IntentUtils.getBooleanExtra(data, "Status", false);
                if (Status) {
                    // Transfer Amount to Beneficiary
                    HashMap<String, String> transferData = new HashMap<>();
                    // The mobile number and both ids go through AppUtils.encryptAes here, while
                    // the text fields are added by ViewUtils.putTrimmedTextEntry under their own
                    // keys.
                    transferData.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                    ViewUtils.putTrimmedTextEntry(bankInput, transferData, "bank_name");
                    ViewUtils.putTrimmedTextEntry(accountNumberInput, transferData, "account_number");
                    ViewUtils.putTrimmedTextEntry(ifscInput, transferData, "ifsc");
                    transferData.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
                    transferData.put("sender_id", AppUtils.encryptAes(beneficiary.getSender_id()));
                    ViewUtils.putTrimmedTextEntry(amountInput, transferData, "amount");
                    ViewUtils.putTrimmedTextEntry(beneficiaryNameInput, transferData, "name");
                    // Set before sending so that navigateAfterLogin parses the reply as a transfer
                    // result.
                    requestMode = TRANSFER_MODE;
                    new ApiRequestTask(this, this, ApiUrls.NETLINK_TRANSFER, transferData, this, true).sendRequest();
                }
            }
        }
    }

    public void onTransferClick(View view) {
        BigDecimal Amount;
        try {
            // Blank or non-numeric text throws and is treated as zero, so it fails the amount
            // check below.
            Amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            Amount = BigDecimal.ZERO;
        }
        Boolean cancel = false;
        // Checks run in order and stop at the first failure, so only one message shows at a time;
        // bank and IFSC are not checked.
        if (ViewUtils.isTextInputEqualTo(beneficiaryNameInput, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
            cancel = true;
        } else if (ViewUtils.isTextInputEqualTo(accountNumberInput, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_account_number));
            cancel = true;
        } else if (Amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            cancel = true;
        }
        if (!cancel) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonLabel = getResources().getString(R.string.yes);
            // Yes closes the dialog and opens EnterPIN for a result; the actual transfer waits for
            // onActivityResult.
            DialogButton positiveButton = new DialogButton(positiveButtonLabel, R.drawable.ic_baseline_check_30, new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(@NonNull ConfirmDialog dialog) {
                    dialog.dismiss();
                    Intent enterPIN = new Intent(NetlinkMoneyTransfer.this, EnterPIN.class);
                    enterPIN.putExtra("isRecharge", true);
                    enterPIN.putExtra("ServiceType", "NETLINK_DMT");
                    startActivityForResult(enterPIN, 9874);
                }
            });
            String negativeButtonLabel = getResources().getString(R.string.no);
            // No only dismisses the dialog, leaving the form as it was.
            ConfirmDialog.DialogListener dialogListener = new DialogDismissListener();
            DialogButton negativeButton = new DialogButton(negativeButtonLabel, R.drawable.ic_baseline_close_24, dialogListener);
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(this, title, message, false, positiveButton, negativeButton);
            confirmationDialog.show();
        }
    }

    public void onViewChargesClick(View view) {
        BigDecimal Amount;
        try {
            Amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            Amount = BigDecimal.ZERO;
        }
        Boolean cancel = false;
        // Same rule as on transfer: anything that parses to zero or less, including unparsable
        // text, is refused.
        if (Amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            cancel = true;
        }
        if (!cancel) {
            // Set before the request so the reply is parsed as a charges result.
            requestMode = CHARGES_MODE;
            HashMap<String, String> chargesData = new HashMap<>();
            IntentUtils.putEntries("1", chargesData, "mode", "1", "dmt2");
            // The amount is sent as the trimmed typed text, not as the parsed BigDecimal.
            chargesData.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            new ApiRequestTask(this, this, ApiUrls.CALCULATE_CHARGES, chargesData, this, true).sendRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankInput = (TextInputEditText) findViewById(R.id.txtBank);
        beneficiaryNameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        ifscInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);
        viewChargesButton = (Button) findViewById(R.id.btnViewCharges);
        chargesLayout = (RoundRectView) findViewById(R.id.chargesLayout);
        amountText = (TextView) findViewById(R.id.tvAmount);
        chargesText = (TextView) findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // The form is prefilled only when both extras are present; otherwise beneficiary and
        // mobileNumber keep their null defaults.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (NetlinkBeneficiary) intent.getSerializableExtra("Beneficiary");
            bankInput.setText(beneficiary.getBank_name());
            beneficiaryNameInput.setText(beneficiary.getName());
            accountNumberInput.setText(beneficiary.getAccount_no());
            ifscInput.setText(beneficiary.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // Any change to the amount hides the transfer button and clears the shown charges, so
        // charges shown for an earlier amount disappear and View Charges must be pressed again
        // before the transfer button comes back.
        amountInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferButton.setVisibility(View.GONE);
                amountText.setText("");
                chargesText.setText("");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // Replies with isError true are ignored, as are replies while requestMode is still 0.
        if (!isError) {
            if (requestMode.compareTo(CHARGES_MODE) == 0) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    // CODE_95 marks a successful charges calculation, and message is then an
                    // object holding amount and charges. CODE_70 shows the server's failure text,
                    // and any other status leaves the screen unchanged.
                    if (status.equals(StatusCodes2.CODE_95.toString())) {
                        JSONObject jsonMsg = json.getJSONObject("message");
                        String amount = jsonMsg.getString("amount");
                        BigDecimal Amount;
                        try {
                            // Unparsable values fall back to zero, and the display is rounded
                            // half-up to two places: "12.345" shows as 12.35 and "abc" as 0.00.
                            Amount = new BigDecimal(amount);
                        } catch (Exception e) {
                            Amount = BigDecimal.ZERO;
                        }
                        amountText.setText(Amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String charges = jsonMsg.getString("charges");
                        BigDecimal Charges;
                        try {
                            Charges = new BigDecimal(charges);
                        } catch (Exception e) {
                            Charges = BigDecimal.ZERO;
                        }
                        chargesText.setText(Charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Only a successful charges reply reveals the transfer button and the
                        // charges panel.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (status.equals(StatusCodes2.CODE_70.toString())) {
                        String message = json.getString("message");
                        AppUtils.showToast(NetlinkMoneyTransfer.this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(TRANSFER_MODE) == 0) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String message = json.getString("message");
                    // CODE_27 marks a successful transfer; any other status just shows the server
                    // message.
                    if (status.equals(StatusCodes2.CODE_27.toString())) {
                        AppUtils.showToast(NetlinkMoneyTransfer.this, message);
                        // res is optional: when it or its keys are absent, ref_no and txn_id
                        // become empty strings.
                        JSONObject res = json.optJSONObject("res");
                        String ref_no = res != null ? res.optString("ref_no") : "";
                        String txn_id = res != null ? res.optString("txn_id") : "";

                        // Go to Receipt Activity
                        Intent receipt = new Intent(NetlinkMoneyTransfer.this, DMTReceipt.class);
                        receipt.putExtra("BeneficiaryCode", beneficiary.getBeneficiary_id());
                        receipt.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        receipt.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        receipt.putExtra("Bank", beneficiary.getBank_name());
                        receipt.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        // Mode and FailedAmount are fixed values, SuccessAmount repeats the typed
                        // amount, and CCF is the charges text from the last charges reply.
                        receipt.putExtra("Mode", "IMPS");
                        receipt.putExtra("Amount", amountInput.getText().toString().trim());
                        receipt.putExtra("ReferenceNumber", ref_no);
                        receipt.putExtra("RequestID", txn_id);
                        receipt.putExtra("Message", message);
                        receipt.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        receipt.putExtra("FailedAmount", "0");
                        receipt.putExtra("CCF", chargesText.getText().toString().trim());

                        String Status = getResources().getString(R.string.success);
                        receipt.putExtra("Status", Status);

                        startActivity(receipt);
                        // Finishing removes this screen, so going back from the receipt does not
                        // return to the filled form.
                        finish();
                    } else {
                        AppUtils.showToast(NetlinkMoneyTransfer.this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
