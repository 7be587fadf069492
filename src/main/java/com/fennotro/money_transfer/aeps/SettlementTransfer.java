/*
 * Sends a settlement transfer request for an entered amount after the user confirms and enters a
 * PIN. The SettlementType extra picks the target wallet, which sets the title and is sent as
 * transfer_type. onTransferClick checks the amount, asks for confirmation and launches EnterPIN.
 * onActivityResult sends the request only when EnterPIN returns a true Status, and
 * navigateAfterLogin shows the server message and closes the screen on status "1". onResultUpdate
 * supplies the upper limit that the amount check applies.
 */
package com.fennotro.money_transfer.aeps;

import forms.FormUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.TypeCodes;
import com.fennotro.data.ViewUtils;

import limits.AepsLimitView;
import in.srplus.R;
import util.IntentUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class SettlementTransfer extends AppCompatActivity implements LoginResultCallback, AepsLimitView {

    public EditText amountInput;
    public Button transferButton;
    public TextView helperText;

    /**
     * settlementType stays 0 when no extra is given. maxAmount is 0.0 until onResultUpdate sets
     * the limit.
     */
    public Integer settlementType = 0;
    public Double maxAmount = 0.0;

    public void onTransferClick(View v) {

        Boolean isValid = true;

        BigDecimal amount;

        // Blank or non-numeric input becomes zero, so it fails the positive-amount check below.
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        }catch (Exception e){
            amount = BigDecimal.ZERO;
        }

        // A compareTo result below 1 means zero or negative, so both 0.00 and -5 are rejected.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            isValid = false;
        } else if (helperText.getVisibility() == View.VISIBLE) {
            if (amount.doubleValue() > maxAmount) {
                amountInput.setError(helperText.getText());
                amountInput.requestFocus();
                isValid = false;
            }
        }

        if (isValid.equals(true)) {
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonCaption = getResources().getString(R.string.yes);
            DialogButton positiveButton = new DialogButton(positiveButtonCaption, R.drawable.ic_baseline_check_30, new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(SettlementTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Settlement");
                    // Request code 9874 links this launch to the check in onActivityResult.
                    startActivityForResult(intent, 9874);
                }
            });
            String negativeButtonCaption = getResources().getString(R.string.no);
            DialogButton negativeButton = new DialogButton(negativeButtonCaption, R.drawable.ic_baseline_close_24, new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            });
            new ConfirmationDialog(this, title, message, false, positiveButton, negativeButton).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean isSuccess = IntentUtils.getBooleanExtra(data, "Status", false);
                    if (isSuccess) {
                        HashMap<String, String> user = new HashMap<>();
                        // Reads the amount from the field again at this point, not from the value
                        // checked in onTransferClick.
                        FormUtils.putText(amountInput, user, "amount");
                        user.put("transfer_type", AppUtils.encryptAes(settlementType.toString()));
                        new ApiRequestTask(this, this, ApiUrls.settlementTransferUrl, user, this, Boolean.TRUE).sendRequest();
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_transfer);

        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        helperText = findViewById(R.id.tvHelperText);

        Intent intent = getIntent();
        if (intent.hasExtra("SettlementType")) {
            settlementType = intent.getIntExtra("SettlementType", 0);
            // Any type other than RECHARGE_WALLET gets the DMT title. Without the extra, the type
            // stays 0 and the plain transfer title set above remains.
            if (settlementType.compareTo(TypeCodes.RECHARGE_WALLET) == 0) {
                getSupportActionBar().setTitle(R.string.transfer_to_recharge_wallet);
            } else {
                getSupportActionBar().setTitle(R.string.transfer_to_dmt_wallet);
            }
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                String message = object.getString("message");
                AppUtils.showToast(this, message);
                if(status.equals("1")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onResultUpdate(int type, Boolean status, Double maxAmount) {
        this.maxAmount = maxAmount == null ? 0.0 : maxAmount;
        BigDecimal amount;
        try {
            // A null limit fails unboxing and falls back to zero. stripTrailingZeros followed by
            // toPlainString turns 25000.0 into "25000" rather than "2.5E+4".
            amount = new BigDecimal(maxAmount);
        }catch (Exception e){
            amount = BigDecimal.ZERO;
        }
        helperText.setText("Maximum amount for settlement is ₹ " + amount.stripTrailingZeros().toPlainString() + ".");
        helperText.setVisibility(View.VISIBLE);
    }
}
