package com.fennotro.payment_gateway.razorpay;

import forms.FormUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.payment.CallbackCancel;
import app.payment.CallbackDismiss;

import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RazorpayAddMoneyUPI extends AppCompatActivity implements LoginResultCallback {

    public EditText amountInput;
    public Button payButton;
    public TextView balanceText, vpaText;
    public LinearLayout minLimitLayout, maxLimitLayout;
    /**
     * Minimum amount as a plain decimal string; it stays empty until the limit reply arrives, and
     * an empty value parses to a minimum of 0 in onPayAmountClick.
     */
    public String fundRequestLock = "";

    // Tells which request the next server response belongs to
    public Integer currentStep = 0;
    /**
     * Compared with compareTo rather than == because these are boxed Integer objects.
     */
    public final Integer limitStep = 1;
    public final Integer vpaStep = 2;

    /**
     * Checks run in order: positive amount, then the minimum, then a known VPA; for example, with
     * a minimum of "100", input "50" gets the inst_1 error, while "abc" parses to 0.0 and gets
     * please_enter_amount.
     */
    public void onPayAmountClick(View v) {
        String strAmount = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        String strLockMinAmount = fundRequestLock;
        Double dAmount, dLockMinAmount;

        try {
            dAmount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            dAmount = 0.0;
        }

        try {
            dLockMinAmount = Double.parseDouble(strLockMinAmount);
        } catch (Exception e) {
            dLockMinAmount = 0.0;
        }

        Boolean allValid;

        if(dAmount.compareTo(0.0) <= 0) {
            allValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (dAmount.compareTo(dLockMinAmount) < 0) {
            allValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        } else {
            // The VPA becomes the payee address in the link, and it stays empty unless the VPA
            // reply had status "1".
            if (!FormUtils.textEquals(vpaText, "")) {
                allValid = true;
            } else {
                allValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.vpa_not_found));
            }

        }

        if(allValid) {
            // The link carries the VPA as "pa", the user's name as "pn" and the trimmed amount
            // text as "am", so "50.00" is sent as typed rather than reformatted.
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", vpaText.getText().toString().trim())
                    .appendQueryParameter("pn", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname())
                    .appendQueryParameter("am", amountInput.getText().toString().trim())
                    .build();

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);

            // Request code 0 is the one onActivityResult looks for; a null resolveActivity means
            // no installed app can handle the link.
            Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
            if (chooser.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser,0);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (currentStep.compareTo(limitStep) == 0) {
                try {
                    JSONObject json = new JSONObject(result);
                    BigDecimal balance;
                    try {
                        // A missing or non-numeric field gives zero; stripTrailingZeros with
                        // toPlainString turns "100.00" into "100" rather than "1E+2".
                        balance = new BigDecimal(json.getString("fund_request_lock"));
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }
                    fundRequestLock = balance.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even if the reply failed to parse, in which case it shows the previous
                // fundRequestLock.
                balanceText.setText(getResources().getString(R.string.inst_1, fundRequestLock));

            } else if (currentStep.compareTo(vpaStep) == 0) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    if (status.equals("1")) {
                        String vpa = json.getString("vpa");
                        vpaText.setText(vpa);
                        Intent intent = getIntent();
                        // With a preset amount the input is filled and locked, the limit views are
                        // hidden, and no limit request is sent, so fundRequestLock stays empty.
                        if(intent.hasExtra("Amount")) {
                            String strAmount = intent.getStringExtra("Amount");
                            amountInput.setText(strAmount);
                            minLimitLayout.setVisibility(View.GONE);
                            maxLimitLayout.setVisibility(View.GONE);
                            amountInput.setEnabled(false);
                        } else {
                            // Must be set before sending, so the reply reaches the limit branch
                            // instead of this one.
                            currentStep = limitStep;

                            HashMap<String, String> params = new HashMap<>();
                            new ApiRequestTask(RazorpayAddMoneyUPI.this, this, ApiUrls.fundRequestLock, params, this, true).sendRequest();
                        }
                    } else {
                        String message = json.getString("message");
                        new ConfirmationDialog(RazorpayAddMoneyUPI.this, getResources().getString(R.string.error), message, false,
                                new DialogButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new CallbackCancel()),
                                new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new CallbackDismiss())).show();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans the reply for a Status key, matched case-insensitively, and lowercases its value; for
     * example, "txnId=9&Status=SUCCESS" gives "success" and finishes. A null reply becomes
     * "discard", which has no pairs, so the status stays empty and the screen stays open.
     */
    public void checkPaymentStatus(ArrayList<String> results) {
        String resultStatus = results.get(0);
        if(resultStatus == null) {
            resultStatus = "discard";
        }
        // UPI apps answer with key=value pairs joined by '&'
        String[] response = resultStatus.split("&");
        String status = "";
        for (int i = 0; i < response.length; i++) {
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0) {
            // Only result codes RESULT_OK and 11 are read; any other code leaves the screen open
            // without a message.
            if(Activity.RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    String result = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(result);
                    checkPaymentStatus(dataList);
                } else {
                    // With no data, "nothing" holds no Status pair, so checkPaymentStatus leaves
                    // the screen open.
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    checkPaymentStatus(dataList);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money_upi);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        balanceText = findViewById(R.id.text1);
        vpaText = findViewById(R.id.tvVPA);
        minLimitLayout = findViewById(R.id.minLimitLayout);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        boolean isDMT = false;
        if(intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }
        // Set before the request so the reply is read as a VPA reply.
        currentStep = vpaStep;

        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(RazorpayAddMoneyUPI.this, this, ApiUrls.razorpayVpa, params, this, true).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
