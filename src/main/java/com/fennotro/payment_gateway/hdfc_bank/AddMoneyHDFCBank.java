/*
 * Adds money to the account by handing the user off to a UPI app. onCreate fetches a minimum
 * amount (fund_request_lock), which is shown in infoText and enforced by onPayAmountClick. A valid
 * amount is posted, and the link in the reply is opened through a chooser for a result.
 * onActivityResult passes the returned response string to handleGatewayResponse, which finishes
 * the activity on success or submitted. requestState tells navigateAfterLogin which reply it is
 * reading and is set before each request.
 */
package com.fennotro.payment_gateway.hdfc_bank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyHDFCBank extends AppCompatActivity implements LoginResultCallback {

    public EditText amountInput;
    public Button payButton;
    public TextView infoText;

    /**
     * A plain decimal string. It stays empty until the lock reply arrives, and onPayAmountClick
     * treats empty as a minimum of 0.
     */
    public String fundRequestLock = "";
    public Integer requestState = 0;
    public final Integer lockFetchState = 1, payState = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_hdfcbank);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        infoText = (TextView) findViewById(R.id.text1);

        requestState = lockFetchState;
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.FUND_REQUEST_LOCK, data, this, true);
        apiRequestTask.sendRequest();

        ViewUtils.applyClickEffect(payButton);
    }

    public void onPayAmountClick(View view) {
        String strAmount = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        Double amount;
        try {
            // Empty or non-numeric input becomes 0, which then fails the positive check below.
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }

        Double minimumAmount;
        try {
            minimumAmount = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            minimumAmount = 0.0;
        }

        boolean isInputValid = false;
        // With lock "100": an input of 50 fails because 100 compares greater than 50, while 100
        // passes because equal is allowed.
        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (minimumAmount.compareTo(amount) > 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        } else {
            isInputValid = true;
        }

        if (isInputValid) {
            requestState = payState;
            HashMap<String, String> data = new HashMap<>();
            // The trimmed raw text is sent AES-encrypted, not the parsed double.
            data.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));

            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.HDFC_ADD_MONEY, data, this, true);
            apiRequestTask.sendRequest();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 matches startActivityForResult below. RESULT_OK and 11 are both accepted, and
        // other results are ignored.
        if (requestCode == 0 && (resultCode == Activity.RESULT_OK || resultCode == 11)) {
            if (data != null) {
                String upiResponse = data.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(upiResponse);
                handleGatewayResponse(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                // Neither "nothing" nor the "discard" fallback holds a status pair, so the
                // activity stays open.
                dataList.add("nothing");
                handleGatewayResponse(dataList);
            }
        }
    }

    public final void handleGatewayResponse(ArrayList<String> data) {
        String response = data.get(0);
        if (response == null) {
            response = "discard";
        }
        String payment_cancel = "";
        // Parses pairs like "txnId=9&Status=SUCCESS". The key is matched case-insensitively, the
        // value is lowercased, and the last status pair wins.
        String[] result = response.split("&");
        for (int i = 0; i < result.length; i++) {
            String[] equalStr = result[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    payment_cancel = equalStr[1].toLowerCase();
                }
            }
        }

        // Any other status leaves the activity open with no message.
        if (payment_cancel.equals("success") || payment_cancel.equals("submitted")) {
            finish();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String message, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(lockFetchState) == 0) {   // Lock Fetch
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    BigDecimal lock;
                    try {
                        // A missing or non-numeric lock becomes zero.
                        lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception ignored) {
                        lock = BigDecimal.ZERO;
                    }
                    // Turns "100.00" into "100" and "0.50" into "0.5", so the displayed minimum
                    // carries no padding.
                    fundRequestLock = lock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even if the reply failed to parse, showing whatever fundRequestLock already
                // held.
                infoText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
            } else if (requestState.compareTo(payState) == 0) {  // Pay
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String responseCode = jsonObject.getString("status");
                    String responseMessage;
                    if (responseCode.equals("1")) {
                        String strQuery = jsonObject.getString("string");
                        Uri uri = Uri.parse(strQuery);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
                        // Opens the chooser only if it resolves, and return skips the toast.
                        // Otherwise the user is told no UPI app was found.
                        if (chooser.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(chooser, 0);
                            return;
                        } else {
                            responseMessage = getResources().getString(R.string.no_upi_app_found);
                        }
                    } else {
                        responseMessage = jsonObject.getString("message");
                    }
                    // Shows either the server's failure message or the no-app message.
                    AppUtils.showToast(this, responseMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
