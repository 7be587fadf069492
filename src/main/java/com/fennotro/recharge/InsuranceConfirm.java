/*
 * Shows the details of an insurance payment passed in by the launching intent, lets the user
 * attach or remove a promocode, and submits the payment. The intent extras fill the read-only
 * fields, and the amount field can still be edited. The promocode comes back from SelectPromocode
 * under request 1234. Confirming checks the amount, then goes through EnterPIN (request 9874) or
 * straight to submitInsurance, depending on the "pin_pref" preference. submitInsurance encrypts
 * the form values, posts them, and at once returns a submitted status and the amount to the
 * caller. The pinFlag field carries the PIN outcome into the submit step.
 */
package com.fennotro.recharge;

import android.annotation.SuppressLint;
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

import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;
import app.recharge.dialogs.InsuranceSubmitListener;
import app.recharge.dialogs.InsuranceWalletBalanceCheckListener;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServerRequestSender;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StringCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import util.IntentUtils;

/**
 * Acts as its own callback target: onResult and onResult2 come from the string callback
 * interfaces, and onPaymentOptions builds the payment menu.
 */
public class InsuranceConfirm extends AppCompatActivity implements callbacks.StringCallback,
        StringCallback, PaymentOptionsListener {

    public TextView operatorText, policyIdText, mobileNumberText, promocodeIdText, promocodeText,
            promocodeDescriptionText, birthDateText, emailText;
    public EditText amountInput;
    /**
     * pinFlag is sent as checkToken: "1" after a PIN was entered, "0" when the PIN step was
     * skipped. walletBalance stays "0.00" until onResult replaces it, and that value is what the
     * payment menu displays.
     */
    public String pinFlag = "1", walletBalance = "0.00", operator, policyId, operatorId,
            mobileNumber, birthDate;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeIcon;
    public LinearLayout promocodeLayout, emailLayout;
    public TextView applyPromocodeText;

    /**
     * Keeps the response as the wallet balance first, so that a payment menu built from the
     * follow-up INSURANCE_WALLET_BALANCE request (sent with empty post data) shows it.
     */
    @Override
    public final void onResult(String Response) {
        walletBalance = Response;
        new ResponseHandler(this, this, ApiUrls.INSURANCE_WALLET_BALANCE, new HashMap<>(),
                this, true,
                3).execute();
    }

    /**
     * Hands the server response and the current trimmed amount back to the caller with RESULT_OK
     * and closes. It uses the same "Response"/"Amount" keys as submitInsurance.
     */
    @Override
    public final void onResult2(String Response) {
        Intent i = new Intent(this, Insurance.class);
        i.putExtra("Response", Response);
        i.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Of the option flags, only netbankingFlag is read here. It decides whether the upi row is
     * shown. The wallet row is always visible.
     */
    @Override
    public final void onPaymentOptions(Boolean walletFlag, Boolean upiFlag, Boolean cardFlag,
                                 Boolean netbankingFlag, Boolean qrcodeFlag,
                                 Boolean int_upiFlag, String int_upi_address,
                                 String businessName, String phoneNumber, String email,
                                 Boolean virtualAccountFlag, String virtualAccount) {

        // Copies the balance once, so the dialog shows the value held at build time even if the
        // field changes later.
        final String _walletBalance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(InsuranceConfirm.this);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView wallet = dialogView.findViewById(R.id.tvWallet);
        TextView walletBalanceText = dialogView.findViewById(R.id.tvWalletBalance);

        if (netbankingFlag){
            upiLayout.setVisibility(View.VISIBLE);
        }else {
            upiLayout.setVisibility(View.GONE);
        }

        // Builds the wallet label by putting the app name into the app_name_wallet format string.
        wallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceText.setText(_walletBalance);

        builder.setView(dialogView);
        // The dialog is created and shown before the row listeners are attached. Both listeners
        // receive the dialog reference.
        final AlertDialog paymentMenuDialog = builder.create();

        // Transparent window background for the dialog
        paymentMenuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentMenuDialog.show();

        // A wallet tap goes to the balance-check listener, which also gets the balance view. A upi
        // tap goes to the submit listener.
        walletLayout.setOnClickListener(new InsuranceWalletBalanceCheckListener(this,paymentMenuDialog, walletBalanceText));
        upiLayout.setOnClickListener(new InsuranceSubmitListener(this, paymentMenuDialog));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_confirm);
        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        policyIdText = findViewById(R.id.tvPolicyID);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        mobileNumberText = findViewById(R.id.tvMobileNumber);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        birthDateText = findViewById(R.id.tvBirthDate);
        emailLayout = findViewById(R.id.email_layout);
        emailText = findViewById(R.id.tvEmail);

        // Underlines the "apply promocode" text so it reads as a link.
        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The promocode block stays hidden until a code comes back from SelectPromocode. The email
        // row stays hidden unless the intent carries "Email".
        promocodeLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        // All seven extras must be present. If any one is missing, nothing is read, and the text
        // views below are set from fields that are still null.
        if (i.hasExtra("Operator") && i.hasExtra("PolicyID") && i.hasExtra("Amount") &&
        i.hasExtra("MobileNumber") && i.hasExtra("OperatorID") && i.hasExtra("OperatorImage")
        && i.hasExtra("BirthDate")) {
            operator = i.getStringExtra("Operator");
            policyId = i.getStringExtra("PolicyID");
            // The amount is only a starting value for the editable field. submitInsurance later
            // reads the field, not this extra.
            String amount = i.getStringExtra("Amount");
            mobileNumber = i.getStringExtra("MobileNumber");
            operatorId = i.getStringExtra("OperatorID");
            birthDate = i.getStringExtra("BirthDate");

            amountInput.setText(amount);
            if (i.hasExtra("Email")) {
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(i.getStringExtra("Email"));
            }
        }

        policyIdText.setText(policyId);
        operatorText.setText(operator);
        mobileNumberText.setText(mobileNumber);
        birthDateText.setText(birthDate);

        // The operator image is read outside the guard above. It is decoded from the byte array
        // passed by the caller.
        byte[] imageBytes = i.getByteArrayExtra("OperatorImage");
        operatorImage.setImageBitmap(AppUtils.bytesToBitmap(imageBytes));

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current trimmed amount, the operator id and the service type so
                // promocodes can be offered for this payment. The choice returns under request
                // 1234.
                Intent i = new Intent(InsuranceConfirm.this, SelectPromocode.class);
                i.putExtra("recharge_amount", amountInput.getText().toString().trim());
                i.putExtra("operator_id", operatorId);
                i.putExtra("service_type", "Insurance");

                startActivityForResult(i, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hidden id text matters because submitInsurance sends its contents
                // as promocode_id. After removal, an empty id is encrypted and posted.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeIcon);
    }

    /**
     * Every value is passed through AppUtils.encryptAes before posting. checkToken is the pinFlag
     * from the caller.
     */
    @SuppressLint("SimpleDateFormat")
    public final void submitInsurance(String checkToken) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("insurance_number", AppUtils.encryptAes(policyId));
        postData.put("insurance_operator", AppUtils.encryptAes(operatorId));
        postData.put("insurance_amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        postData.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        postData.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        postData.put("checkToken", AppUtils.encryptAes(checkToken));

        // Converts the birth date from day/month/year to ISO order, e.g. "05/03/1990" becomes
        // "1990-03-05". If parsing fails, DOB stays empty and an empty value is encrypted and
        // sent.
        String DOB = "";
        try {
            Date date1 = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate);
            DOB = new SimpleDateFormat("yyyy-MM-dd").format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        postData.put("birth_date", AppUtils.encryptAes(DOB));

        new ServerRequestSender(this, ApiUrls.INSURANCE_SUBMIT, postData).send();
        // The result is reported as submitted without waiting for the server
        Intent i = new Intent(this, Insurance.class);
        // The result intent uses the keys "Response" (CODE_15 as a string) and "Amount".
        i.putExtra("Response", StatusCodes2.CODE_15.toString());
        i.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is handed to ApiResponseHandler. 9874 is the EnterPIN result, and 1234 is
        // the SelectPromocode result.
        if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // "Status" defaults to false, so a missing extra means the PIN was not confirmed and
            // nothing is submitted.
            Boolean status = IntentUtils.getBooleanExtra(data,"Status", false);
            if (status) {
                pinFlag = "1";
                submitInsurance(pinFlag);
            }
        }
        else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // Fills the hidden id, the code and the description, then swaps the "apply" link for
            // the promocode block.
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdText.setText(promocode_id);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onConfirmClick(View v) {
        Double amount;
        try {
            // Empty or non-numeric input falls back to 0.0. For example, "abc", "0" and "-5" are
            // all rejected by the check below.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if(amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // The PIN is required unless "validate_pin" has been stored. If the key exists, its
            // stored value decides.
            Boolean showPin = true;
            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (pref.contains("validate_pin")) {
                showPin = pref.getBoolean("validate_pin", false);
            }

            if (showPin) {
                Intent i = new Intent(this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "Insurance");
                startActivityForResult(i, 9874);
            } else {
                // Skipping the PIN marks checkToken as "0".
                pinFlag = "0";
                submitInsurance(pinFlag);
            }
        }
    }
}
