/*
 * Confirms a Fastag recharge: it shows the operator, vehicle number, amount and, when present,
 * fetched bill details passed in by the launching screen, and lets the user attach or remove a
 * promocode before submitting. Confirm checks the amount, then either opens the PIN screen or
 * submits at once; the PIN screen's answer returns through onActivityResult, which calls
 * doRecharge. doRecharge posts the encrypted parameters and finishes right away with a result for
 * the Fastag screen. A separate path stores a wallet balance from onResult, requests payment
 * options and shows a payment menu dialog whose taps are handled by outside listeners.
 */
package com.fennotro.recharge.more_services;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectPromocode;

import in.srplus.R;

import java.util.HashMap;

import forms.FormUtils;
import util.IntentUtils;
import app.recharge.listeners.FastagPaymentSubmitListener;
import app.recharge.listeners.FastagWalletCheckListener;
import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;

/**
 * Implements two StringCallback interfaces and PaymentOptionsListener so that the sender, the
 * response handler and the payment options request can all call back into this activity.
 */
public class FastagConfirm extends AppCompatActivity implements callbacks.StringCallback, StringCallback, PaymentOptionsListener {

    /**
     * Bill and promocode sections start hidden in onCreate and are shown only when bill extras
     * arrive or a promocode is chosen.
     */
    public LinearLayout promocodeLayout, billLayout;
    public TextView tvOperator, tvVehicleRegistrationNumber, tvApplyPromocode, tvPromocodeID, tvPromocode, tvPromocodeDescription, tvCustomerName, tvBillNumber, tvBillPeriod, tvBillDueDate, tvBillDate, tvBillAmount, tvMaxRechargeAmount, tvTagStatus, tvVehicleModel;
    public ImageView ivOperator, ivRemove;
    /**
     * The amount field is the single source of the amount: it is passed to the promocode screen,
     * sent with the recharge and copied into the result for the Fastag screen.
     */
    public EditText txtAmount;
    public Button btnConfirm;
    // checkToken is "1" once the PIN has been verified, "0" when no PIN check is required
    public String vehicleRegistrationNumber, operator, operatorId,  checkToken = "1", walletBalance = "0.00";

