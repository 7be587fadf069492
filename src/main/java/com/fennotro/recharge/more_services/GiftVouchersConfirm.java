/*
 * Shows the gift-voucher order passed in from GiftVouchers, lets the user attach or clear a
 * promocode, then submits the order. onConfirmClick either asks for a PIN through EnterPIN under
 * 9874 or submits at once. submitRecharge encrypts the fields, posts them to the gift-voucher
 * recharge URL, returns CODE_15 to GiftVouchers straight away and closes. A separate path begins
 * with a balance reply in onResult: it stores the balance and requests payment options, and
 * onPaymentOptions then builds a wallet/UPI chooser. onResult2 hands any other status straight
 * back to the caller.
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
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectPromocode;

import in.srplus.R;

import java.util.HashMap;

import forms.FormUtils;

import app.network.ApiResponseHandler;

import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;

import app.recharge.listeners.GiftVoucherPayListener;
import app.recharge.listeners.GiftVouchersWalletCheckListener;


import util.IntentUtils;

public class GiftVouchersConfirm extends AppCompatActivity implements StringCallback, PaymentOptionsListener, callbacks.StringCallback {

    /**
     * checkToken mirrors the token last passed to submitRecharge: "1" after PIN entry, "0" when no
     * PIN is asked. walletBalance holds the last balance from onResult and starts at "0.00".
     */
    public String operatorId, operatorName, number, checkToken = "1", walletBalance = "0.00";
    public TextView operatorText, numberText, amountText, applyPromocodeText;
    public LinearLayout promocodeLayout;
    public ImageView operatorImage, removePromocodeIcon;
    public TextView promocodeIdText, promocodeText, promocodeDescriptionText;

    public Button confirmButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers_confirm);

        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);

        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present; if any is missing, every view keeps its layout text and
        // operatorId stays null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {

            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberText.setText(number);
            amountText.setText(amount);
            operatorText.setText(operatorName);

            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            Bitmap bitmap = AppUtils.bytesToBitmap(byteArray);
            operatorImage.setImageBitmap(bitmap);
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the shown amount, the operator ID and the service type, and
                // its choice comes back under 1234.
                Intent i = new Intent(GiftVouchersConfirm.this, SelectPromocode.class);
                com.fennotro.ViewUtils.putTextExtra(amountText, i, "recharge_amount");
                i.putExtra("operator_id", operatorId);
                i.putExtra("service_type", "Gift Vouchers");
                startActivityForResult(i, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the ID view matters because submitRecharge always sends promocode_id
                // from this view.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeIcon);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onConfirmClick(View view) {
        SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // PIN entry is required unless the preference explicitly turns it off
        boolean validatePin = preferences.contains("validate_pin") ? preferences.getBoolean("validate_pin", false) : true;
        if (validatePin) {
            Intent i = new Intent(this, EnterPIN.class);
            i.putExtra("isRecharge", true);
            i.putExtra("ServiceType", "Gift Vouchers");
            startActivityForResult(i, 9874);
        } else {
            // Skips EnterPIN and sends token "0" directly.
            checkToken = "0";
            submitRecharge("0");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Only a true Status extra leads to a submit; a false or missing one leaves the screen
            // open with nothing sent.
            if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                checkToken = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdText.setText(promocodeId);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);

        } else if (requestCode == 0) {
            // Results for request code 0 are passed to ApiResponseHandler's static handler.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every field except amount is encrypted with AppUtils.encryptAes, and amount is added from
     * amountText by FormUtils.putText. The result handed to GiftVouchers is always CODE_15, set
     * right after send() without checking its outcome.
     */
    public final void submitRecharge(String token) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("number", AppUtils.encryptAes(number));
        postData.put("operator_id", AppUtils.encryptAes(operatorId));
        FormUtils.putText(amountText, postData, "amount");
        postData.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        postData.put("checkToken", AppUtils.encryptAes(token));
        ServerRequestSender serverRequestSender = new ServerRequestSender(this, ApiUrls.GIFT_VOUCHER_RECHARGE, postData);
        serverRequestSender.send();

        Intent i = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        i.putExtra("Response", StatusCodes2.CODE_15.toString());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public final void onPaymentOptions(Boolean isWalletEnable, Boolean isPaytmEnabled, Boolean isPayUEnabled, Boolean isUPIEnabled, Boolean isRazorPayEnabled, Boolean isCashfreeEnabled, String paytmAppName, String paytmAppStage, String payuAppName, String razorPayAppName, Boolean isPhonePeEnabled, String phonePeAppName) {
        String balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(GiftVouchersConfirm.this);

        LayoutInflater inflater = LayoutInflater.from(GiftVouchersConfirm.this);
        View view = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) view.findViewById(R.id.upi_layout);
        TextView walletName = (TextView) view.findViewById(R.id.tvWallet);
        TextView walletBalance = (TextView) view.findViewById(R.id.tvWalletBalance);

        // Only the UPI option's visibility depends on the flags passed in; the wallet option keeps
        // its layout visibility.
        if (isUPIEnabled) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        walletName.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalance.setText(balance);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The wallet listener receives the dialog and the balance TextView, while the UPI listener
        // receives only the dialog.
        walletLayout.setOnClickListener(new GiftVouchersWalletCheckListener(this, dialog, walletBalance));

        upiLayout.setOnClickListener(new GiftVoucherPayListener(this, dialog));
    }

    @Override
    public final void onResult(String balance) {
        // The balance is stored before the payment-options request so onPaymentOptions can show
        // it; the request itself sends an empty map.
        walletBalance = balance;
        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<>(), this, true, 3);
        responseHandler.execute();
    }

    @Override
    public final void onResult2(String status) {
        // Passes the status string back unchanged, and GiftVouchers.onActivityResult maps it to a
        // message.
        Intent i = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        i.putExtra("Response", status);
        setResult(RESULT_OK, i);
        finish();
    }
}
