/*
 * Adds money through an external UPI app. onCreate requests the amount limits for a payment mode;
 * navigateAfterLogin stores the minimum and maximum and shows them. On a pay click the typed
 * amount is checked against those limits, and a valid amount is sent to create a UPI intent
 * string. That string is opened through a chooser, and the UPI app's reply is parsed in
 * checkPaymentStatus, which closes the screen on success or submitted. The shared requestType
 * field tells the single response callback which request it is answering.
 */
package com.fennotro.payment_gateway.all_upi;

import android.content.Intent;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllUPI extends AppCompatActivity implements LoginResultCallback {

    public EditText amountInput;
    public Button payButton;
    public TextView minAmountText, maxAmountText;
    /**
     * Kept as the strings from the limits response; while empty, they parse to 0 during
     * validation.
     */
    public String minAmount = "", maxAmount = "";

    public Integer requestType = 0;
    public final Integer TYPE_PAY = 1, TYPE_LIMITS = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_upi);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        minAmountText = (TextView) findViewById(R.id.text1);
        maxAmountText = (TextView) findViewById(R.id.text2);
        // Set before the limits request so that navigateAfterLogin parses the reply as limits.
        requestType = TYPE_LIMITS;
        HashMap<String, String> data = new HashMap<String, String>();
        // The payment_mode and api_id values are fixed and sent AES-encrypted.
        String encryptedServiceId = AppUtils.encryptAes(String.valueOf(9));
        data.put("payment_mode", encryptedServiceId);
        String url = ApiUrls.PAYMENT_MODE_LIMITS;
        String encryptedApiId = AppUtils.encryptAes("10");
        data.put("api_id", encryptedApiId);
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, url, data, this, true);
        apiRequestTask.sendRequest();
        ViewUtils.applyClickEffect(payButton);
        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }
    }

    public void onPayAmountClick(View v) {
        String amountText = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        // Text that does not parse becomes 0, which the first check rejects as no amount entered.
        Double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (Exception e) {
            amount = 0.00;
        }
        // If the limits never arrived, both bounds are 0, so any positive amount fails the maximum
        // check.
        Double minimumAmount;
        try {
            minimumAmount = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minimumAmount = 0.00;
        }
        Double maximumAmount;
        try {
            maximumAmount = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maximumAmount = 0.00;
        }
        Boolean valid = false;
        // The checks run in order (not positive, below the minimum, above the maximum), and only
        // the first failing one sets an error. Example: with limits "100" and "10000", 50 fails
        // the minimum and 500 passes.
        if (amount.compareTo(0.00) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minimumAmount) < 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (amount.compareTo(maximumAmount) > 0) {
            amountInput.setError(getResources().getString(R.string.inst_6, maxAmount));
            amountInput.requestFocus();
        } else {
            valid = true;
        }
        if (valid) {
            requestType = TYPE_PAY;
            HashMap<String, String> data = new HashMap<String, String>();
            // The trimmed text as typed is sent, not the parsed double, so "100.50" goes out
            // unchanged.
            String encryptedAmount = AppUtils.encryptAes(amountInput.getText().toString().trim());
            data.put("amount", encryptedAmount);
            String url = ApiUrls.CREATE_UPI_INTENT;
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, url, data, this, true);
            apiRequestTask.sendRequest();
        }
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // Only the first array element is used; an empty array or a parse failure keeps the
            // previous limits, but the labels are still refreshed.
            if (requestType.compareTo(TYPE_LIMITS) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String minAmount = jsonObject.getString("min_amount");
                        String maxAmount = jsonObject.getString("max_amount");
                        this.minAmount = minAmount;
                        this.maxAmount = maxAmount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
                maxAmountText.setText(getResources().getString(R.string.inst_6, maxAmount));
            } else if (requestType.compareTo(TYPE_PAY) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "1" carries the UPI intent string to open; any other status carries a
                    // message shown as a toast.
                    if (jsonObject.getString("status").equals("1")) {
                        String intentURIData = jsonObject.getString("intent_string");
                        launchUpiIntent(intentURIData);
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(AllUPI.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps the URI in an ACTION_VIEW chooser. If no app can handle it, a toast is shown instead;
     * request code 0 is what onActivityResult listens for.
     */
    public final void launchUpiIntent(String intentData) {
        Uri uri = Uri.parse(intentData);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
        if (null != chooser.resolveActivity(getPackageManager())) {
            startActivityForResult(chooser, 0);
        } else {
            AppUtils.showToast(AllUPI.this, getResources().getString(R.string.no_upi_app_found));
        }
    }

    // The UPI app's response is a list of key=value pairs joined by '&'; only the Status entry matters here.
    public final void checkPaymentStatus(ArrayList<String> response) {
        // Stays empty when no Status pair is found, so the screen stays open.
        String payStatus = "";
        String str = response.get(0);
        // A missing "response" extra arrives here as null and is replaced by a string with no
        // Status pair.
        if (str == null) {
            str = "discard";
        }
        String[] res = str.split("&");

        for (int i = 0; i < res.length; i++) {
            // Pairs without '=' are skipped, the key is matched case-insensitively, and a later
            // Status pair overrides an earlier one. Example: "txnId=ABC&Status=SUCCESS" gives
            // "success".
            String[] res1 = res[i].split("=");
            if (res1.length >= 2) {
                if(res1[0].toLowerCase().equals("Status".toLowerCase())) {
                    payStatus = res1[1].toLowerCase();
                }
            }
        }
        // Any other status, such as a failure, leaves the screen open so the user can try again.
        if (payStatus.equals("success") || payStatus.equals("submitted")) {
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Result code 11 is handled the same as RESULT_OK; any other result code is ignored.
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (data != null) {
                    String upiResponse = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(upiResponse);
                    checkPaymentStatus(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    // Without result data, a placeholder with no Status pair is checked, so
                    // nothing happens.
                    dataList.add("nothing");
                    checkPaymentStatus(dataList);
                }
            }
        }
    }

    /**
     * Makes the action bar's up arrow behave like the back button.
     */
    @Override public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