    /**
     * Parses the typed amount; anything that fails to parse counts as 0.00, so "abc", "" and "0"
     * all get the error, and so does "-5" because it is not above zero. A positive value such as
     * "150.50" goes on to the PIN decision.
     */
    public void onConfirmClick(View view) {
        Double amount;
        try {
            amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.00;
        }

        if (amount.compareTo(0.00) <= 0) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            // PIN entry defaults to on; only a stored validate_pin value of false skips it, so a
            // missing key still opens the PIN screen.
            Boolean isPINEnabled = true;
            SharedPreferences pref = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            if (pref.contains("validate_pin")) {
                isPINEnabled = pref.getBoolean("validate_pin", false);
            }

            if (isPINEnabled) {
                Intent intent = new Intent(FastagConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "FasTag");
                // The result comes back to onActivityResult under the same request code, where a
                // true Status triggers the recharge.
                startActivityForResult(intent, 9874);
            } else {
                // With no PIN check, the recharge is sent at once and marked with "0".
                checkToken = "0";
                doRecharge(checkToken);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fastag_confirm);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvOperator = findViewById(R.id.tvOperator);
        tvVehicleRegistrationNumber = findViewById(R.id.tvVehicleRegistrationNumber);
        txtAmount = findViewById(R.id.txtAmount);
        btnConfirm = findViewById(R.id.btnConfirm);
        ivOperator = findViewById(R.id.ivOperator);
        tvApplyPromocode = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        tvPromocodeID = findViewById(R.id.tvPromocodeID);
        tvPromocode = findViewById(R.id.tvPromocode);
        ivRemove = findViewById(R.id.ivRemove);
        tvPromocodeDescription = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvBillNumber = findViewById(R.id.tvBillNumber);
        tvBillPeriod = findViewById(R.id.tvBillPeriod);
        tvBillDueDate = findViewById(R.id.tvBillDueDate);
        tvBillDate = findViewById(R.id.tvBillDate);
        tvBillAmount = findViewById(R.id.tvBillAmount);
        tvMaxRechargeAmount = findViewById(R.id.tvMaxRechargeAmount);
        tvTagStatus = findViewById(R.id.tvTagStatus);
        tvVehicleModel = findViewById(R.id.tvVehicleModel);

        tvApplyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five core extras must be present, otherwise the screen stays blank apart from static
        // text; the operator image arrives as bytes and is turned into a bitmap.
        if (intent.hasExtra("Operator") && intent.hasExtra("VehicleRegistrationNumber") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operator = intent.getStringExtra("Operator");
            vehicleRegistrationNumber = intent.getStringExtra("VehicleRegistrationNumber");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            tvVehicleRegistrationNumber.setText(vehicleRegistrationNumber);
            txtAmount.setText(amount);
            tvOperator.setText(operator);
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            ivOperator.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

            // CustomerName alone decides whether the bill section is shown; the other bill extras
            // are read without their own presence checks.
            if (intent.hasExtra("CustomerName")) {
                billLayout.setVisibility(View.VISIBLE);

                String customerName = intent.getStringExtra("CustomerName");
                String billNumber = intent.getStringExtra("BillNumber");
                String billPeriod = intent.getStringExtra("BillPeriod");
                String billDate = intent.getStringExtra("BillDate");
                String billDueDate = intent.getStringExtra("BillDueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String maxRechargeAmount = intent.getStringExtra("max_recharge_amount");
                String tag_status = intent.getStringExtra("tag_status");
                String vehicle_model = intent.getStringExtra("vehical_model");

                tvCustomerName.setText(customerName);
                tvBillNumber.setText(billNumber);
                tvBillPeriod.setText(billPeriod);
                tvBillDate.setText(billDate);
                tvBillDueDate.setText(billDueDate);
                tvBillAmount.setText(billAmount);
                tvMaxRechargeAmount.setText(maxRechargeAmount);
                tvTagStatus.setText(tag_status);
                tvVehicleModel.setText(vehicle_model);

                // A bill amount that cannot be parsed (null or non-numeric) counts as 0.00 and
                // leaves the Amount extra in place; a positive value such as "499.00" replaces the
                // typed amount.
                Double billAmountValue;
                try {
                    billAmountValue = Double.parseDouble(billAmount);
                } catch (Exception e) {
                    billAmountValue = 0.00;
                }

                if (billAmountValue > 0.00) {
                    txtAmount.setText(billAmount);
                }
            }
        }

        tvApplyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promocode screen gets the current amount, operator and service type, and its
                // choice comes back under request code 1234.
                Intent intent = new Intent(FastagConfirm.this, SelectPromocode.class);
                FormUtils.putEditTextExtra(txtAmount, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "FasTag");
                startActivityForResult(intent, 1234);
            }
        });

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPromocodeID.setText("");
                tvPromocode.setText("");
                tvPromocodeDescription.setText("");
                promocodeLayout.setVisibility(View.GONE);
                tvApplyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(btnConfirm, tvApplyPromocode, ivRemove);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Routes results by request code: 9874 is the PIN screen, 1234 the promocode picker and 0
        // is passed on to ApiResponseHandler. A cancelled or failed PIN entry does nothing, so the
        // user stays on this screen.
        if (requestCode == 9874 && resultCode == RESULT_OK && intent != null) {
            Boolean status = IntentUtils.getBooleanExtra(intent, "Status", false);
            if (status) {
                checkToken = "1";
                doRecharge(checkToken);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && intent != null) {
            String PromocodeID = intent.getStringExtra("promocode_id");
            String PromoCode = intent.getStringExtra("promocode");
            String Description = intent.getStringExtra("description");

            // The chosen promocode ID is kept in a TextView, which doRecharge later reads as the
            // promocode_id parameter.
            tvPromocodeID.setText(PromocodeID);
            tvPromocode.setText(PromoCode);
            tvPromocodeDescription.setText(Description);
            promocodeLayout.setVisibility(View.VISIBLE);
            tvApplyPromocode.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    // Sends the recharge request and returns to the Fastag screen without waiting for the reply
    public void doRecharge(String status) {
        // Number, operator, promocode ID and checkToken are each passed through
        // AppUtils.encryptAes; the amount is added through FormUtils.putText instead.
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encryptAes(vehicleRegistrationNumber));
        params.put("operator_id", AppUtils.encryptAes(operatorId));
        FormUtils.putText(txtAmount, params, "amount");
        params.put("promocode_id", AppUtils.encryptAes(tvPromocodeID.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(status));
        ServerRequestSender sender = new ServerRequestSender(FastagConfirm.this, ApiUrls.FASTAG_RECHARGE_URL, params);
        sender.send();

        // The result always reports SUBMITTED with the amount from the field, whatever the server
        // later answers.
        Intent intent = new Intent(FastagConfirm.this, Fastag.class);
        intent.putExtra("Response", StatusCodes2.SUBMITTED.toString());
        FormUtils.putEditTextExtra(txtAmount, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResult(String response) {
        walletBalance = response;
        HashMap<String, String> params = new HashMap<>();
        ResponseHandler handler = new ResponseHandler(FastagConfirm.this, FastagConfirm.this, ApiUrls.PAYMENT_OPTIONS_URL, params, FastagConfirm.this, true, 3);
        handler.execute();
    }

    @Override
    public void onResult2(String response) {
        Intent intent = new Intent(FastagConfirm.this, Fastag.class);
        intent.putExtra("Response", response);
        FormUtils.putEditTextExtra(txtAmount, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPaymentOptions(Boolean cashFreeUPI,
                                 Boolean payWalletEnabled,
                                 Boolean isRazorPay,
                                 Boolean isRazorPayUPI,
                                 Boolean isRazorPayNetBanking,
                                 Boolean isRazorPayLater,
                                 String razorPayKey,
                                 String paytmMID,
                                 String razorPayUPIKey,
                                 String razorPayUPIName,
                                 Boolean isPaytm,
                                 String razorPayName) {
        // The local copy shadows the field and holds the balance stored by onResult.
        String walletBalance = this.walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(FastagConfirm.this);
        View v = LayoutInflater.from(FastagConfirm.this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = v.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = v.findViewById(R.id.upi_layout);
        TextView tvWallet = v.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = v.findViewById(R.id.tvWalletBalance);

        // Only the UPI flag among the parameters decides whether the UPI option is shown; the
        // wallet option is always visible.
        if (isRazorPayUPI) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }
        // The wallet label is built by formatting the app-name-wallet string with the app name.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletBalance);

        builder.setView(v);
        AlertDialog alertDialog = builder.create();
        // A transparent window background lets the inflated menu's own rounded views show without
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show and receive the dialog, and for the wallet option the
        // balance view as well.
        walletLayout.setOnClickListener(new FastagWalletCheckListener(FastagConfirm.this, alertDialog, tvWalletBalance));
        upiLayout.setOnClickListener(new FastagPaymentSubmitListener(FastagConfirm.this, alertDialog));
    }

    public void onBackClick(View view) {
        onBackPressed();
    }
}
