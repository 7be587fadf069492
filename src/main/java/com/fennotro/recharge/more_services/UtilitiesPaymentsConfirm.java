/*
 * Shows the summary of a utility payment passed in by UtilitiesPayments (operator, number, amount,
 * ID and icon bytes), lets the user attach or remove a promo code, and submits the payment.
 * Confirming opens EnterPIN under 9874; a true Status result submits with flag "1", and a stored
 * validate_pin of false skips the PIN and submits with "0". submitRequest sends the encrypted
 * parameters, sets CODE_15 under "Response" as the result and finishes. onResult, onResult2 and
 * onPaymentOptions are callback entry points for a balance string, a final response string and a
 * payment-method dialog.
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

import forms.FormUtils;
import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;
import app.recharge.listeners.UtilitiesPaymentSubmitListener;
import app.recharge.listeners.UtilitiesWalletCheckListener;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectPromocode;

import in.srplus.R;

import java.util.HashMap;

import util.IntentUtils;

public class UtilitiesPaymentsConfirm extends AppCompatActivity implements StringCallback, PaymentOptionsListener, callbacks.StringCallback {

    public TextView operatorView, numberView, amountView;
    public Button btnConfirm;
    public ImageView ivOperator, removePromo;
    /**
     * Copied from the launching intent in onCreate and read by submitRequest and the promo picker;
     * they stay null if any of the five extras is missing.
     */
    public String operatorName, number, operatorId;
    /**
     * promoCodeId holds the chosen promo ID, or "" after removal; submitRequest sends its current
     * text whether or not a code was picked.
     */
    public TextView applyPromocode, promoCodeId, promoCode
            , promoCodeDiscription;
    public LinearLayout promoCodeLayout;
    /**
     * "1" after a PIN check and "0" when the preference turns the PIN off; submitRequest sends it
     * as checkToken.
     */
    public String validatePinFlag = "1";
    /**
     * Set by onResult and shown in the payment-options dialog; it reads "0.00" until then.
     */
    public String walletBalance = "0.00";
    /**
     * Number, operator ID, promo ID and the check flag are AES-encrypted through AppUtils, while
     * the amount is added from amountView by FormUtils.putText.
     */
    public final void submitRequest(String check){
        HashMap<String, String> rechargeParams = new HashMap<>();

        rechargeParams.put("number", AppUtils.encryptAes(number));
        rechargeParams.put("operator_id", AppUtils.encryptAes(operatorId));
        FormUtils.putText(amountView, rechargeParams, "amount");
        rechargeParams.put("promocode_id", AppUtils.encryptAes(promoCodeId.getText().toString().trim()));
        rechargeParams.put("checkToken",AppUtils.encryptAes(check));

        new ServerRequestSender(this, ApiUrls.RECHARGE_URL, rechargeParams).send();
        // The CODE_15 result is set right after send() without using its reply, so
        // UtilitiesPayments shows its submitted dialog for every call of this method.
        Intent intent = new Intent(UtilitiesPaymentsConfirm.this, UtilitiesPayments.class);
        intent.putExtra("Response", StatusCodes2.CODE_15.toString());
        setResult(RESULT_OK, intent);

        finish();
}
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the EnterPIN request; only a Status extra of true submits, and a false or absent
        // one leaves the screen as it is.
        if (requestCode == 9874){
            if (resultCode == RESULT_OK){
                if (data != null){
                    Boolean status = IntentUtils.getBooleanExtra(data, "Status", false);
                    if (status){
                        validatePinFlag = "1";
                        submitRequest(validatePinFlag);
                    }
                }
            }
        }
        else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String promocodeid = data.getStringExtra("promocode_id");
                    String promocode = data.getStringExtra("promocode");
                    String promocodeDescription = data.getStringExtra("description");

                    promoCodeId.setText(promocodeid);
                    promoCode.setText(promocode);
                    promoCodeDiscription.setText(promocodeDescription);
                    promoCodeLayout.setVisibility(View.VISIBLE);
                    applyPromocode.setVisibility(View.GONE);
                }
            }
        }
        else if (requestCode == 0){
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments_confirm);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorView = (TextView) findViewById(R.id.tvOperator);
        numberView = (TextView) findViewById(R.id.tvNumber);
        amountView = (TextView) findViewById(R.id.tvAmount);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        ivOperator = (ImageView) findViewById(R.id.ivOperator);
        applyPromocode = (TextView) findViewById(R.id.tvApplyPromocode);
        promoCodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promoCodeId = (TextView) findViewById(R.id.tvPromocodeID);
        promoCode = (TextView) findViewById(R.id.tvPromocode);
        removePromo = (ImageView) findViewById(R.id.ivRemove);
        promoCodeDiscription = (TextView) findViewById(R.id.tvPromocodeDescription);

        applyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promoCodeLayout.setVisibility(View.GONE);

        Intent upConfirm = getIntent();

        // All five extras must be present; otherwise the views keep their layout text and the
        // fields stay null.
        if (upConfirm.hasExtra("Operator")
                && upConfirm.hasExtra("Number")
                && upConfirm.hasExtra("Amount")
                && upConfirm.hasExtra("OperatorID")
                && upConfirm.hasExtra("OperatorImage")) {
            operatorName = upConfirm.getStringExtra("Operator");
            number = upConfirm.getStringExtra("Number");
            String amount = upConfirm.getStringExtra("Amount");
            operatorId = upConfirm.getStringExtra("OperatorID");

            numberView.setText(number);
            amountView.setText(amount);
            operatorView.setText(operatorName);
            byte[] byteArray = upConfirm.getByteArrayExtra("OperatorImage");
            Bitmap operatorImage = AppUtils.bytesToBitmap(byteArray);
            ivOperator.setImageBitmap(operatorImage);
        }
        applyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectPromo = new Intent(UtilitiesPaymentsConfirm.this, SelectPromocode.class);
                // The picker receives the amount, the operator ID and the service type.
                com.fennotro.ViewUtils.putTextExtra(amountView,selectPromo , "recharge_amount");
                selectPromo.putExtra("operator_id", operatorId);
                selectPromo.putExtra("service_type", "Utilities Payments");
                startActivityForResult(selectPromo, 1234);
            }
        });
        removePromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing promoCodeId to "" means submitRequest then sends an empty promo ID.
                promoCodeId.setText("");
                promoCode.setText("");
                promoCodeDiscription.setText("");
                promoCodeLayout.setVisibility(View.GONE);
                applyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(btnConfirm,applyPromocode,removePromo);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult2(String result) {
        // Passes the string through unchanged, so UtilitiesPayments maps it to a message under
        // request 7001.
        Intent recharge = new Intent(UtilitiesPaymentsConfirm.this, UtilitiesPayments.class);
        recharge.putExtra("Response", result);
        setResult(RESULT_OK, recharge);
        finish();
    }

    public void onConfirmClick(View v) {
        // The PIN is required by default; only a stored validate_pin of false skips it.
        Boolean otpEnabled = true;
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("validate_pin")) {
            otpEnabled = sharedPreferences.getBoolean("validate_pin", false);
        }
        if (otpEnabled) {
            Intent generateOTP = new Intent(UtilitiesPaymentsConfirm.this, EnterPIN.class);
            generateOTP.putExtra("isRecharge",true);
            generateOTP.putExtra("ServiceType", "Utilities Payments");
            startActivityForResult(generateOTP, 9874);

        } else {
            validatePinFlag = "0";
            submitRequest(validatePinFlag);
        }
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public final void onResult(String result) {
        walletBalance = result;
        // After storing the balance, it starts a ResponseHandler request on the wallet balance URL
        // with this activity as the listener.
        new ResponseHandler(this, UtilitiesPaymentsConfirm.this, ApiUrls.WALLET_BALANCE_URL, new HashMap<>(), this, true, 3).execute();
    }

    @Override
    public final void onPaymentOptions(Boolean walletEnable, Boolean cardEnable, Boolean netBankingEnable, Boolean UPIEnable, Boolean payLaterEnable, Boolean EMIEnable, String paymentType, String chargeType, String chargeValue, String merchantVPA, Boolean dynamicUPIEnable, String payLaterWalletId) {
        // The UPI option is shown only when UPIEnable is true; the wallet option always shows,
        // with the balance stored by onResult.
        String walletBalance = this.walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(UtilitiesPaymentsConfirm.this);
        View view = LayoutInflater.from(UtilitiesPaymentsConfirm.this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView thupiLayout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
        if (UPIEnable) {
            thupiLayout.setVisibility(View.VISIBLE);
        } else {
            thupiLayout.setVisibility(View.GONE);
        }

        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletBalance);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both handlers receive the dialog, and the wallet handler also receives the balance view.
        walletLayout.setOnClickListener(new UtilitiesWalletCheckListener(UtilitiesPaymentsConfirm.this, alertDialog, tvWalletBalance));
        thupiLayout.setOnClickListener(new UtilitiesPaymentSubmitListener(UtilitiesPaymentsConfirm.this, alertDialog));

    }
}
