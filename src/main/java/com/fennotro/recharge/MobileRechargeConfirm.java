/*
 * Confirmation screen for a mobile recharge. onCreate fills the views from the launching intent's
 * extras; onConfirmClick checks the amount and either goes through the PIN screen or calls
 * submitRecharge directly. submitRecharge encrypts the form values into a parameter map, sends
 * them with ServerRequestSender, then returns RESULT_OK to the caller and closes. The promocode
 * views double as state: the picker result is written into them and submitRecharge reads the
 * promocode id back from them. onResult stores a wallet balance, which onPaymentOptions later
 * shows in its dialog.
 */
package com.fennotro.recharge;

import android.app.Activity;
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
import callbacks.StringCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.HashMap;

import app.network.ApiResponseHandler;

import app.payment.ResponseHandler;
import app.payment.PaymentOptionsListener;

import app.recharge.dialogs.MobileWalletBalanceCheckListener;
import app.recharge.dialogs.MobileRechargeSubmitListener;

import forms.FormUtils;
import util.IntentUtils;
import com.fennotro.data.BalanceCallback;

public class MobileRechargeConfirm extends AppCompatActivity implements StringCallback, BalanceCallback, PaymentOptionsListener {

    public ImageView operatorImageView, removePromocodeView;
    public TextView operatorCircleView, mobileNumberView, planView, applyPromocodeView, promocodeIdView, promocodeView,
            promocodeDescriptionView, customerNameView, dueDateView, billAmountView;
    public LinearLayout promocodeLayout, postpaidLayout, planLayout;
    public Button confirmButton;

    /**
     * Set only in onCreate, and only when every required extra is present; otherwise they stay
     * null.
     */
    public String mobileNumber, operator, circle, operatorId, circleId, serviceType, serviceTypeId;
    /**
     * Stays empty unless a postpaid intent carries BillDetails; it is always sent, encrypted, as
     * bill_fetch.
     */
    public String billDetails = "";
    public EditText amountInput;

