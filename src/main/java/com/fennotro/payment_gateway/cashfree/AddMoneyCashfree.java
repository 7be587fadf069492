/*
 * Collects a wallet top-up amount, checks it against a minimum fetched from the server, and starts
 * a Cashfree SDK payment. onCreate sends the fund-lock request. Unless the launching intent names
 * a payment mode, it also requests the enabled modes. navigateAfterLogin reads each server reply
 * according to the shared requestType, so requestType must be set before the matching request is
 * sent. onPayAmountClick posts the amount to the order endpoint with this activity as callback,
 * onDetailsEntered builds the SDK parameter map and starts checkout, and onActivityResult sends a
 * successful SDK result back to the server for confirmation.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.CFPaymentService;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;

import app.payment.PaymentSettingsListener;
import app.qr.DetailsCallback;
import app.response.ResponseHandler;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: server replies arrive in navigateAfterLogin, order details in
 * onDetailsEntered and enabled modes in onPaymentSettings.
 */
public class AddMoneyCashfree extends AppCompatActivity implements LoginResultCallback, DetailsCallback, PaymentSettingsListener {

    public EditText tfAmount;
    public Button btnPayAmount;
    public TextView tvText1;
    public TextView tvText2;
    public LinearLayout lytMaxLimit;
    public LinearLayout lytCC;

    public String minimumAmount = "";
    public String maximumAmount = "";

    /**
     * Picks which branch of navigateAfterLogin reads the next server reply. The starting value 0
     * matches no branch, so a reply that arrives before it is set is ignored.
     */
    public Integer requestType = 0;

    /**
     * Codes stored in requestType. Only their being distinct matters to the comparisons in
     * navigateAfterLogin.
     */
    public final Integer GET_FUND_REQUEST_LOCK = 7;
    public final Integer ADD_MONEY = 1;
    public final Integer ADD_MONEY_RESULT = 2;
    public final Integer GET_LIMITS = 3;

    /**
     * Flags for the enabled payment modes. They are set from the launching intent or by
     * onPaymentSettings, and onDetailsEntered reads them to build the modes parameter.
     */
    public Boolean netBanking = false;
    public Boolean debitCard = false;
    public Boolean upi = false;
    public Boolean wallet = false;
    public Boolean creditCard = false;

