/*
 * Confirmation screen for a landline bill payment. It shows the operator, STD code, number, amount
 * and optional account number passed in by the launching screen, and lets the user attach or
 * remove a promocode. On confirm it either opens a PIN screen, whose result returns through
 * onActivityResult under code 9874, or submits at once. submitRecharge sends the encrypted fields
 * to the landline recharge endpoint and finishes with a SUBMITTED response. onResult stores a
 * wallet balance and requests payment options; their callback, onPaymentOptions, builds a dialog
 * with wallet and UPI choices.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.StringCallback;
import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;
import app.recharge.dialogs.LandlineAmountCheck;
import app.recharge.dialogs.LandlineConfirmPayment;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;

import util.IntentUtils;

/**
 * Implements both StringCallback interfaces and PaymentOptionsListener so that network helpers
 * handed this activity can call back onResult, onResult2 and onPaymentOptions.
 */
public class LandlineBillConfirm extends AppCompatActivity implements StringCallback, com.fennotro.data.StringCallback, PaymentOptionsListener {

    public LinearLayout linearLayout, promocodeLayout;
    /**
     * pinValidated is "0" after the PIN check is skipped and "1" after a successful PIN entry.
     * walletBalance stays "0.00" until onResult replaces it, and the payment dialog shows whatever
     * value it holds.
     */
    public String operator, landlineNumber, amount, accountNumber, operatorId, stdCode, pinValidated = "1", walletBalance = "0.00";
    public TextView operatorText, landlineNumberText, amountText, accountNumberText, stdCodeText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeIcon;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry result, 1234: selected promocode
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A true "Status" extra means the PIN was accepted; a false or missing value leaves
            // the recharge unsubmitted and the screen open.
            if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                // "1" is also the checkToken value that submitRecharge encrypts and sends.
                pinValidated = "1";
                submitRecharge(pinValidated);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeID = data.getStringExtra("promocode_id"), promocode = data.getStringExtra("promocode"), promocodeDescription = data.getStringExtra("description");
            promocodeIdText.setText(promocodeID);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(promocodeDescription);
            // Shows the chosen promocode panel and hides the apply link; the remove icon set up in
            // onCreate reverses both.
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else {
            // Only request code 0 is forwarded to ApiResponseHandler. Any other unmatched result,
            // such as 9874 or 1234 returned without RESULT_OK, is ignored.
            if (requestCode == 0) {
                ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onConfirmClick(View view) {
        Boolean validatePin = true;

        // PIN validation is on unless the user turned it off
        SharedPreferences preferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        // With no stored key the check stays on. With the key stored as false, onConfirmClick
        // skips the PIN screen and submits with "0".
        if (preferences.contains("validate_pin")) {
            validatePin = preferences.getBoolean("validate_pin", false);
        }

        if (validatePin) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Landline");
            startActivityForResult(intent, 9874);
        } else {
            // Marks that no PIN was entered; the same "0" becomes the checkToken sent to the
            // server.
            pinValidated = "0";
            submitRecharge("0");
        }
    }

    @Override
    public void onPaymentOptions(Boolean packageAmount, Boolean walletEnabled, Boolean virtualNumberEnabled, Boolean upiEnabled, Boolean dmrEnabled, Boolean teldevikDMREnabled, String adminBankName, String ifscCode, String accountNo, String accountName, Boolean isVerified, String maximumPrepaidBalanceLimit) {
        // Reads the balance stored by onResult, or "0.00" if onResult has not run.
        String walletBalance = this.walletBalance;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View paymentMenuDialog = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = paymentMenuDialog.findViewById(R.id.wallet_layout), upiLayout = paymentMenuDialog.findViewById(R.id.upi_layout);
        TextView walletNameText = paymentMenuDialog.findViewById(R.id.tvWallet), balanceText = paymentMenuDialog.findViewById(R.id.tvWalletBalance);

        // Of the options received, only upiEnabled changes what the dialog shows.
        if (upiEnabled) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet label is built by formatting the app_name_wallet string with the app name.
        walletNameText.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        balanceText.setText(walletBalance);

        dialog.setView(paymentMenuDialog);

        AlertDialog alertDialog = dialog.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both click handlers receive the dialog instance, and the wallet handler also gets the
        // balance view.
        walletLayout.setOnClickListener(new LandlineAmountCheck(this, alertDialog, balanceText));
        upiLayout.setOnClickListener(new LandlineConfirmPayment(this, alertDialog));
    }

    /**
     * checkToken is "1" after a PIN entry and "0" when the check is skipped. Every value is
     * AES-encrypted through AppUtils before it is sent.
     */
    public void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("landline_std_code", AppUtils.encryptAes(stdCode));
        params.put("landline_number", AppUtils.encryptAes(landlineNumber));
        params.put("landline_operator", AppUtils.encryptAes(operatorId));
        params.put("landline_amount", AppUtils.encryptAes(amount));
        params.put("account_number", accountNumber.equals("") ? AppUtils.encryptAes("") : AppUtils.encryptAes(accountNumber));
        // The promocode ID comes from its text view, which is empty when no code was applied or
        // after the code was removed.
        params.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(checkToken));

