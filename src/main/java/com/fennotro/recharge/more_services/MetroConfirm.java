/*
 * Confirms a metro recharge before it is sent, showing the operator, card number, amount and icon
 * that Metro passed in its intent. The user can attach or clear a promo code through
 * SelectPromocode (request 1234). Confirming either asks for a PIN through EnterPIN (request 9874)
 * or, when the saved preference turns that off, submits at once. submitRecharge sends the
 * encrypted request and finishes with REQUEST_SUBMITTED for Metro's 7001 handler. Separately,
 * onResult stores a wallet balance and requests payment options, whose answer onPaymentOptions
 * shows as a payment menu dialog.
 */
package com.fennotro.recharge.more_services;

import android.app.AlertDialog;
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


import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectPromocode;

import forms.FormUtils;

import in.srplus.R;

import util.IntentUtils;

import app.recharge.listeners.MetroBalanceCheckListener;
import app.recharge.listeners.MetroPurchaseListener;

import app.network.ApiResponseHandler;

import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;

import java.util.HashMap;

/**
 * onResult and onPaymentOptions form a chain that ends in the payment menu dialog, while onResult2
 * ends the screen with whatever result string it receives.
 */
public class MetroConfirm extends AppCompatActivity implements StringCallback, callbacks.StringCallback, PaymentOptionsListener {

    public Button confirmButton;
    public TextView amountText, operatorText, numberText, promocodeText, promocodeDescriptionText,
            promocodeIdText, applyPromocodeText;
    public LinearLayout promocodeLayout;
    public ImageView operatorImage, removePromocodeButton;
    /**
     * checkState becomes "1" after a verified PIN and "0" when the PIN is skipped; walletBalance
     * shows "0.00" until onResult replaces it.
     */
    public String operatorName, number, checkState = "1", operatorId, walletBalance = "0.00";

    // Sends the recharge request and returns to the previous screen with a submitted status
    public final void submitRecharge(String otp) {
        // Each field is encrypted before sending; the amount comes from the displayed amount text,
        // and promocode_id is whatever the hidden ID text holds, which is empty after a promo code
        // is removed.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("number", AppUtils.encryptAes(number));
        hashMap.put("operator_id", AppUtils.encryptAes(operatorId));
        FormUtils.putText(amountText, hashMap, "amount");
        hashMap.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        // checkToken mirrors checkState: "1" after EnterPIN reports success, "0" when the PIN
        // check is turned off.
        hashMap.put("checkToken", AppUtils.encryptAes(otp));
        ServerRequestSender requestSender = new ServerRequestSender(this, ApiUrls.METRO_RECHARGE, hashMap);
        requestSender.send();

        // The result is set right after the request is handed to ServerRequestSender, without
        // waiting for the server's reply, so Metro always shows the submitted dialog on this path.
        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", ResponseCodes.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The recharge is sent only when EnterPIN returns a true "Status"; any other
                    // outcome leaves the user on this screen.
                    if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                        checkState = "1";
                        submitRecharge("1");
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra("promocode_id");
                    String promocode = data.getStringExtra("promocode");
                    String description = data.getStringExtra("description");
                    promocodeIdText.setText(id);
                    promocodeText.setText(promocode);
                    promocodeDescriptionText.setText(description);
                    promocodeLayout.setVisibility(View.VISIBLE);
                    applyPromocodeText.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 0) {
            // Request code 0 is passed on to ApiResponseHandler's static result handler.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        // The PIN is required by default and is skipped only when "pin_pref" stores validate_pin
        // as false.
        Boolean show_pin = true;
        SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (pref.contains("validate_pin")) {
            show_pin = pref.getBoolean("validate_pin", false);
        }
        if (show_pin) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Metro");
            startActivityForResult(intent, 9874);
        } else {
            checkState = "0";
            submitRecharge("0");
        }
    }

    @Override
    public final void onPaymentOptions(Boolean walletAllowed, Boolean cc, Boolean dc, Boolean upi, Boolean nb,
                                       Boolean paytm, String instaPayDisplay, String walletUserName, String aepsUserName,
                                       String bharatPayDisplay, Boolean bharatPayAepsVisibility, String bharatPayBalance) {
        String wallet_balance = walletBalance;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
        // The UPI option is shown only when upi is true, while the wallet option is always shown.
        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(wallet_balance);
        alertDialog.setView(view);
        AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        // Both listeners receive the dialog so they can dismiss it; the wallet listener also gets
        // the balance view.
        walletLayout.setOnClickListener(new MetroBalanceCheckListener(this, alert, tvWalletBalance));
        upiLayout.setOnClickListener(new MetroPurchaseListener(this, alert));
    }

    @Override
    public final void onResult(String result) {
        // The balance is stored before payment options are requested, so the dialog built in
        // onPaymentOptions shows it.
        walletBalance = result;
        PaymentOptionsListener paymentOptionsListener = this;
        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<>(), paymentOptionsListener, Boolean.TRUE, 3);
        responseHandler.execute();
    }

    @Override
    public final void onResult2(String result) {
        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_confirm);
        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        operatorText = findViewById(R.id.tvOperator);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        // All five extras must be present; if any is missing, the views stay at their layout
        // defaults and number and operatorId stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            numberText.setText(number);
            amountText.setText(amount);
            operatorText.setText(operatorName);
            byte[] bytes = intent.getByteArrayExtra("OperatorImage");
            Bitmap bitmap = AppUtils.bytesToBitmap(bytes);
            operatorImage.setImageBitmap(bitmap);
        }
        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(MetroConfirm.this, SelectPromocode.class);
                // Sends the displayed amount, the operator ID and the service type; the chosen
                // code comes back through request 1234.
                com.fennotro.ViewUtils.putTextExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Metro");
                startActivityForResult(intent, 1234);
            }
        });
        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clearing the hidden ID makes submitRecharge send an empty promocode_id, and the
                // apply link is shown again.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });
        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
