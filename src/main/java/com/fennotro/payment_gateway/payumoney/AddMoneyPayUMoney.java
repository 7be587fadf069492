/*
 * Lets the user top up a balance through PayU. onCreate fetches the fund request lock and shows
 * it; the pay button checks that the amount is positive and at least that lock, then hands the
 * typed text to PayUMoneyPayment. Replies reach navigateAfterLogin, which picks its branch from
 * requestType: the limit type is set in onCreate for the lock fetch, and
 * PayUMoneyPayment.showResult sets the add-money type just before passing in the merchant reply.
 */
package com.fennotro.payment_gateway.payumoney;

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
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyPayUMoney extends AppCompatActivity implements LoginResultCallback {
    public EditText amountInput;
    public Button payButton;
    public int paymentMode = 0;
    public TextView balanceText;
    /**
     * Plain text of the lock as shown to the user, e.g. 1000 from a reply of 1000.00;
     * onPayAmountClick reads it back as the minimum amount.
     */
    public String fundRequestLock = "";

    /**
     * Selects the branch of navigateAfterLogin through compareTo against the two constants below,
     * so a reply is handled only while it holds one of them.
     */
    public Integer requestType = 0;
    public final Integer requestLimitType = 1;
    public final Integer requestAddMoneyType = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_pay_umoney);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        balanceText = findViewById(R.id.text1);

        Intent intent = getIntent();
        if (intent.hasExtra("paymentMode")) {
            paymentMode = intent.getIntExtra("paymentMode", 0);
        }

        // Set before sending so that the lock reply is read by the first branch of
        // navigateAfterLogin.
        requestType = requestLimitType;
        String fundRequestLockURL = ApiUrls.FUND_REQUEST_LOCK_URL;
        new ApiRequestTask(AddMoneyPayUMoney.this, this, fundRequestLockURL, new HashMap<>(), this, true).sendRequest();

        ViewUtils.applyClickEffect(payButton);
    }

    public void onPayAmountClick(View v){
        Double amount;
        String rawAmount = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        try {
            amount = Double.parseDouble(rawAmount);
        } catch (Exception e){
            // Text that is not a number counts as 0.0 and falls into the please-enter-amount error
            // below.
            amount = 0.0;
        }
        // Until the lock reply has been parsed, or if its text is not a number, limit stays 0.0
        // and any positive amount passes.
        Double limit = 0.0;
        try {
            limit = Double.parseDouble(fundRequestLock);
        } catch (Exception e){
        }

        Boolean validate = true;
        if (amount.compareTo(0.0) <= 0){
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            validate = false;
        } else if(amount.compareTo(limit) >= 0) {
            validate = true;
        } else {
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
            validate = false;
        }

        if (validate) {
            // The field's text is read again and passed as typed, not the parsed number.
            new PayUMoneyPayment(this, AddMoneyPayUMoney.this,
                    com.fennotro.ViewUtils.getEditTextValue(amountInput), paymentMode).requestPaymentParams();
        }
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
                    // A missing or non-numeric fund_request_lock becomes zero rather than leaving
                    // the text unset.
                    lock = BigDecimal.ZERO;
                }

                // stripTrailingZeros alone would turn 1000.00 into 1E+3; toPlainString writes it
                // back as 1000.
                fundRequestLock = lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the reply was not JSON, showing whatever fundRequestLock held before.
            balanceText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
        } else if(requestType.compareTo(requestAddMoneyType) == 0){

            try {
                JSONObject jsonObject = new JSONObject(result);

                // On status 1 the screen closes with RESULT_OK; any other status shows the
                // server's message and the screen stays open.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(AddMoneyPayUMoney.this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(AddMoneyPayUMoney.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
