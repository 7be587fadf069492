/*
 * Adds money through Razorpay checkout without a payment mode list; the enabled modes come from
 * the server after the order exists. On creation it fetches and shows the fund request lock
 * amount, and a pay tap validates the amount and asks the server to create an order.
 * onOrderCreated then requests the gateway settings with the order id, and onPaymentSettings
 * starts checkout with those flags. A successful payment is sent for verification, with an extra
 * field when the "isDMT" extra was true. requestState tells navigateAfterLogin which reply it is
 * reading.
 */
package com.fennotro.payment_gateway.razorpay;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.payment.OrderCreatedListener;
import app.payment.PaymentConstants;
import app.payment.PaymentSettingsListener;
import app.payment.RazorpayPayment;
import app.payment.ResponseHandler;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class RazorpayAddMoney extends AppCompatActivity implements LoginResultCallback, OrderCreatedListener, PaymentSettingsListener, PaymentResultWithDataListener {
    /**
     * Minimum amount as plain decimal text; it is empty until the lock reply is handled, and
     * onPayAmountClick reads it as 0 until then.
     */
    public String fund_request_lock = "";
    public Button payButton;
    public EditText amountInput;
    public TextView statusText;
    /**
     * Set before each request whose reply navigateAfterLogin parses; only the lock and
     * verification replies are handled there.
     */
    public Integer requestState = 0;
    public final Integer fetchLockState = 7;
    public final Integer verifyPaymentState = 1;
    /**
     * Read once in onCreate; when true, verifyPayment adds fund_request_type.
     */
    public Boolean isDmt = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        statusText = findViewById(R.id.text1);

        requestState = fetchLockState;
        HashMap<String, String> user = new HashMap<>();
        ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.GET_FUND_REQUEST_LOCK, user, this, true);
        request.sendRequest();

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }


    /**
     * Rejects a non-positive or unparsable amount first, then one below the lock; with a lock of
     * "500", input "499.99" shows the inst_1 error while "500" passes.
     */
    public void onPayAmountClick(View view) {

        String getAmount = com.fennotro.ViewUtils.getEditTextValue(amountInput);

        Double amount;
        try {
            amount = Double.parseDouble(getAmount);
        } catch (Exception e) {
            amount = 0D;
        }

        Double fund_request_lock_amount;
        try {
            fund_request_lock_amount = Double.parseDouble(fund_request_lock);
        } catch (Exception e) {
            fund_request_lock_amount = 0D;
        }

        boolean validate = false;

        if (amount.compareTo(0D) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(fund_request_lock_amount) < 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, fund_request_lock));
            amountInput.requestFocus();
        } else {
            validate = true;
        }

        if (validate) {

            HashMap<String, String> user = new HashMap<>();
            FormUtils.putText(amountInput, user, "amount");
            // The order request also carries txn_type, encrypted from
            // PaymentConstants.REQUEST_CODE, which AddMoneyRazorpay does not send.
            user.put("txn_type", AppUtils.encryptAes(PaymentConstants.REQUEST_CODE.toString()));

            ResponseHandler request = new ResponseHandler(this, this, ApiUrls.CREATE_RAZORPAY_ORDER, user, this, true, 2);
            request.execute();
        }
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Unlike AddMoneyRazorpay, the lock reply ends the chain here, and no payment mode list is
        // requested.
        if (requestState.compareTo(fetchLockState) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                BigDecimal fundRequestLockAmount;
                try{
                    // Missing or non-numeric values fall back to zero; "250.00" is stored as
                    // "250".
                    fundRequestLockAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    fundRequestLockAmount = BigDecimal.ZERO;
                }
                fund_request_lock = fundRequestLockAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            statusText.setText(getResources().getString(R.string.inst_1, fund_request_lock));
        } else if (requestState.compareTo(verifyPaymentState) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Status "1" shows a success toast and closes the screen; any other status shows
                // the server's message and leaves the screen open.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onOrderCreated(String orderId) {
        // The order id is passed through this request so that onPaymentSettings can receive it
        // together with the gateway flags.
        new DeviceInfo(this, this, ApiUrls.GET_PAYMENT_GATEWAY_SETTINGS, new HashMap<>(), this, true, orderId).execute();
    }

    public void verifyPayment(String orderId, String paymentId, String signature) {
        requestState = verifyPaymentState;

        HashMap<String, String> user = new HashMap<>();
        user.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        user.put("razorpay_order_id", AppUtils.encryptAes(orderId));
        user.put("razorpay_payment_id", AppUtils.encryptAes(paymentId));
        user.put("razorpay_signature", AppUtils.encryptAes(signature));
        // Added only when the screen was opened with isDMT true; the literal "2" is encrypted like
        // the other fields.
        if (isDmt) user.put("fund_request_type", AppUtils.encryptAes("2"));

        ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.RAZORPAY_ADD_MONEY, user, this, true);
        request.sendRequest();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            verifyPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Error codes not listed below show only the prefix.
        String errorMessage = getResources().getString(R.string.error) + ": ";

        if (i == Checkout.NETWORK_ERROR){
            errorMessage = errorMessage + getResources().getString(R.string.network_error);
        } else if(i == Checkout.INVALID_OPTIONS){
            errorMessage = errorMessage + getResources().getString(R.string.invalid_options);
        } else if (i == Checkout.PAYMENT_CANCELED){
            errorMessage = errorMessage + getResources().getString(R.string.payment_cancelled);
        } else if(i == Checkout.TLS_ERROR){
            errorMessage = errorMessage + getResources().getString(R.string.tls_error);
        }
        AppUtils.showToast(this, errorMessage);
    }

    /**
     * Converts the typed amount to paisa, for example "75.5" to 755E+1 and then "7550", and opens
     * checkout with the server's net banking, card, UPI and wallet flags and the order id.
     */
    @Override
    public void onPaymentSettings(Boolean pgwNetbanking, Boolean pgwCard, Boolean pgwUpi, Boolean pgwWallet, String orderId, Boolean pgwCreditCard) {
        BigDecimal amount;

        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        String amountInPaisa = amount.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        RazorpayPayment razorpayPayment = new RazorpayPayment(this, this, amountInPaisa, orderId, pgwNetbanking, pgwCard, pgwUpi, pgwWallet);
        razorpayPayment.startAddMoney();
    }
}
