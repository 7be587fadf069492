/*
 * Lets the user add money through Razorpay. onCreate preloads the Razorpay checkout, fetches the
 * fund request lock and notes whether the top-up is for DMT. The pay button checks the amount
 * against that lock and posts an initiate request. onPaymentOrderCreated stores the server's
 * payment id and posts to the order URL, onPaymentSettings converts the amount to hundredths and
 * starts RazorpayPayment, and Razorpay's success callback submits the order id, payment id and
 * signature. requestType is switched just before that submit and tells navigateAfterLogin whether
 * a reply is the lock or the add-money result.
 */
package com.fennotro.payment_gateway.razorpay;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.payment.PaymentConstants;
import app.payment.PaymentOrderListener;
import app.payment.PaymentSettingsListener;
import app.payment.RazorpayPayment;
import app.payment.ResponseHandler;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyPG extends AppCompatActivity implements LoginResultCallback, PaymentOrderListener, PaymentResultWithDataListener, PaymentSettingsListener {

    public EditText amountInput;
    public Button payButton;
    /**
     * Text of the fund request lock, e.g. 1000 from 1000.00; onPayAmountClick uses it as the
     * minimum amount.
     */
    public String maxLimit = "";
    public String lowerLimit = "";
    public TextView limitText;

    public Integer requestType = 0;
    /**
     * requestType holds 7 while the lock fetch from onCreate is pending and 1 once
     * submitRazorpayPayment has posted the payment.
     */
    public final Integer requestLimitType = 7;public final Integer requestAddMoneyType = 1;

    /**
     * Server payment id from onPaymentOrderCreated, sent back as payment_id on submit; it is
     * separate from Razorpay's own payment id.
     */
    public String paymentId = "";

    /**
     * Set from the isDMT extra; when true, fund_request_type 2 is added to the submit request.
     */
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_p_g);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Lets the Razorpay checkout load its resources before the first payment.
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        limitText = findViewById(R.id.text1);
        TextView limitText2 = findViewById(R.id.text2);

        LinearLayout maxLimitLayout = findViewById(R.id.maxLimitLayout);
        // The max limit row is hidden from the start; only text1 shows the lock.
        maxLimitLayout.setVisibility(View.GONE);

        // Set before sending so that the lock reply goes to the first branch of
        // navigateAfterLogin.
        requestType = requestLimitType;
        String fundRequestLockURL = ApiUrls.FUND_REQUEST_LOCK_URL;
        new ApiRequestTask(AddMoneyPG.this, this, fundRequestLockURL, new HashMap<>(), this, true).sendRequest();

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();

        // DMT Fund Check
        if (intent.hasExtra("isDMT")){
            isDmt = (Boolean) intent.getBooleanExtra("isDMT", false);
        }
    }

    public void onPayAmountClick(View v){
        Double amount;
        String rawAmount = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        try {
            amount = Double.parseDouble(rawAmount);
        } catch (Exception e){
            // Text that is not a number counts as 0.0 and gets the please-enter-amount error.
            amount = 0.0;
        }
        // Until the lock reply is parsed, max stays 0.0 and any positive amount passes.
        Double max = 0.0;
        try {
            max = Double.parseDouble(maxLimit);
        } catch (Exception e){
        }

        Double min = 0.0;
        try {
            min = Double.parseDouble(lowerLimit);
        } catch (Exception e){
        }

        Boolean validate = true;
        if (amount.compareTo(0.0) <= 0){
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            validate = false;
        } else if(amount.compareTo(max) >= 0) {
            validate = true;
        } else {
            amountInput.setError(getResources().getString(R.string.inst_1, maxLimit));
            amountInput.requestFocus();
            validate = false;
        }

        if (validate) {
            String url = ApiUrls.PAYMENT_INITIATE_URL;
            HashMap<String, String> data = new HashMap<>();
            FormUtils.putText(amountInput, data, "amount");
            // txn_type carries PaymentConstants.REQUEST_CODE, encrypted like the other request
            // values.
            data.put("txn_type", AppUtils.encryptAes(PaymentConstants.REQUEST_CODE.toString()));
            new ResponseHandler(this, AddMoneyPG.this, url, data, this, true, 1).execute();
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData data) {
        
        try {
            // Razorpay's order id, payment id and signature are passed on unchanged; the local
            // paymentId here shadows the field that holds the server's id.
            String signature = data.getSignature();
            String orderId = data.getOrderId();
            String paymentId = data.getPaymentId();
    
            submitRazorpayPayment(orderId, paymentId, signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData data) {
        String errorMessage = getResources().getString(R.string.error) + ": ";
        // A code other than these four leaves only the error prefix in the toast.
        if (i == Checkout.NETWORK_ERROR) {
            errorMessage += getResources().getString(R.string.network_error);
        } else if (i == Checkout.INVALID_OPTIONS) {
            errorMessage += getResources().getString(R.string.invalid_options);
        } else if (i == Checkout.PAYMENT_CANCELED) {
            errorMessage += getResources().getString(R.string.payment_cancelled);
        } else if (i == Checkout.TLS_ERROR) {
            errorMessage += getResources().getString(R.string.tls_error);
        }

        AppUtils.showToast(AddMoneyPG.this, errorMessage);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (requestType.compareTo(requestLimitType) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                BigDecimal lock;
                try {
                    lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    lock = BigDecimal.ZERO;
                }

                maxLimit = lock.stripTrailingZeros().toPlainString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shown even when the reply could not be parsed, with maxLimit left as it was.
            limitText.setText(getResources().getString(R.string.inst_1, maxLimit));
        } else if(requestType.compareTo(requestAddMoneyType) == 0){

            try {
                JSONObject jsonObject = new JSONObject(result);

                // Status 1 closes the screen with RESULT_OK; any other status shows the server's
                // message and the screen stays open.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(AddMoneyPG.this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(AddMoneyPG.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onPaymentOrderCreated(String paymentOption, String paymentId) {
        String url = ApiUrls.RAZORPAY_ORDER_URL;
        // Kept for submitRazorpayPayment, which sends it as payment_id.
        this.paymentId = paymentId;

        HashMap<String, String> data = new HashMap<>();
        new DeviceInfo(this, AddMoneyPG.this, url, data, this, true, paymentOption).execute();
    }

    public final void submitRazorpayPayment(String orderId, String paymentId, String signature){
        String url = ApiUrls.RAZORPAY_SUBMIT_URL;

        // Must change before the request so that navigateAfterLogin reads the reply as the
        // add-money result, not as the lock.
        requestType = requestAddMoneyType;
        HashMap<String, String> data = new HashMap<>();
        // The amount is read again from the field in the units typed, not the hundredths given to
        // Razorpay.
        data.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        data.put("razorpay_order_id", AppUtils.encryptAes(orderId));
        data.put("razorpay_payment_id", AppUtils.encryptAes(paymentId));
        data.put("razorpay_signature", AppUtils.encryptAes(signature));
        data.put("payment_id", AppUtils.encryptAes(this.paymentId));

        // Only DMT top-ups carry fund_request_type 2; other submits leave the field out.
        if (isDmt)
            data.put("fund_request_type", AppUtils.encryptAes("2"));

        new ApiRequestTask(AddMoneyPG.this, this, url, data, this, true).sendRequest();
    }

    @Override
    public final void onPaymentSettings(Boolean razorpay, Boolean paytm, Boolean phonePe, Boolean _bharatPe, String paymentId, Boolean _lastPe) {
        BigDecimal finalAmount;
        try {
            finalAmount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            finalAmount = BigDecimal.ZERO;
        }
        // Razorpay takes the amount in the smallest currency unit: 250.5 becomes 25050.0, which is
        // written as 25050 below; text that is not a number gives 0.
        finalAmount = finalAmount.multiply(new BigDecimal(100));

        String newAmount = finalAmount.stripTrailingZeros().toPlainString();
        new RazorpayPayment(AddMoneyPG.this, AddMoneyPG.this, newAmount, paymentId, razorpay, paytm, phonePe, _bharatPe).startAddMoney();
    }
}
