/*
 * Confirms a broadband bill payment. It shows the operator, account number, mobile number and
 * amount passed in the launching intent, adds fetched bill details when a customer name is
 * present, and lets the user attach or remove a promocode. The confirm button checks the amount,
 * then either goes through EnterPIN or submits at once; submission posts encrypted fields and
 * finishes with a result intent carrying a response string and the amount. Request codes 1234 and
 * 9874 bring the promocode and PIN screens back into onActivityResult. onResult stores a balance
 * string and issues a ResponseHandler request, and onPaymentOptions builds the wallet and UPI
 * dialog whose tiles hand off to listener classes.
 */
package com.fennotro.recharge.more_services;

import android.app.Activity;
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

import forms.FormUtils;

import in.srplus.R;

import util.IntentUtils;

import java.util.HashMap;

import app.recharge.listeners.BroadbandPaymentSubmitListener;
import app.recharge.listeners.BroadbandWalletCheckListener;

import app.network.ApiResponseHandler;

import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;

/**
 * Implements two separate StringCallback interfaces: onResult starts the payment-options flow and
 * onResult2 returns a server response to the caller.
 */
public class BroadbandConfirm extends AppCompatActivity implements StringCallback, PaymentOptionsListener, callbacks.StringCallback {
    public String operatorId;
    public TextView operatorText, numberText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, mobileNumberText;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeButton;
    public LinearLayout promocodeLayout, billLayout;
    /**
     * pinFlag is "1" when the last submission passed the PIN screen and "0" when it skipped it.
     * walletBalance stays "0.00" until onResult replaces it.
     */
    public String pinFlag = "1", operator, number, walletBalance = "0.00", mobileNumber;
    public TextView customerNameText, billDueDateText, billAmountText, billNumberText, billPeriodText, billDateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband_confirm);

        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        numberText = findViewById(R.id.tvNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        mobileNumberText = findViewById(R.id.tvMobileNumber);
        billLayout = findViewById(R.id.billLayout);
        customerNameText = findViewById(R.id.tvCustomerName);
        billDueDateText = findViewById(R.id.tvBillDueDate);
        billAmountText = findViewById(R.id.tvBillAmount);
        billNumberText = findViewById(R.id.tvBillNumber);
        billPeriodText = findViewById(R.id.tvBillPeriod);
        billDateText = findViewById(R.id.tvBillDate);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        // All six extras must be present. If any is missing, the views stay empty and operatorId,
        // number and mobileNumber stay null, and submitRecharge still reads them later.
        if (i.hasExtra("Operator") && i.hasExtra("Number") && i.hasExtra("Amount")
                && i.hasExtra("OperatorID") && i.hasExtra("OperatorImage") && i.hasExtra("MobileNumber")) {

            operator = i.getStringExtra("Operator");
            number = i.getStringExtra("Number");
            String amount = i.getStringExtra("Amount");
            operatorId = i.getStringExtra("OperatorID");
            mobileNumber = i.getStringExtra("MobileNumber");

            numberText.setText(number);
            amountInput.setText(amount);
            operatorText.setText(operator);
            mobileNumberText.setText(mobileNumber);

            byte[] operatorImageBytes = i.getByteArrayExtra("OperatorImage");
            // The operator logo travels as raw bytes and is decoded back into a Bitmap here.
            Bitmap image = AppUtils.bytesToBitmap(operatorImageBytes);
            operatorImage.setImageBitmap(image);

            // Bill details appear only when CustomerName is sent. The other bill extras are read
            // without checks, so a missing one is null and shows as empty text.
            if (i.hasExtra("CustomerName")) {
                billLayout.setVisibility(View.VISIBLE);
                String customerName = i.getStringExtra("CustomerName");
                String billDueDate = i.getStringExtra("BillDueDate");
                String billAmount = i.getStringExtra("BillAmount");
                String billNumber = i.getStringExtra("BillNumber");
                String billPeriod = i.getStringExtra("BillPeriod");
                String billDate = i.getStringExtra("BillDate");

                customerNameText.setText(customerName);
                billDueDateText.setText(billDueDate);
                billAmountText.setText(billAmount);
                billNumberText.setText(billNumber);
                billPeriodText.setText(billPeriod);
                billDateText.setText(billDate);

                // A fetched bill with a positive amount replaces the entered amount
                try {
                    // For example, "450.00" replaces the entered amount, while "0" or "abc" keeps
                    // it. A parse failure is swallowed on purpose.
                    Double fantom = Double.parseDouble(billAmount);
                    if (fantom > 0)
                        amountInput.setText(billAmount);
                } catch (Exception e) {
                }
            }
        }

        // Sends the current amount under "recharge_amount", the operator id and the service type
        // "BroadBand". The chosen code comes back through onActivityResult with request code 1234.
        applyPromocodeText.setOnClickListener(view -> {
            Intent intent = new Intent(BroadbandConfirm.this, SelectPromocode.class);
            FormUtils.putEditTextExtra(amountInput, intent, "recharge_amount");
            intent.putExtra("operator_id", operatorId);
            intent.putExtra("service_type", "BroadBand");
            startActivityForResult(intent, 1234);
        });
        removePromocodeButton.setOnClickListener(view -> {
            // Clearing the hidden id text matters because submitRecharge reads it as promocode_id,
            // so after removal an empty id is sent.
            promocodeIdText.setText("");
            promocodeText.setText("");
            promocodeDescriptionText.setText("");
            promocodeLayout.setVisibility(View.GONE);
            applyPromocodeText.setVisibility(View.VISIBLE);
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeButton);
    }

    @Override
    public void onResult(String output) {
        // Stores the incoming string as the balance before the request, so the dialog built in
        // onPaymentOptions can show it. The request itself sends an empty parameter map.
        walletBalance = output;
        HashMap<String, String> map = new HashMap<>();
        new ResponseHandler(this, this, ApiUrls.WALLET_BALANCE_URL, map, this, true, 3).execute();
    }

    @Override
    public void onPaymentOptions(Boolean wallet, Boolean eWallet, Boolean payou, Boolean upi, Boolean eWalletDisable, Boolean upiDisable, String eWalletTitle, String payouTitle, String payouAddress, String upiTitle, Boolean showUPI, String upiMessages) {
        String balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(BroadbandConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        // Only the upi flag controls the layout. The UPI tile is shown only when it is true, and
        // the wallet tile always stays visible.
        if (upi)
            upiLayout.setVisibility(View.VISIBLE);
        else
            upiLayout.setVisibility(View.GONE);

        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(balance);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // The transparent window background lets the rounded tile shapes show without the default
        // dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show(). Each receives the open dialog, and the wallet
        // listener also gets the balance view.
        walletLayout.setOnClickListener(new BroadbandWalletCheckListener(this, alertDialog, tvWalletBalance));

        upiLayout.setOnClickListener(new BroadbandPaymentSubmitListener(this, alertDialog));
    }

    public void onConfirmClick(View view) {
        // Anything unparseable counts as 0.0. "abc", "" and "-5" all end in the error on the
        // field, and "199" moves on to the PIN check.
        Double number;
        try {
            number = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            number = 0.0;
        }

        if (number.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            SharedPreferences sharedPref = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            // The default is true, so PIN entry is required until "validate_pin" has been stored.
            // Once the key exists, its stored value decides.
            Boolean validatePin = true;
            if (sharedPref.contains("validate_pin")) {
                validatePin = sharedPref.getBoolean("validate_pin", false);
            }

            if (validatePin) {
                Intent intent = new Intent(BroadbandConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "BroadBand");
                startActivityForResult(intent, 9874);
            } else {
                // Without PIN validation, the submission goes out directly with checkToken "0".
                pinFlag = "0";
                submitRecharge("0");
            }
        }
    }

    /**
     * type becomes checkToken: "1" after a successful PIN and "0" when PIN entry is skipped. Every
     * field except amount passes through encryptAes; amount is added by FormUtils.putText from the
     * input field.
     */
    public void submitRecharge(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("number", AppUtils.encryptAes(number));
        map.put("operator_id", AppUtils.encryptAes(operatorId));
        FormUtils.putText(amountInput, map, "amount");
        // The hidden promocode id text is empty when no code is applied, so an encrypted empty
        // string is sent then.
        map.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        map.put("checkToken", AppUtils.encryptAes(type));
        map.put("mobile_number", AppUtils.encryptAes(mobileNumber));

        ServerRequestSender apiRequest = new ServerRequestSender(BroadbandConfirm.this, ApiUrls.BROADBAND_RECHARGE_URL, map);
        apiRequest.send();

        // Right after send(), this returns to the caller with the text
        // StatusCodes2.responseBuilder holds at that moment, plus the amount, then closes the
        // screen.
        Intent intent = new Intent(BroadbandConfirm.this, Broadband.class);
        intent.putExtra("Response", StatusCodes2.responseBuilder.toString());
        FormUtils.putEditTextExtra(amountInput, intent, "Amount");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874) {
            // A cancelled PIN screen, a null intent, or Status false or missing all leave this
            // screen open with nothing submitted.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Boolean status = IntentUtils.getBooleanExtra(data, "Status", false);
                    if (status) {
                        pinFlag = "1";
                        submitRecharge("1");
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // These three extras fill the promocode box. The id view is hidden but is what
                    // submitRecharge sends.
                    String promocodeId = data.getStringExtra("promocode_id");
                    String promocode = data.getStringExtra("promocode");
                    String promocodeDescription = data.getStringExtra("description");

                    promocodeIdText.setText(promocodeId);
                    promocodeText.setText(promocode);
                    promocodeDescriptionText.setText(promocodeDescription);

                    promocodeLayout.setVisibility(View.VISIBLE);
                    applyPromocodeText.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 0) {
            // Only request code 0 is forwarded to ApiResponseHandler. Other unknown codes are
            // ignored.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResult2(String output) {
        // Uses the same result shape as submitRecharge, with "Response" and "Amount", but carries
        // the output delivered to this callback.
        Intent intent = new Intent(BroadbandConfirm.this, Broadband.class);
        intent.putExtra("Response", output);
        FormUtils.putEditTextExtra(amountInput, intent, "Amount");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like Back, closing this screen without a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handler for a layout-declared back view; it takes the same path as the system back action.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }
}