        ServerRequestSender serverRequestSender = new ServerRequestSender(this, ApiUrls.LANDLINE_RECHARGE, params);
        serverRequestSender.send();

        Intent intent = new Intent(this, Landline.class);
        // The result handed back to the caller reports SUBMITTED right after send(), without
        // waiting for the server's answer.
        intent.putExtra("Response", StatusCodes2.SUBMITTED.toString());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResult(String result) {
        // Keeps the balance for onPaymentOptions, which the payment options request started on the
        // next line calls back into.
        walletBalance = result;
        new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<>(), this, true, 3).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline_bill_confirm);
        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        stdCodeText = findViewById(R.id.tvSTDCode);
        landlineNumberText = findViewById(R.id.tvLandlineNumber);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        linearLayout = findViewById(R.id.linear);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The fields are filled only when all seven extras are present.
        if (intent.hasExtra("Operator") && intent.hasExtra("STDCode") && intent.hasExtra("LandlineNumber") && intent.hasExtra("Amount") && intent.hasExtra("AccountNumber") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operator = intent.getStringExtra("Operator");
            landlineNumber = intent.getStringExtra("LandlineNumber");
            amount = intent.getStringExtra("Amount");
            accountNumber = intent.getStringExtra("AccountNumber");
            operatorId = intent.getStringExtra("OperatorID");
            stdCode = intent.getStringExtra("STDCode");
        }

        landlineNumberText.setText(landlineNumber);
        amountText.setText(amount);
        operatorText.setText(operator);
        stdCodeText.setText(stdCode);
        accountNumberText.setText(accountNumber);
        // Hides the account number row when the caller passed an empty account number.
        if (accountNumber.equals("")) {
            linearLayout.setVisibility(View.GONE);
        }

        // The operator logo arrives as bytes and is decoded to a bitmap by AppUtils.
        byte[] logo = intent.getByteArrayExtra("OperatorImage");
        Bitmap bitmap = AppUtils.bytesToBitmap(logo);
        operatorImage.setImageBitmap(bitmap);

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the amount, operator ID and service type; the chosen code returns under
                // request code 1234.
                Intent intent = new Intent(LandlineBillConfirm.this, SelectPromocode.class);
                intent.putExtra("recharge_amount", amount);
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Landline");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ID text means the next submitRecharge sends an empty promocode ID.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeIcon);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes the screen before the super call returns.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult2(String result) {
        // Returns the given response string to the caller unchanged and closes this screen.
        Intent intent = new Intent(this, Landline.class);
        intent.putExtra("Response", result);

        setResult(RESULT_OK, intent);
        finish();
    }
}
