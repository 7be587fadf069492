/*
 * Confirms a DTH recharge. The screen shows the customer number, operator and amount passed in the
 * Intent, optionally with plan details, and lets the user attach a promocode chosen in
 * SelectPromocode. Pressing pay checks the amount, then either opens EnterPIN (request 9874) or
 * submits directly, depending on the pin_pref setting. submitRecharge sends the encrypted
 * parameters to ApiUrls.DTH_RECHARGE and finishes with RESULT_OK and a response extra; onResult2
 * finishes the same way with a server response. The activity is also the callback target for
 * wallet balance and payment options, and builds the payment choice dialog from the flags it
 * receives.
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
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.AppUtils;
import com.fennotro.data.StringCallback;

import in.srplus.R;

import java.util.HashMap;


import forms.FormUtils;

import app.network.ApiResponseHandler;

import app.payment.ResponseHandler;
import app.payment.PaymentOptionsListener;

import app.recharge.dialogs.DthWalletBalanceCheckListener;
import app.recharge.dialogs.DthRechargeSubmitListener;

import util.IntentUtils;

/**
 * Implements two StringCallback types plus PaymentOptionsListener, so other components can call
 * back into it with balances, responses and payment flags.
 */
public class DTHCustomerInfo extends AppCompatActivity implements callbacks.StringCallback, StringCallback, PaymentOptionsListener {

    public TextView customerNumber, customerName, balance, planName, planAmount, operator, dueDate, lastRechargeDate, lastRecharge;
    public EditText amountInput;
    public Button payButton;
    public ImageView operatorImage;
    public LinearLayout detailsLayout;
    /**
     * Last check token used: '1' after a confirmed PIN and '0' when PIN checking is off.
     */
    public String pinStatus = "1";

    public String operatorName, operatorId;

    // to apply the promocode
    public TextView applyPromocode, promocodeId, promocode, promocodeDescription;
    public ImageView removePromocode;
    public LinearLayout promocodeLayout;

    // Wallet Balance
    public String walletBalance = "0.00";

