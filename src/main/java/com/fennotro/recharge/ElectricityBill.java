/*
 * Shows a fetched electricity bill from the launching Intent's extras and lets the user change the
 * amount, attach a promocode and pay. Paying may first go through a PIN screen, then submitBill
 * posts the bill to the payment URL and returns a REQUEST_SENT result to the caller. Activity
 * results drive the flow: request 1234 fills the promocode row, 9874 confirms the PIN, and 0 is
 * passed to ApiResponseHandler. A wallet balance from onResult is stored, then payment options are
 * fetched and shown in a dialog by onPaymentOptions.
 */
package com.fennotro.recharge;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import forms.FormUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.ResponseStatus;
import com.fennotro.data.ElectricityFieldType;
import com.fennotro.data.AppUtils;

import com.fennotro.data.StringCallback;
import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;

import util.IntentUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import app.recharge.dialogs.ElectricityPayClickListener;
import app.recharge.dialogs.ElectricityBalanceCheckClickListener;

/**
 * Implements two StringCallback interfaces. onResult receives a wallet balance and onResult2
 * receives a response string that is handed back to the caller.
 */
public class ElectricityBill extends AppCompatActivity implements StringCallback, callbacks.StringCallback, PaymentOptionsListener {

    public TextView tvProvider, tvConsumerNumber, tvBillingUnit, tvConsumerName,
            tvBillAmount, tvDueDate, tvAmount, tvApplyPromocode, tvPromocodeID, tvPromocode,
            tvMobileNumber, tvBillingUnitLabel, tvDueDate1, tvPromocodeDescription;
    public TextInputEditText txtAmount;
    public LinearLayout linear, promocode_layout;
    public ImageView ivProvider, ivRemove;
    public Button btnPay;
    /**
     * These fields start as "" or defaults so submitBill can encrypt them even when the Intent
     * leaves them unset. walletBalance shows "0.00" until onResult stores a real value.
     */
    public String operatorId, provider, consumerNumber, billingUnit, customerMobileNumber,
            consumerName = "", billAmount, dueDate, validator = "",
            billDetails = "", checkToken = "1", walletBalance = "0.00";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_bill_new);

        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        linear = findViewById(R.id.linear);
        tvProvider = findViewById(R.id.tvProvider);
        tvConsumerNumber = findViewById(R.id.tvConsumerNumber);
        tvBillingUnit = findViewById(R.id.tvBillingUnit);
        tvConsumerName = findViewById(R.id.tvConsumerName);
        tvBillAmount = findViewById(R.id.tvBillAmount);
        tvDueDate = findViewById(R.id.tvDueDate);
        tvAmount = findViewById(R.id.tvAmount);
        ivProvider = findViewById(R.id.ivProvider);
        btnPay = findViewById(R.id.btnPay);
        tvApplyPromocode = findViewById(R.id.tvApplyPromocode);
        promocode_layout = findViewById(R.id.promocode_layout);
        tvPromocodeID = findViewById(R.id.tvPromocodeID);
        tvPromocode = findViewById(R.id.tvPromocode);
        ivRemove = findViewById(R.id.ivRemove);
        tvPromocodeDescription = findViewById(R.id.tvPromocodeDescription);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvBillingUnitLabel = findViewById(R.id.tvBillingUnitLabel);
        tvDueDate1 = findViewById(R.id.tvDueDate1);
        TextInputLayout ipAmount = findViewById(R.id.ipAmount);
        txtAmount = findViewById(R.id.txtAmount);

        tvApplyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocode_layout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Opens the promocode picker with the amount currently typed, not the fetched bill amount.
        // Its choice comes back through onActivityResult with request code 1234.
        tvApplyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElectricityBill.this, SelectPromocode.class);
                intent.putExtra("recharge_amount", txtAmount.getText().toString().trim());
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Electricity");
                startActivityForResult(intent, 1234);
            }
        });

        // Every one of these nine extras must be present. If any is missing, none are read, the
        // views stay empty and fields such as operatorId and consumerNumber stay null.
        if (intent.hasExtra("OperatorID") && intent.hasExtra("Provider") && intent.hasExtra("ConsumerNumber") && intent.hasExtra("BillingUnit") &&
                intent.hasExtra("CustomerMobileNumber") && intent.hasExtra("OperatorImage") && intent.hasExtra("ConsumerName") &&
                intent.hasExtra("BillAmount") && intent.hasExtra("DueDate")) {
            operatorId = intent.getStringExtra("OperatorID");
            provider = intent.getStringExtra("Provider");
            consumerNumber = intent.getStringExtra("ConsumerNumber");
            billingUnit = intent.getStringExtra("BillingUnit");
            customerMobileNumber = intent.getStringExtra("CustomerMobileNumber");
            consumerName = intent.getStringExtra("ConsumerName");
            billAmount = intent.getStringExtra("BillAmount");
            dueDate = intent.getStringExtra("DueDate");

            // Two extra layouts are accepted. This one names the field type and carries a
            // validator. The other carries a free-text label and leaves validator empty.
            if (intent.hasExtra("ElectricityParameter") && intent.hasExtra("Validator")) {
                String parameter = intent.getStringExtra("ElectricityParameter");
                validator = intent.getStringExtra("Validator");
                // The parameter is matched against the ElectricityFieldType names to pick the
                // label for the billing-unit row. Any other value hides that whole row.
                if (parameter.equals(ElectricityFieldType.SUBDIVISION.toString())) {
                    tvBillingUnitLabel.setText(R.string.subdivision);
                } else if (parameter.equals(ElectricityFieldType.CYCLE_NUMBER.toString())) {
                    tvBillingUnitLabel.setText(R.string.cycle_number);
                } else if (parameter.equals(ElectricityFieldType.BILLING_UNIT.toString())) {
                    tvBillingUnitLabel.setText(R.string.billing_unit);
                } else if (parameter.equals(ElectricityFieldType.ACCOUNT_NUMBER.toString())) {
                    tvBillingUnitLabel.setText(R.string.account_number);
                } else if (parameter.equals(ElectricityFieldType.CITY.toString())) {
                    tvBillingUnitLabel.setText(R.string.city);
                } else {
                    linear.setVisibility(View.GONE);
                }

                // BillDetails is optional in this layout, so billDetails keeps "" when it is
                // absent.
                if (intent.hasExtra("BillDetails")) {
                    billDetails = intent.getStringExtra("BillDetails");
                }
            } else if (intent.hasExtra("Parameters") && intent.hasExtra("Object") && intent.hasExtra("BillingUnitLabel")) {
                String parameters = intent.getStringExtra("Parameters");
                billDetails = intent.getStringExtra("Object");
                String billingUnitLabel = intent.getStringExtra("BillingUnitLabel");
                // The literal text "null", not a missing value, is what hides the billing-unit row
                // here.
                if (billingUnitLabel.equals("null")) {
                    linear.setVisibility(View.GONE);
                } else {
                    tvBillingUnitLabel.setText(billingUnitLabel);
                }
            }

            tvProvider.setText(provider);
            tvConsumerNumber.setText(consumerNumber);
            tvBillingUnit.setText(billingUnit);
            tvConsumerName.setText(consumerName);
            byte[] OperatorImage = intent.getByteArrayExtra("OperatorImage");
            ivProvider.setImageBitmap(AppUtils.bytesToBitmap(OperatorImage));
            tvMobileNumber.setText(customerMobileNumber);
            tvDueDate.setText(dueDate);
            tvDueDate1.setText(dueDate);

            // The amount is not rounded. For example, "450.50" parses and shows as "450.50" with
            // its scale kept, and "1.2E+3" shows as "1200". A null or unparsable value such as
            // "abc" leaves zero, which shows as "0".
            BigDecimal roundedOff = BigDecimal.ZERO;
            try {
                BigDecimal amount = new BigDecimal(billAmount);
                roundedOff = amount;
            } catch (Exception ignored) {
            }
            tvBillAmount.setText(roundedOff.toPlainString());
            tvAmount.setText(roundedOff.toPlainString());
            txtAmount.setText(roundedOff.toPlainString());
        }

        // Clearing tvPromocodeID matters because submitBill reads it. After removal an empty
        // promocode_id is sent, and the apply link comes back.
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvPromocodeID.setText("");
                tvPromocode.setText("");
                tvPromocodeDescription.setText("");
                promocode_layout.setVisibility(View.GONE);
                tvApplyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(btnPay, tvApplyPromocode, ivRemove);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The amount is read from the editable field. Text that fails to parse counts as 0, so for
     * example "" or "abc" gives the same toast as "0" or "-5".
     */
    public void onPayClick(View view) {
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if (amount.compareTo((double) 0) <= 0) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_amount));
        } else {
            // The PIN step is on by default. Only a stored validate_pin preference can turn it
            // off.
            Boolean EnablePIN = true;
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin")) {
                EnablePIN = sharedPreferences.getBoolean("validate_pin", false);
            }
            if (EnablePIN) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Electricity");
                startActivityForResult(intent, 9874);
            } else {
                // checkToken "0" marks a payment sent without a PIN check. The PIN path in
                // onActivityResult sends "1" instead.
                checkToken = "0";
                submitBill(checkToken);
            }
        }
    }

    /**
     * Builds the payment form with each value AES-encrypted through AppUtils. The amount goes
     * through FormUtils.putText under its own key.
     */
    public final void submitBill(String checkToken) {
        HashMap<String, String> getData = new HashMap<>();
        getData.put("electricity_number", AppUtils.encryptAes(consumerNumber));
        getData.put("electricity_operator", AppUtils.encryptAes(operatorId));
        FormUtils.putText(txtAmount, getData, "electricity_amount");
        // The "validator" key carries billingUnit, while the Intent's Validator extra goes under
        // "validator3".
        getData.put("validator", AppUtils.encryptAes(billingUnit));
        getData.put("customer_mobile_number", AppUtils.encryptAes(customerMobileNumber));
        getData.put("promocode_id", AppUtils.encryptAes(tvPromocodeID.getText().toString().trim()));
        getData.put("checkToken", AppUtils.encryptAes(checkToken));
        getData.put("validator3", AppUtils.encryptAes(validator));
        // billDetails holds either the BillDetails extra or the Object extra, depending on which
        // Intent layout was used, and is "" if neither was read.
        getData.put("bill_fetch", AppUtils.encryptAes(billDetails));

        // The activity does not wait for the server reply. Right after sending, it returns
        // REQUEST_SENT and the typed amount to the caller and finishes.
        ServerRequestSender serverRequest = new ServerRequestSender(this, ApiUrls.ELECTRICITY_PAYMENT_URL, getData);
        serverRequest.send();
        Intent intent = new Intent(ElectricityBill.this, Electricity.class);
        intent.putExtra("Response", ResponseStatus.REQUEST_SENT.toString());
        intent.putExtra("Amount", txtAmount.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the PIN screen, the bill is submitted only when it returns Status true. A false or
        // missing Status, a cancel or null data leaves the screen open with nothing sent.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean isValidate = IntentUtils.getBooleanExtra(data, "Status", false);
            if (isValidate) {
                checkToken = "1";
                submitBill(checkToken);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            tvPromocodeID.setText(promocodeID);
            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);

            promocode_layout.setVisibility(View.VISIBLE);
            tvApplyPromocode.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onResult2(String Response) {
        Intent intent = new Intent(ElectricityBill.this, Electricity.class);
        intent.putExtra("Response", Response);
        intent.putExtra("Amount", txtAmount.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onPaymentOptions(Boolean isWallet, Boolean isRPAY, Boolean isMAXupi, Boolean isUPI, Boolean isSabPaisa, Boolean isPenny, String SabPaisaToken, String SabPaisaKey, String SabPaisaAuth, String responseKey, Boolean surchargeRequestAllowed, String paymentRequestUrl) {
        String walletBal = walletBalance;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ElectricityBill.this);
        View dialogView = LayoutInflater.from(ElectricityBill.this).inflate(R.layout.payment_menu, null);

        RoundRectView wallet_layout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        if (isUPI) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        // The wallet title is the app_name_wallet format string filled with the app's name.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletBal);

        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        // A transparent window background lets the dialog layout's own rounded shapes show instead
        // of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both listeners get the dialog so they can act on it. The wallet listener also gets the
        // balance view.
        wallet_layout.setOnClickListener(new ElectricityBalanceCheckClickListener(this, alertDialog, tvWalletBalance));
        upi_layout.setOnClickListener(new ElectricityPayClickListener(this, alertDialog));
    }

    @Override
    public final void onResult(String WalletBalance) {
        walletBalance = WalletBalance;
        ResponseHandler responseHandler = new ResponseHandler(ElectricityBill.this, ElectricityBill.this, ApiUrls.PAYMENT_OPTIONS_URL, new HashMap<>(), ElectricityBill.this, true, 3);
        responseHandler.execute();
    }
}
