package com.fennotro.payment_gateway.cashfree;

import forms.FormUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import app.qr.TokenCallback;
import app.qr.VpaCallback;
import app.response.ResponseHandler;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMoneyCashfreeVPA extends AppCompatActivity implements LoginResultCallback, TokenCallback, VpaCallback {

    public EditText amountField;
    public Button payButton;
    public TextView lockAmountText;
    public TextView vpaText;
    public TextView limitText;
    public LinearLayout maxLimitLayout;

    /**
     * Minimum and maximum amounts as text. Empty values parse to 0 in onPayAmountClick.
     */
    public String lockAmount = "";
    public String maxAmount = "";

    /**
     * Tag that routes replies in navigateAfterLogin. The starting value 0 matches neither branch.
     */
    public Integer requestType = 0;
    public final Integer fundLockRequest = 1;
    public final Integer limitsRequest = 2;

    /**
     * Address from the intent extra. Payment uses the text shown in vpaText, which onVpaReceived
     * can also fill.
     */
    public String vpa = "";
    public String token = "";

    @Override
    public final void onTokenReceived(String token) {
        // Second step of the address fetch. The token is kept and sent encrypted to ask for the
        // address, which is later shown by onVpaReceived.
        this.token = token;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("token", AppUtils.encryptAes(this.token));
        new ResponseHandler(this, AddMoneyCashfreeVPA.this, ApiUrls.CASHFREE_VPA, postData, this, true, 28).execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_vpa);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountField = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        lockAmountText = findViewById(R.id.text1);
        vpaText = findViewById(R.id.tvVPA);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        limitText = findViewById(R.id.text2);

        maxLimitLayout.setVisibility(View.GONE);

        com.fennotro.data.ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        // Without a vpa extra, vpaText keeps its layout text and no fetch starts.
        if (intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");

            // The literal text "null" is handled like an empty address and starts the token
            // request.
            if (vpa.equals("") || vpa.equals("null")) {
                HashMap<String, String> postData = new HashMap<>();
                new ResponseHandler(this, AddMoneyCashfreeVPA.this, ApiUrls.CASHFREE_VPA_TOKEN, postData, this, true, 27).execute();
            } else {
                vpaText.setText(vpa);
            }

            if (intent.hasExtra("isDMT")) {
                intent.getBooleanExtra("isDMT", false);
            }
        }

        // Sent on every path. requestType is set first so the reply reaches the fund-lock branch.
        requestType = fundLockRequest;
        HashMap<String, String> postData = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.FUND_REQUEST_SETTINGS, postData, this, true).sendRequest();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Input that cannot be parsed counts as 0. A non-numeric amount is treated as missing, and an
     * empty minimum lets any positive amount through. The address shown on screen must be
     * non-empty before the UPI link is built.
     */
    public void onPayAmountClick(View view) {
        String strAmount = ViewUtils.getEditTextValue(amountField);
        double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }

        double minAmount;
        try {
            minAmount = Double.parseDouble(lockAmount);
        } catch (Exception e) {
            minAmount = 0.0;
        }

        double maxLimit;
        try {
            maxLimit = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maxLimit = 0.0;
        }

        boolean valid;
        if (Double.compare(amount, 0.0) <= 0) {
            valid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (Double.compare(amount, minAmount) >= 0) {
            if (FormUtils.textEquals(vpaText, "")) {
                valid = false;
                AppUtils.showToast(AddMoneyCashfreeVPA.this, getResources().getString(R.string.vpa_not_found));
            } else {
                valid = true;
            }
        } else {
            valid = false;
            amountField.setError(getResources().getString(R.string.inst_1, lockAmount));
            amountField.requestFocus();
        }

        if (valid) {
            Uri uri = Uri.parse("upi://pay").buildUpon().appendQueryParameter("pa", vpaText.getText().toString().trim()).appendQueryParameter("pn", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname()).appendQueryParameter("am", amountField.getText().toString().trim()).build();

            Intent upiPayIntent = new Intent();
            upiPayIntent.setAction(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);

            // A chooser lets the user pick an app. Request code 0 is the value onActivityResult
            // checks for.
            Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));
            if (chooser.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, 0);
            } else {
                AppUtils.showToast(AddMoneyCashfreeVPA.this, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // Responses are handled only when isError is false.
        if (!isError) {
            if (requestType.compareTo(fundLockRequest) == 0) {
                try {
                    JSONObject response = new JSONObject(result);

                    BigDecimal fundLock;
                    try {
                        fundLock = new BigDecimal(response.getString("fund_request_lock"));
                    } catch (Exception ex) {
                        fundLock = BigDecimal.ZERO;
                    }
                    lockAmount = fundLock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lockAmountText.setText(getResources().getString(R.string.inst_1, lockAmount));
            } else if (requestType.compareTo(limitsRequest) == 0) {
                try {
                    JSONArray response = new JSONArray(result);

                    if (response.length() > 0) {
                        JSONObject singleData = response.getJSONObject(0);
                        String minLimit = singleData.getString("min_amount");
                        String maxLimit = singleData.getString("max_amount");
                        lockAmount = minLimit;
                        maxAmount = maxLimit;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lockAmountText.setText(getResources().getString(R.string.inst_1, lockAmount));
                limitText.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }

    // region UPI Payment
    @Override
    public final void onVpaReceived(String vpa) {
        vpaText.setText(vpa);
    }

    // Reads the "Status" value from the UPI app's response and closes the screen on success
    public final void checkUpiResponse(ArrayList<String> upiResponse) {
        // Only the first entry is read. A null reply becomes "discard", which holds no key=value
        // pair and so leaves the status empty.
        String str = upiResponse.get(0);
        if (str == null) {
            str = "discard";
        }
        String paymentCancel = "";
        // Example: "txnId=1&Status=SUCCESS" splits into pairs, the key matches "status" in any
        // letter case, and the value becomes "success". Pieces without "=" are skipped, and if the
        // key repeats, the last value wins.
        String[] response = str.split("&");
        for (int i = 0; i < response.length; i++) {
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    paymentCancel = equalStr[1].toLowerCase();
                }
            }
        }
        // Both "success" and "submitted" close the screen. Any other or missing status leaves it
        // open with no message.
        if (paymentCancel.equals("success") || paymentCancel.equals("submitted")) {
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts RESULT_OK or result code 11. Other codes, including a cancelled result, are
        // ignored.
        if (requestCode == 0 && (RESULT_OK == resultCode || resultCode == 11)) {
            if (data != null) {
                String upi_response = data.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(upi_response);
                checkUpiResponse(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                checkUpiResponse(dataList);
            }
        }
    }
    // endregion
}