    /**
     * "1" after a PIN check succeeds, "0" when PIN validation is turned off; submitRecharge gets
     * the same value as its argument.
     */
    public String checkToken = "1";
    /**
     * Text shown as-is in the payment dialog; onResult replaces it.
     */
    public String walletBalance = "0.00";

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is handled as a back press before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the EnterPIN request from onConfirmClick; the recharge goes ahead only if the
        // returned Status extra is true, otherwise the screen just stays open.
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                checkToken = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            // 1234 is the SelectPromocode request; the chosen code is kept in the hidden and
            // visible promocode views, and the apply link is swapped for the applied-code layout.
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Request code 0 is handed on to ApiResponseHandler unchanged.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View v) {
        Double amount;

        // Empty or non-numeric text fails to parse and becomes 0.0, so it reaches the error branch
        // below: "abc" gives 0.0 and an error, "-5" gives an error, "199" goes on.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN validation stays on unless the preference turns it off
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // When the key is missing the ternary yields true; when it exists the stored value
            // decides, so the false default of getBoolean is never the deciding value.
            if (sharedPreferences.contains("validate_pin") ? sharedPreferences.getBoolean("validate_pin", false) : true) {
                Intent i = new Intent(MobileRechargeConfirm.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "Mobile");
                // The outcome comes back to onActivityResult under request code 9874.
                startActivityForResult(i, 9874);
            } else {
                checkToken = "0";
                submitRecharge("0");
            }
        }
    }

    public void submitRecharge(String token) {
        HashMap<String, String> par = new HashMap<>();
        // Each value is AES-encrypted with AppUtils before it goes into the map; the amount is
        // added through FormUtils.putText instead.
        par.put("mobile_service_type", AppUtils.encryptAes(serviceTypeId));
        par.put("mobile", AppUtils.encryptAes(mobileNumber));
        par.put("mobile_operator", AppUtils.encryptAes(operatorId));
        par.put("circle", AppUtils.encryptAes(circleId));
        FormUtils.putText(amountInput, par, "amount");
        // An empty string is sent when no promocode was applied or it was removed.
        par.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
        par.put("checkToken", AppUtils.encryptAes(token));
        par.put("bill_fetch", AppUtils.encryptAes(billDetails));
        ServerRequestSender serverRequest = new ServerRequestSender(MobileRechargeConfirm.this, ApiUrls.MOBILE_RECHARGE, par);
        serverRequest.send();

        // The result is set right after send() returns. It carries the fixed StatusCodes2.CODE_15
        // response, not anything taken from the server request, plus the amount text.
        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        intent.putExtra("Response", StatusCodes2.CODE_15.toString());
        FormUtils.putEditTextExtra(amountInput, intent, "Amount");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResult2(String value) {
        // Returns the given value as Response, together with the amount, to the caller and closes.
        // This is the same shape as the end of submitRecharge.
        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        intent.putExtra("Response", value);
        FormUtils.putEditTextExtra(amountInput, intent, "Amount");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResult(String value) {
        // Stores the balance first, so a payment dialog built later shows it, then starts a
        // WALLET_BALANCE request with this activity as its callbacks.
        walletBalance = value;

        new ResponseHandler(MobileRechargeConfirm.this, MobileRechargeConfirm.this, ApiUrls.WALLET_BALANCE, new HashMap<>(), MobileRechargeConfirm.this, true, 3).execute();
    }

    @Override
    public void onPaymentOptions(Boolean isWallet, Boolean isCard, Boolean isNetBanking, Boolean isUPI, Boolean isPayLater, Boolean isCOD, String p1, String bankImage, String title, String des, Boolean NA, String cfVpa) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MobileRechargeConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(MobileRechargeConfirm.this);
        View view = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        // Only the UPI row depends on a flag here; the wallet row is always shown.
        if (isUPI) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The app name is formatted into the app_name_wallet string to make the wallet label.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletBalance);

        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(). The wallet listener gets the balance TextView so it
        // can update it in place, and both listeners get the dialog.
        walletLayout.setOnClickListener(new MobileWalletBalanceCheckListener(MobileRechargeConfirm.this, dialog, tvWalletBalance));
        upiLayout.setOnClickListener(new MobileRechargeSubmitListener(MobileRechargeConfirm.this, dialog));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge_confirm);
        // getSupportActionBar() is dereferenced directly, so the theme must provide an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImageView = findViewById(R.id.ivOperator);
        removePromocodeView = findViewById(R.id.ivRemove);
        operatorCircleView = findViewById(R.id.tvOperatorCircle);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        planView = findViewById(R.id.tvPlan);
        amountInput = findViewById(R.id.txtAmount);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        promocodeLayout = findViewById(R.id.promocode_layout);
        confirmButton = findViewById(R.id.btnConfirm);
        postpaidLayout = findViewById(R.id.postpaidLayout);
        planLayout = findViewById(R.id.planLayout);
        customerNameView = findViewById(R.id.tvName);
        dueDateView = findViewById(R.id.tvDueDate);
        billAmountView = findViewById(R.id.tvBillAmount);
        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both sections stay hidden until a promocode is applied or postpaid bill data arrives.
        promocodeLayout.setVisibility(View.GONE);
        postpaidLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // All ten extras must be present; if any is missing, no field or view below is filled from
        // the intent.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Operator") && intent.hasExtra("Circle")
                && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("OperatorID")
                && intent.hasExtra("CircleID") && intent.hasExtra("ServiceTypeID") && intent.hasExtra("OperatorImage")
                && intent.hasExtra("Plan")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            operator = intent.getStringExtra("Operator");
            circle = intent.getStringExtra("Circle");
            String amount = intent.getStringExtra("Amount");
            serviceType = intent.getStringExtra("ServiceType");
            operatorId = intent.getStringExtra("OperatorID");
            circleId = intent.getStringExtra("CircleID");
            serviceTypeId = intent.getStringExtra("ServiceTypeID");
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            planView.setText(intent.getStringExtra("Plan"));
            operatorImageView.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

            // Prepaid locks the amount to the chosen plan, and postpaid makes it editable. Any
            // other service type keeps the layout's default enabled state and the confirmation
            // title.
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                planLayout.setVisibility(View.VISIBLE);
                amountInput.setEnabled(false);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planLayout.setVisibility(View.GONE);
                amountInput.setEnabled(true);
            }

            // Set before the bill check so a valid bill amount can overwrite it.
            amountInput.setText(amount);

            // Bill details are shown only for postpaid, and only when DueDate, BillAmount and Name
            // are all present.
            if (serviceType.equals("Postpaid-Mobile") && intent.hasExtra("DueDate") && intent.hasExtra("BillAmount")
                    && intent.hasExtra("Name")) {
                String dueDate = intent.getStringExtra("DueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String customerName = intent.getStringExtra("Name");

                postpaidLayout.setVisibility(View.VISIBLE);
                customerNameView.setText(customerName);
                dueDateView.setText(dueDate);
                billAmountView.setText(billAmount);

                Double billAmt;

                // An unparseable bill amount counts as 0.0 and keeps the passed Amount; "450.00"
                // parses to 450.0 and replaces it.
                try {
                    billAmt = Double.parseDouble(billAmount);
                } catch (Exception e) {
                    billAmt = 0.0;
                }

                if (billAmt > 0) amountInput.setText(billAmount);
                if (intent.hasExtra("BillDetails")) {
                    billDetails = intent.getStringExtra("BillDetails");
                }
            }
        }

        mobileNumberView.setText(mobileNumber);
        operatorCircleView.setText(operator + ", " + circle);
        // The picker gets the current amount text, the operator id and the service type, and its
        // choice comes back under request code 1234.
        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileRechargeConfirm.this, SelectPromocode.class);
                FormUtils.putEditTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceType);
                startActivityForResult(intent, 1234);
            }
        });
        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id view is what makes submitRecharge send an empty promocode id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });
        // ViewUtils adds its click effect to the confirm button and both promocode controls.
        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeView);
    }
}
