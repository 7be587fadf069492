/*
 * Shows the loan payment details passed from Loan, lets the user edit the amount and attach a
 * promocode, then submits the payment. Confirming checks the amount first. It then either opens
 * EnterPIN or, when PIN entry is turned off, submits at once; a verified PIN comes back through
 * onActivityResult and also submits. submitLoan sends the fields and immediately returns CODE_15
 * to Loan, which shows its submitted dialog. onPaymentOptions builds a wallet and UPI choice
 * dialog from the stored walletBalance, and onResult2 returns whatever status code it receives to
 * Loan in the same way.
 */
package com.fennotro.recharge.more_services;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectPromocode;

import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;
import app.recharge.listeners.LoanBalanceCheckListener;
import app.recharge.listeners.LoanPurchaseListener;

import forms.FormUtils;

import in.srplus.R;

import java.util.HashMap;

import util.IntentUtils;

public class LoanConfirm extends AppCompatActivity implements StringCallback, callbacks.StringCallback, PaymentOptionsListener {

    public TextView operatorView, loanNumberView, customerMobileView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImageView, removePromocodeIcon;
    public LinearLayout promocodeLayout;

    /**
     * walletBalance stays "0.00" until onResult stores a reply; pinStatus records "1" after a PIN
     * check or "0" when the check was skipped.
     */
    public String operatorId, operatorName, loanNumber, customerMobile, walletBalance = "0.00", pinStatus = "1";

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_confirm);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        loanNumberView = findViewById(R.id.tvLoanNumber);
        customerMobileView = findViewById(R.id.tvCustomerMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All six extras sent by Loan.onProceedClick must be present; otherwise the views stay
        // empty and operatorId and the other detail fields stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("LoanNumber") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("CustomerMobileNumber")) {
            operatorName = intent.getStringExtra("Operator");
            loanNumber = intent.getStringExtra("LoanNumber");
            String amountString = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            customerMobile = intent.getStringExtra("CustomerMobileNumber");

            loanNumberView.setText(loanNumber);
            customerMobileView.setText(customerMobile);
            amountInput.setText(amountString);
            operatorView.setText(operatorName);

            byte[] operatorImage = intent.getByteArrayExtra("OperatorImage");
            // The icon arrives as bytes and is decoded back into a bitmap for display.
            operatorImageView.setImageBitmap(AppUtils.bytesToBitmap(operatorImage));
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SelectPromocode receives the current amount, operator id and service type, and
                // its choice comes back under request code 1234.
                Intent applyPromocode = new Intent(LoanConfirm.this, SelectPromocode.class);
                FormUtils.putEditTextExtra(amountInput, applyPromocode, "recharge_amount");
                applyPromocode.putExtra("operator_id", operatorId);
                applyPromocode.putExtra("service_type", "Loan Emi");
                startActivityForResult(applyPromocode, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id view matters because submitLoan reads the promocode id from it.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeIcon);
    }

    /**
     * The amount must parse and be above zero. For example, "abc" becomes 0.0 and "-5" becomes
     * -5.0, both rejected with an error on the field, while "250" goes on to the PIN step.
     */
    public void onConfirmClick(View view) {
        boolean cancel = false;

        Double amount = 0.0;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            cancel = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            cancel = true;
        }

        if (cancel) {
            final SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // PIN entry is required unless it has been explicitly turned off
            Boolean isValidatePIN = true;
            // getBoolean's default is never reached, because contains was checked first.
            if (sharedPreferences.contains("validate_pin")) {
                isValidatePIN = sharedPreferences.getBoolean("validate_pin", false);
            }

            if (isValidatePIN) {
                Intent sendInformation = new Intent(LoanConfirm.this, EnterPIN.class);
                sendInformation.putExtra("isRecharge", true);
                sendInformation.putExtra("ServiceType", "Loan Emi");
                // EnterPIN answers through onActivityResult under request code 9874.
                startActivityForResult(sendInformation, 9874);
            } else {
                pinStatus = "0";
                // Without PIN entry the request is sent at once with "0".
                submitLoan("0");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Boolean status = IntentUtils.getBooleanExtra(data, "Status", false);
                    if (status) {
                        pinStatus = "1";
                        submitLoan("1");
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String promocodeID = data.getStringExtra("promocode_id");
                    String promocode = data.getStringExtra("promocode");
                    String promocodeDescription = data.getStringExtra("description");

                    promocodeIdView.setText(promocodeID);
                    promocodeView.setText(promocode);
                    promocodeDescriptionView.setText(promocodeDescription);
                    promocodeLayout.setVisibility(View.VISIBLE);
                    applyPromocodeView.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onPaymentOptions(Boolean shouldShowRecharge, Boolean shouldShowWallet, Boolean shouldShowRazorpay, Boolean shouldShowUPI, Boolean shouldShowAeps, Boolean shouldShowCashfree, String razorPayMerchantName, String cashFreeMerchantName, String upi_ids, String razorpay_ids, Boolean BbpsOptional, String bbpsCategory) {
        String amount = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(LoanConfirm.this);
        View customDialog = LayoutInflater.from(LoanConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView rlWalletLayout = customDialog.findViewById(R.id.wallet_layout);
        RoundRectView rlUPILayout = customDialog.findViewById(R.id.upi_layout);
        TextView tvWallet = customDialog.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = customDialog.findViewById(R.id.tvWalletBalance);

        if (shouldShowUPI) {
            rlUPILayout.setVisibility(View.VISIBLE);
        } else {
            rlUPILayout.setVisibility(View.GONE);
        }

        // The wallet label is the app name formatted into the app_name_wallet string.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(amount);

        builder.setView(customDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        rlWalletLayout.setOnClickListener(new LoanBalanceCheckListener(LoanConfirm.this, alertDialog, tvWalletBalance));
        rlUPILayout.setOnClickListener(new LoanPurchaseListener(LoanConfirm.this, alertDialog));
    }

    @Override
    public final void onResult(String walletBalance) {
        this.walletBalance = walletBalance;
        ResponseHandler responseHandler = new ResponseHandler(this, LoanConfirm.this, ApiUrls.WALLET_BALANCE_URL, new HashMap<>(), this, true, 3);
        responseHandler.execute();
    }

    /**
     * payment_method is sent as checkToken: "1" after a verified PIN and "0" when PIN entry is
     * off. The identifiers and the promocode id are encrypted one by one, and FormUtils.putText
     * adds the amount from the field.
     */
    public final void submitLoan(final String payment_method) {
        HashMap<String, String> params = new HashMap<>();
        params.put("loan_number", AppUtils.encryptAes(loanNumber));
        params.put("operator_id", AppUtils.encryptAes(operatorId));
        params.put("customer_mobile_number", AppUtils.encryptAes((customerMobile)));
        FormUtils.putText(amountInput, params, "amount");
        // Reads the hidden id view, which the remove icon clears.
        params.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(payment_method));

        ServerRequestSender serverRequestSender = new ServerRequestSender(LoanConfirm.this, ApiUrls.LOAN_PAYMENT_URL, params);
        serverRequestSender.send();

        // The caller is told the request was submitted without waiting for the server reply
        Intent process = new Intent(this, Loan.class);
        process.putExtra("Response", StatusCodes2.CODE_15.toString());
        setResult(RESULT_OK, process);
        finish();
    }

    @Override
    public final void onResult2(String statusCode) {
        Intent process = new Intent(LoanConfirm.this, Loan.class);
        process.putExtra("Response", statusCode);
        setResult(RESULT_OK, process);
        finish();
    }
}