    /**
     * Dispatches on the request code: 9874 is the PIN screen, 1234 the promocode picker, and code
     * 0 is forwarded to ApiResponseHandler whatever its result.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A confirmed PIN submits with check token '1'; a false or missing Status leaves the
            // screen unchanged.
            if (IntentUtils.getBooleanExtra(data, "Status", false)) {
                pinStatus = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The picker's three values fill the promocode row, which replaces the apply link;
            // removePromocode undoes this.
            String promocode_Id = data.getStringExtra("promocode_id");
            String apb_promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promocodeId.setText(promocode_Id);
            promocode.setText(apb_promocode);
            promocodeDescription.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocode.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_info);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumber = findViewById(R.id.tvCustomerNumber);
        customerName = findViewById(R.id.tvCustomerName);
        balance = findViewById(R.id.tvBalance);
        planName = findViewById(R.id.tvPlanName);
        planAmount = findViewById(R.id.tvPlanAmount);
        operator = findViewById(R.id.tvOperator);
        amountInput = findViewById(R.id.txtAmount);
        operatorImage = findViewById(R.id.ivOperator);
        payButton = findViewById(R.id.btnPay);
        dueDate = findViewById(R.id.tvDueDate);
        lastRechargeDate = findViewById(R.id.tvLastRechargeDate);
        lastRecharge = findViewById(R.id.tvLastRecharge);

        // promocode apply data
        applyPromocode = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeId = findViewById(R.id.tvPromocodeID);
        promocode = findViewById(R.id.tvPromocode);
        removePromocode = findViewById(R.id.ivRemove);
        promocodeDescription = findViewById(R.id.tvPromocodeDescription);

        LinearLayout amountLayout = findViewById(R.id.amount_layout);
        LinearLayout layout = findViewById(R.id.layout);
        detailsLayout = findViewById(R.id.layout2);

        applyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG );
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present. Otherwise the views keep their layout defaults and
        // operatorId stays null, and that null is later passed to the promocode picker and the
        // recharge request.
        if (intent.hasExtra("CustomerNumber") && intent.hasExtra("Amount") && intent.hasExtra("Operator") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            String number = intent.getStringExtra("CustomerNumber");
            String amount = intent.getStringExtra("Amount");
            operatorName = intent.getStringExtra("Operator");
            operatorId = intent.getStringExtra("OperatorID");

            customerNumber.setText(number);
            operator.setText(operatorName);
            amountInput.setText(amount);
            // The operator logo arrives as raw bytes and is decoded by AppUtils.bytesToBitmap.
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

            // Plan details are shown only when all seven extras are present; if any one is
            // missing, all seven views keep their layout defaults.
            if (intent.hasExtra("CustomerName") && intent.hasExtra("CustomerPlanName") && intent.hasExtra("CustomerPlanAmount") && intent.hasExtra("CustomerBalance") && intent.hasExtra("NextDueDate") && intent.hasExtra("LastRechargeDate") && intent.hasExtra("LastRecharge")) {
                String cusName = intent.getStringExtra("CustomerName");
                String cusPlanName = intent.getStringExtra("CustomerPlanName");
                String cusPlanAmount = intent.getStringExtra("CustomerPlanAmount");
                String cusPlanBalance = intent.getStringExtra("CustomerBalance");
                String nextDueDate = intent.getStringExtra("NextDueDate");
                String lastRechargeDt = intent.getStringExtra("LastRechargeDate");
                String last_recharge = intent.getStringExtra("LastRecharge");

                customerName.setText(cusName);
                planName.setText(cusPlanName);
                planAmount.setText(cusPlanAmount);
                balance.setText(cusPlanBalance);
                dueDate.setText(nextDueDate);
                lastRechargeDate.setText(lastRechargeDt);
                lastRecharge.setText(last_recharge);
            }

            // Details are hidden only when IsDetailsView is present and false; when it is absent
            // they stay visible.
            if (intent.hasExtra("IsDetailsView")) {
                if (!IntentUtils.getBooleanExtra(intent, "IsDetailsView", false)) {
                    detailsLayout.setVisibility(View.GONE);
                }
            }
        }

        applyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DTHCustomerInfo.this, SelectPromocode.class);
                // The current amount, operator and service type go to the picker, and its answer
                // returns through onActivityResult with code 1234.
                FormUtils.putEditTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "DTH");
                startActivityForResult(intent, 1234);
            }
        });

        // Clearing promocodeId matters: submitRecharge always sends that field, so an empty value
        // is what marks no promocode.
        removePromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promocodeId.setText("");
                promocode.setText("");
                promocodeDescription.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocode.setVisibility(View.VISIBLE);
            }
        });

        // Applies the shared click effect to the pay button and both promocode controls.
        ViewUtils.applyClickEffect(payButton, applyPromocode, removePromocode);
    }

    public void onPayClick(View view) {
        // Starts at zero, so an empty or unparsable entry such as '12a' falls through to the same
        // error as a zero amount.
        Double amount = 0.00;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception ignored) {
        }
        // Any amount not above zero, for example 0 or -5, sets the field error and keeps the user
        // on the screen.
        if (amount.compareTo(0.00) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN entry is the default; it is skipped only when a stored validate_pin is false.
            Boolean validate_pin = true;
            SharedPreferences sp = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sp.contains("validate_pin")) {
                validate_pin = sp.getBoolean("validate_pin", false);
            }
            if (validate_pin) {
                Intent intent = new Intent(DTHCustomerInfo.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "DTH");
                startActivityForResult(intent, 9874);
            } else {
                // With PIN checking off, the recharge goes straight out with check token '0'.
                pinStatus = "0";
                submitRecharge("0");
            }
        }
    }

    /**
     * check_token is '1' after a confirmed PIN and '0' when PIN checking is off; it is encrypted
     * along with the promocode id.
     */
    public final void submitRecharge(String check_token) {
        HashMap<String, String> params = new HashMap<>();
        FormUtils.putText(customerNumber, params, "dth_number");
        IntentUtils.putParams(operatorId, params, "dth_operator",
                25, "dth_circle");
        FormUtils.putText(amountInput, params, "dth_amount");
        // The promocode id is encrypted and sent even when empty, which is the case when no code
        // is applied.
        params.put("promocode_id", AppUtils.encryptAes(promocodeId.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(check_token));

        // The request is started, and the activity then finishes at once with CODE_15 as the
        // Response extra and the entered amount, without waiting for the server's answer.
        new ServerRequestSender(DTHCustomerInfo.this, ApiUrls.DTH_RECHARGE, params).send();
        Intent intent = new Intent(DTHCustomerInfo.this, DTHActivity.class);
        intent.putExtra("Response", StatusCodes2.CODE_15.toString());
        FormUtils.putEditTextExtra(amountInput, intent, "Amount");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the recharge response to DTHActivity.
     * @param response
     */
    @Override
    public final void onResult2(String response) {
        // Builds the same result as submitRecharge, but carries the server's response string
        // instead of CODE_15.
        Intent intent = new Intent(DTHCustomerInfo.this, DTHActivity.class);
        intent.putExtra("Response", response);
        FormUtils.putEditTextExtra(amountInput, intent, "Amount");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the payment options dialog with the wallet balance; the UPI option is shown only when enabled.
     */
    @Override
    public final void onPaymentOptions(Boolean isWalletPayEnable, Boolean isBankPayEnable, Boolean isBankPointsEnable, Boolean isUPIPayEnable, Boolean isRewardPointEnable, Boolean isLoyaltyPointEnable, String minimumWalletAmount, String minimumBankPointAmount, String minimumUPIAmount, String minimumRewardPointAmount, Boolean isRazorpayPayEnable, String minimumRazorpayAmount){
        // Uses the balance stored by onResult; until a balance arrives, the dialog shows '0.00'.
        String wallet_balance = walletBalance;
        AlertDialog.Builder paymentdialogBuilder = new AlertDialog.Builder(DTHCustomerInfo.this);

        final View paymentMenu = LayoutInflater.from(DTHCustomerInfo.this).inflate(R.layout.payment_menu, null);

        RoundRectView wallet_pay_layout = paymentMenu.findViewById(R.id.wallet_layout);
        RoundRectView upi_pay_layout = paymentMenu.findViewById(R.id.upi_layout);
        TextView app_name = paymentMenu.findViewById(R.id.tvWallet);
        TextView app_wallet_balance = paymentMenu.findViewById(R.id.tvWalletBalance);

        String appName = getResources().getString(R.string.app_name);

        // Only the UPI flag changes the dialog; the wallet option stays visible whatever the flags
        // are.
        if (isUPIPayEnable) {
            upi_pay_layout.setVisibility(View.VISIBLE);
        } else {
            upi_pay_layout.setVisibility(View.GONE);
        }

        app_name.setText(String.format(getResources().getString(R.string.app_name_wallet), appName));
        app_wallet_balance.setText(wallet_balance);

        paymentdialogBuilder.setView(paymentMenu);

        AlertDialog paymentDialog = paymentdialogBuilder.create();
        // A transparent window background leaves only the inflated layout's own shapes visible
        // around the options.
        paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentDialog.show();

        // Both listeners get the open dialog, and the wallet listener also gets the TextView
        // showing the balance.
        wallet_pay_layout.setOnClickListener(new DthWalletBalanceCheckListener(DTHCustomerInfo.this, paymentDialog, app_wallet_balance));

        upi_pay_layout.setOnClickListener(new DthRechargeSubmitListener(DTHCustomerInfo.this, paymentDialog));
    }

    /**
     * Stores the wallet balance and requests the payment options.
     * @param balance
     */
    @Override
    public final void onResult(String balance) {
        // The balance is stored first because onPaymentOptions reads walletBalance when it builds
        // the dialog.
        walletBalance = balance;
        // The activity is passed as context and twice as a callback target, along with an empty
        // parameter map, true and 3 as they stand.
        new ResponseHandler(DTHCustomerInfo.this, DTHCustomerInfo.this,
                ApiUrls.DTH_CUSTOMER_INFO, new HashMap<>(),
                DTHCustomerInfo.this, true, 3).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
