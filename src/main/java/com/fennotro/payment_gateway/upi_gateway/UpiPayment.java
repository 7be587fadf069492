/*
 * Collects an amount for adding money through UPI and checks it against a minimum fetched from the
 * server. On start it requests the fund lock value, which becomes the minimum shown in the
 * instructions. A valid amount is sent as an order request. A successful reply hands the returned
 * payment URL to UpiGatewayOrder and closes this screen. Every reply arrives in
 * navigateAfterLogin, which uses currentState to tell which request it answers, so currentState
 * must be set before each request is sent.
 */
package com.fennotro.payment_gateway.upi_gateway;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class UpiPayment extends AppCompatActivity implements LoginResultCallback {
    public LinearLayout maxLimitLayout;
    public TextView instructionText, limitText;
    public EditText amountField;
    public Button payButton;

    /**
     * Both limits are kept as strings so they can be put straight into messages, and they are
     * parsed only when a payment is attempted. The empty defaults parse as 0.0, which puts no
     * lower bound on the amount.
     */
    public String minAmount = "", maxAmount = "";
    /**
     * Records which request was last sent. Each state constant selects one branch of
     * navigateAfterLogin.
     */
    public Integer currentState = 0;
    public final Integer fundLockState = 1, orderState = 2, limitsState = 3;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_payment);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountField = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        instructionText = (TextView) findViewById(R.id.text1);
        maxLimitLayout = (LinearLayout) findViewById(R.id.maxLimitLayout);
        limitText = (TextView) findViewById(R.id.text2);

        maxLimitLayout.setVisibility(View.GONE);

        // Start the Fund Lock Fetch request
        currentState = fundLockState;
        HashMap<String, String> data = new HashMap<>();
        // The activity passes itself as the callback, so the reply comes back through
        // navigateAfterLogin in the fund lock branch.
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.FUND_REQUEST_LOCK_URL, data, this, true);
        task.sendRequest();

        ViewUtils.applyClickEffect(payButton);
    }

    /**
     * Each of the three values falls back to 0.0 when it cannot be parsed, so empty or non-numeric
     * input never throws.
     */
    public void onPayAmountClick(View view){
        String amount = com.fennotro.ViewUtils.getEditTextValue(amountField);
        Double minVal, maxVal, enteredVal;
        Boolean canProceed;

        try {
            enteredVal = Double.parseDouble(amount);
        }catch (Exception e){
            enteredVal = 0.0;
        }

        try {
            minVal = Double.parseDouble(minAmount);
        }catch (Exception e){
            minVal = 0.0;
        }

        try {
            maxVal = Double.parseDouble(maxAmount);
        }catch (Exception e){
            maxVal = 0.0;
        }

        // Empty or non-numeric input has already become 0.0, so it gets the "please enter amount"
        // error rather than the minimum error. For example, with minAmount "100", input "50" fails
        // the second check and input "150" passes.
        if(enteredVal.compareTo(0.0) <= 0){
            canProceed = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        }else if(enteredVal.compareTo(minVal) < 0){// entered value < minVal
            canProceed = false;
            amountField.setError(getResources().getString(R.string.inst_1, minAmount));
            amountField.requestFocus();
        }else{
            canProceed = true;
        }

        // The raw field text is sent as "amount", not the parsed number.
        if(canProceed){
            HashMap<String, String> data = new HashMap<>();
            FormUtils.putText(amountField, data, "amount");
            // The state is set before sending so the reply is routed to the order branch.
            currentState = orderState;
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.UPI_GATEWAY_ORDER_URL, data, this, true);
            task.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String json, boolean isError) {
        // A missing or non-numeric "fund_request_lock" value falls back to zero instead of leaving
        // the minimum unset. An unparseable reply keeps the previous minAmount.
        if(currentState.compareTo(fundLockState) == 0){ // Fund Lock Request
            try {
                JSONObject object = new JSONObject(json);

                BigDecimal fundRequestLock;
                try {
                    fundRequestLock = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e){
                    fundRequestLock = BigDecimal.ZERO;
                }

                // stripTrailingZeros followed by toPlainString turns "100.00" into "100" rather
                // than "1E+2", and turns "99.50" into "99.5".
                minAmount = fundRequestLock.stripTrailingZeros().toPlainString();
            }catch (Exception e){
                e.printStackTrace();
            }

            // This runs even when parsing failed, so the instructions then show the old minAmount,
            // which is empty at first.
            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
        }else if(currentState.compareTo(orderState) == 0){ // Order Request
            try {
                JSONObject object = new JSONObject(json);
                String status = object.getString("status");
                boolean errorOccurred = true;

                // On success the user moves to the WebView screen, and this activity finishes so
                // back navigation does not return to the amount form.
                if (status.equals("1")) { // Order request success
                    String url = object.getString("url");
                    Intent intent = new Intent(this, UpiGatewayOrder.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                    errorOccurred = false;
                }

                // Any status other than "1" shows the server's "message". If that key is missing,
                // the exception is only printed and the user sees nothing.
                if(errorOccurred){
                    String message = object.getString("message");
                    AppUtils.showToast(this, message);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(currentState.compareTo(limitsState) == 0){ // Limits Request
            try {
                // Only the first element of the array is read. An empty array leaves both limits
                // as they were.
                JSONArray array = new JSONArray(json);
                if(array.length() > 0) {
                    JSONObject object = array.getJSONObject(0);

                    String minAmount = object.getString("min_amount");
                    String maxAmount = object.getString("max_amount");

                    // The local variables shadow the fields, so the fields must be assigned
                    // through this.
                    this.minAmount = minAmount;
                    this.maxAmount = maxAmount;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
            limitText.setText(getResources().getString(R.string.inst_6, maxAmount));
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