    @Override
    public final void onDetailsEntered(String appId, String orderId, String notifyUrl, String stage, String transactionId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(CFPaymentService.PARAM_APP_ID, appId);
        params.put(CFPaymentService.PARAM_ORDER_ID, orderId);
        params.put(CFPaymentService.PARAM_ORDER_CURRENCY, "INR");
        params.put(CFPaymentService.PARAM_ORDER_AMOUNT, tfAmount.getText().toString().trim());
        params.put(CFPaymentService.PARAM_ORDER_NOTE, "Add Money to Wallet");
        params.put(CFPaymentService.PARAM_CUSTOMER_NAME, AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        params.put(CFPaymentService.PARAM_CUSTOMER_PHONE, AppUtils.currentUser.getMobile());
        params.put(CFPaymentService.PARAM_CUSTOMER_EMAIL, AppUtils.currentUser.getEmail());
        params.put(CFPaymentService.PARAM_NOTIFY_URL, notifyUrl);

        // comma-separated list of the enabled payment modes
        String modes;
        if (creditCard) {
            modes = "cc";
        } else {
            modes = "";
        }
        // Each later mode gets a ", " separator only when modes already holds a code, so the list
        // never starts with a separator. With no flag set, an empty modes value is sent.
        if (debitCard) {
            if (!modes.equals("")) {
                modes = modes.concat(", ");
            }
            modes = com.fennotro.ViewUtils.concatStrings(modes, "dc");
        }
        if (netBanking) {
            if (!modes.equals("")) {
                modes = modes.concat(", ");
            }
            modes = com.fennotro.ViewUtils.concatStrings(modes, "nb");
        }
        if (upi) {
            if (!modes.equals("")) {
                modes = modes.concat(", ");
            }
            modes = com.fennotro.ViewUtils.concatStrings(modes, "upi");
        }
        if (wallet) {
            if (!modes.equals("")) {
                modes = modes.concat(", ");
            }
            modes = com.fennotro.ViewUtils.concatStrings(modes, "wallet");
        }

        params.put(CFPaymentService.PARAM_PAYMENT_MODES, modes);

        CFPaymentService cfPaymentService = CFPaymentService.getCFPaymentServiceInstance();
        // Passes the map with the server's stage and transaction id and the app theme colour for
        // the checkout screen. onActivityResult matches the outcome by CFPaymentService.REQ_CODE.
        cfPaymentService.doPayment(this, params, stage, transactionId, getResources().getString(R.string.theme_color), "#FFFFFF", true);
    }

    @Override
    public final void onPaymentSettings(Boolean netban, Boolean dc, Boolean upiPayment, Boolean walletPayment, String minimumAmount, Boolean cc) {
        this.netBanking = netban;
        this.debitCard = dc;
        this.upi = upiPayment;
        this.wallet = walletPayment;
        this.creditCard = cc;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tfAmount = (EditText) findViewById(R.id.txtUPIAmount);
        btnPayAmount = (Button) findViewById(R.id.btnPayAmount);
        tvText1 = (TextView) findViewById(R.id.text1);
        lytCC = (LinearLayout) findViewById(R.id.ccLayout);
        lytMaxLimit = (LinearLayout) findViewById(R.id.maxLimitLayout);
        tvText2 = (TextView) findViewById(R.id.text2);

        // Both layouts stay hidden for the whole life of this screen, because nothing here shows
        // them again.
        lytMaxLimit.setVisibility(View.GONE);
        lytCC.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Only the first extra found is read, so at most one flag comes from the intent. With none
        // of these extras, the enabled modes are requested from the server with this activity
        // passed as the listener.
        if (intent.hasExtra("upi")) {
            this.upi = intent.getBooleanExtra("upi", false);
        } else if (intent.hasExtra("credit_card")) {
            this.creditCard = intent.getBooleanExtra("credit_card", false);
        } else if (intent.hasExtra("debit_card")) {
            this.debitCard = intent.getBooleanExtra("debit_card", false);
        } else if (intent.hasExtra("netbanking")) {
            this.netBanking = intent.getBooleanExtra("netbanking", false);
        } else if (intent.hasExtra("wallet")) {
            this.wallet = intent.getBooleanExtra("wallet", false);
        } else {
            DeviceInfo deviceInfo = new DeviceInfo(this, this, ApiUrls.PAYMENT_MODES, new HashMap<>(), this, true, "");
            deviceInfo.execute();
        }

        // Set before sending so that the reply is handled by the fund-lock branch of
        // navigateAfterLogin.
        requestType = GET_FUND_REQUEST_LOCK;
        HashMap<String, String> map = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.FUND_REQUEST_LOCK, map, this, true);
        task.sendRequest();

        ViewUtils.applyClickEffect(btnPayAmount);
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (requestType.compareTo(GET_FUND_REQUEST_LOCK) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal tempAmount;
                // A missing or non-numeric value becomes zero. Example: "100.00" strips to 1E+2
                // and prints plain as "100", so the minimum is shown and compared as 100.
                try {
                    tempAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    tempAmount = BigDecimal.ZERO;
                }
                this.minimumAmount = tempAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when the reply fails to parse. The hint then shows the previous
            // minimumAmount, which starts empty.
            tvText1.setText(getResources().getString(R.string.inst_1, minimumAmount));
        } else if (requestType.compareTo(ADD_MONEY) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Status "1" returns RESULT_OK to the caller and closes the screen. Any other
                // status shows the server's message and keeps the screen open.
                if (status.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(ADD_MONEY_RESULT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Confirms a payment sent from onActivityResult. Unlike the branch above, it
                // closes the screen without setting a result code.
                if (status.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(GET_LIMITS) == 0) {
            try {
                JSONArray jsonArray = new JSONArray(response);

                // An empty array leaves both limits unchanged, and both hint texts are still
                // refreshed.
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String minAmount = jsonObject.getString("min_amount");
                    String maxAmount = jsonObject.getString("max_amount");
                    this.minimumAmount = minAmount;
                    this.maximumAmount = maxAmount;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            tvText1.setText(getResources().getString(R.string.inst_1, minimumAmount));
            tvText2.setText(getResources().getString(R.string.inst_6, maximumAmount));
        }
    }

    /**
     * Validates the amount before asking the server for an order. An empty or unparseable amount,
     * or one below the minimum, sets an error on the field and sends nothing.
     */
    public void onPayAmountClick(View view) {
        String amount = com.fennotro.ViewUtils.getEditTextValue(tfAmount);
        Double a, minAmount;
        try {
            a = Double.parseDouble(amount);
        } catch (Exception e) {
            a = 0.0;
        }
        try {
            // Before the fund-lock reply arrives, minimumAmount is empty and parses to 0, so any
            // positive amount passes.
            minAmount = Double.parseDouble(this.minimumAmount);
        } catch (Exception e) {
            minAmount = 0.0;
        }
        try {
            Double.parseDouble(this.maximumAmount);
        } catch (Exception e) {
        }

        Boolean flag = true;
        // Example: with a minimum of "100", an entry of "50" fails the second check and "0" or
        // "abc" fails the first.
        if (a.compareTo(0.0) <= 0) {
            flag = false;
            tfAmount.setError(getResources().getString(R.string.please_enter_amount));
            tfAmount.requestFocus();
        } else if (a.compareTo(minAmount) < 0) {
            flag = false;
            tfAmount.setError(getResources().getString(R.string.inst_1, minimumAmount));
            tfAmount.requestFocus();
        }

        if (flag) {
            HashMap<String, String> map = new HashMap<>();
            // The trimmed field text is passed through AppUtils.encryptAes before sending.
            map.put("amount", AppUtils.encryptAes(tfAmount.getText().toString().trim()));
            // requestType is not changed here. The reply goes to this activity through
            // ResponseHandler, not through ApiRequestTask.
            ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.CASHFREE_ORDER, map, this, true, 26);
            responseHandler.execute();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results tagged with the Cashfree request code are handled. Other results and
        // missing extras are ignored.
        if (requestCode == CFPaymentService.REQ_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {

                    String x = bundle.getString("txStatus");

                    // The status is compared ignoring case, so "success" and "SUCCESS" both count
                    // as a successful payment.
                    if(x.equalsIgnoreCase("SUCCESS")) {
                        HashMap<String, String> params = new HashMap<>();
                        // Sends every string extra returned by the SDK under its own key, each
                        // value passed through encryptAes. Keys whose value is null or not a
                        // string are skipped.
                        for (String key : bundle.keySet()) {
                            if (bundle.getString(key) != null) {
                                params.put(key, AppUtils.encryptAes(bundle.getString(key)));
                            }
                        }
                        // Set before the request so the confirmation reply reaches the
                        // ADD_MONEY_RESULT branch.
                        requestType = ADD_MONEY_RESULT;
                        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.CASHFREE_RESPONSE, params, this, true);
                        task.sendRequest();

                    } else {
                        // On a non-success status, the SDK's message is shown only when it is
                        // non-empty, and the screen stays open for another try.
                        String message = bundle.getString("txMsg");
                        if(message != null && !message.equals("")) {
                            AppUtils.showToast(this, message);
                        }
                    }
                }
            }
        }
    }
}
