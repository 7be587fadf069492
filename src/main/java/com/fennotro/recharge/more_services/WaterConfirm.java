/*
 * Shows the water bill details passed from Water, optionally applies a promocode chosen in
 * SelectPromocode, and sends the payment request. Confirming either goes through the EnterPIN
 * screen or submits at once, depending on the stored validate_pin preference. Submission sends
 * encrypted parameters and returns REQUEST_SUBMITTED to the caller straight away. A separate path
 * takes a wallet balance through onResult, fetches payment options, and shows a wallet/UPI choice
 * dialog.
 */
package com.fennotro.recharge.more_services;

import forms.FormUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import util.IntentUtils;
import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;
import app.recharge.listeners.WaterPaymentSubmitListener;
import app.recharge.listeners.WaterWalletCheckListener;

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

public class WaterConfirm extends AppCompatActivity implements StringCallback, PaymentOptionsListener, callbacks.StringCallback {

    public TextView operatorText, consumerIdText, amountText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeIcon;
    public LinearLayout promocodeLayout;
    /**
     * checkToken is sent with the payment as "1" after a successful PIN check and "0" when the PIN
     * step is skipped. walletBalance holds "0.00" until onResult stores a real balance.
     */
    public String operatorName, consumerId, operatorId, checkToken = "1", walletBalance = "0.00";

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 pairs with the EnterPIN launch. The payment is submitted only when the returned
        // Status extra is true, and a missing extra counts as false.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Boolean status = IntentUtils.getBooleanExtra(data, "Status", false);

                    if (status) {
                        checkToken = "1";
                        submitRecharge(checkToken);
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String promocodeId = data.getStringExtra("promocode_id");
                    String promocodeName = data.getStringExtra("promocode");
                    String promocodeDescription = data.getStringExtra("description");

                    promocodeIdText.setText(promocodeId);
                    promocodeText.setText(promocodeName);
                    promocodeDescriptionText.setText(promocodeDescription);

                    promocodeLayout.setVisibility(View.VISIBLE);
                    applyPromocodeText.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 0) {
            // Results with request code 0 are forwarded to ApiResponseHandler's static handler.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_confirm);
        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = (TextView) findViewById(R.id.tvOperator);
        consumerIdText = (TextView) findViewById(R.id.tvConsumerID);
        amountText = (TextView) findViewById(R.id.tvAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The promocode panel stays hidden until a code is chosen.
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // Fields are filled only when all five extras that Water's onProceedClick puts are
        // present. Otherwise they keep their layout defaults and operatorId stays null.
        if (intent.hasExtra("Operator") && intent.hasExtra("ConsumerID") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            consumerId = intent.getStringExtra("ConsumerID");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            consumerIdText.setText(consumerId);
            amountText.setText(amount);
            operatorText.setText(operatorName);

            byte[] bitmap = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(bitmap));
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WaterConfirm.this, SelectPromocode.class);
                // The displayed amount and the operator id go to the picker, presumably so it can
                // offer matching codes.
                com.fennotro.ViewUtils.putTextExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Water");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing promocodeIdText matters because submitRecharge sends its text as
                // promocode_id. An empty value means no promocode.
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
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    public void onConfirmClick(View v) {
        Boolean withTPINCheck = true;
        // The PIN step defaults to on. It is skipped only when the validate_pin preference exists
        // and is false.
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("validate_pin"))
            withTPINCheck = sharedPreferences.getBoolean("validate_pin", false);

        if (withTPINCheck) {
            Intent i = new Intent(this, EnterPIN.class);
            i.putExtra("isRecharge", true);
            i.putExtra("ServiceType","Water");
            // The PIN result comes back as request 9874 in onActivityResult, which then submits.
            startActivityForResult(i, 9874);
        } else {
            checkToken = "0";
            submitRecharge(checkToken);
        }
    }

    /**
     * Builds the payment request from the stored consumer id, operator id, amount text, promocode
     * id and token. Every value except the amount goes through encryptAes.
     */
    public final void submitRecharge(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encryptAes(consumerId));
        params.put("operator_id", AppUtils.encryptAes(operatorId));
        FormUtils.putText(amountText, params, "amount");
        // With no promocode applied this sends an encrypted empty string.
        params.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(token));

        ServerRequestSender serverRequestSender = new ServerRequestSender(this, ApiUrls.WATER_BILL_PAYMENT, params);
        serverRequestSender.send();
        Intent intent = new Intent(this, Water.class);
        // The result is set right after send() without waiting for a server reply. Water's 7001
        // branch shows this as the submitted dialog.
        intent.putExtra("Response", StatusCodes2.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onResult2(String response) {
        Intent intent = new Intent(this, Water.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onPaymentOptions(Boolean isWalletPaymentGatewayActive, Boolean isAccountNoPaymentGatewayActive, Boolean isCCAvenuePaymentGatewayActive, Boolean isBillDeskPaymentGatewayActive, Boolean isPayuPaymentGatewayActive, Boolean isPaytmPaymentGatewayActive, String paytmMid, String paytmMerchantKey, String paytmWebsite, String paytmCallbackURL, Boolean isPaytmTest, String payu_option) {
        // Uses the balance stored by onResult, or "0.00" if none has arrived.
        String walletRupee = walletBalance;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) view.findViewById(R.id.upi_layout);
        TextView tvWalletName = (TextView) view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = (TextView) view.findViewById(R.id.tvWalletBalance);

        // The UPI option is shown only when the BillDesk flag is true. The other gateway flags and
        // the Paytm values do not affect this dialog.
        if (isBillDeskPaymentGatewayActive)
            upiLayout.setVisibility(View.VISIBLE);
        else
            upiLayout.setVisibility(View.GONE);
        // The wallet label is made by formatting app_name_wallet with the app name.
        tvWalletName.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletRupee);
        alertDialog.setView(view);
        AlertDialog alertDialogObj = alertDialog.create();
        alertDialogObj.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogObj.show();

        // Wallet and UPI choices are handled by their own listeners, which get the dialog so they
        // can close it.
        walletLayout.setOnClickListener(new WaterWalletCheckListener(this, alertDialogObj, tvWalletBalance));
        upiLayout.setOnClickListener(new WaterPaymentSubmitListener(this, alertDialogObj));
    }

    @Override
    public final void onResult(String walletRupee) {
        // The balance is stored first so that the payment options dialog, built after the request
        // below, shows it.
        walletBalance = walletRupee;

        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<String, String>(), this, true, 3);
        responseHandler.execute();
    }
}
