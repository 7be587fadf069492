/*
 * Lets the user add money to the wallet through a UPI payment app. On start it asks the server for
 * a minimum amount and shows it. The user types an amount or taps one of eight preset boxes, and a
 * text watcher keeps at most one matching box highlighted. Pressing pay checks the amount against
 * zero and that minimum, then hands the field's text and the isDMT flag to DeviceInfo. A UPI URI
 * received in onResult is opened through a chooser, and onActivityResult reads the app's
 * query-style reply, closing the screen when its Status is success or submitted.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DeviceInfo;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.QrResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * This activity is the callback for both the server reply (navigateAfterLogin) and the payment URI
 * (onResult), so the fields below are shared between the request, the validation and the payment
 * steps.
 */
public class AddMoneyICICI extends AppCompatActivity implements LoginResultCallback, QrResultCallback {

    /**
     * This field holds the only copy of the amount: preset taps write into it, and both the
     * watcher and onPayAmountClick read it back.
     */
    public EditText upiAmountInput;
    public Button payAmountButton;
    public TextView minAmountText, maxAmountText;

    /**
     * These limits are kept as strings for display and are parsed only during validation. An empty
     * or unparsable value counts as 0, so until the server answers, any positive amount passes the
     * minimum check.
     */
    public String minAmount = "", maxAmount = "";

    public LinearLayout denominationLayout;
    public RoundRectView box500, box1000, box1500, box2000, box3000, box4000, box5000, box10000;
    public TextView rupee500Label, amount500Label, rupee1000Label, amount1000Label, rupee1500Label, amount1500Label,
            rupee2000Label, amount2000Label, rupee3000Label, amount3000Label, rupee4000Label, amount4000Label,
            rupee5000Label, amount5000Label, rupee10000Label, amount10000Label;

    /**
     * Selects which parser navigateAfterLogin applies to a reply: 7 reads a fund_request_lock
     * object and 1 reads an array of payment modes. The reply is routed only by this value, so it
     * must be set before the request is sent.
     */
    public Integer currentRequestType = 0;
    public final Integer fundRequestType = 7, paymentModeType = 1;
    /**
     * Read from the isDMT intent extra at the end of onCreate and passed to DeviceInfo on pay. It
     * stays false when the extra is absent.
     */
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_i_c_i_c_i);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        upiAmountInput = (EditText) findViewById(R.id.txtUPIAmount);
        payAmountButton = (Button) findViewById(R.id.btnPayAmount);
        minAmountText = (TextView) findViewById(R.id.text1);

        denominationLayout = (LinearLayout) findViewById(R.id.denominationLayout);

        box500 = findViewById(R.id.view500);
        box1000 = findViewById(R.id.view1000);
        box1500 = findViewById(R.id.view1500);
        box2000 = findViewById(R.id.view2000);
        box3000 = findViewById(R.id.view3000);
        box4000 = findViewById(R.id.view4000);
        box5000 = findViewById(R.id.view5000);
        box10000 = findViewById(R.id.view10000);

        rupee500Label = findViewById(R.id.tvRupee500);
        amount500Label = findViewById(R.id.tvAmount500);
        rupee1000Label = findViewById(R.id.tvRupee1000);
        amount1000Label = findViewById(R.id.tvAmount1000);
        rupee1500Label = findViewById(R.id.tvRupee1500);
        amount1500Label = findViewById(R.id.tvAmount1500);
        rupee2000Label = findViewById(R.id.tvRupee2000);
        amount2000Label = findViewById(R.id.tvAmount2000);
        rupee3000Label = findViewById(R.id.tvRupee3000);
        amount3000Label = findViewById(R.id.tvAmount3000);
        rupee4000Label = findViewById(R.id.tvRupee4000);
        amount4000Label = findViewById(R.id.tvAmount4000);
        rupee5000Label = findViewById(R.id.tvRupee5000);
        amount5000Label = findViewById(R.id.tvAmount5000);
        rupee10000Label = findViewById(R.id.tvRupee10000);
        amount10000Label = findViewById(R.id.tvAmount10000);

        maxAmountText = (TextView) findViewById(R.id.text2);

        // The container of preset boxes starts hidden. The watcher and click handlers still
        // recolour its boxes while it is hidden.
        denominationLayout.setVisibility(View.GONE);

        // Set before sending, so the reply to this request, which has an empty parameter map, is
        // parsed as a fund-request lock.
        currentRequestType = fundRequestType;
        HashMap<String, String> data = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.FUND_REQUEST_LOCK, data, this, true).sendRequest();

        upiAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit, including setText from the preset click handlers. Text
                // that does not parse, such as an empty field or "abc", leaves amount at 0, which
                // matches no preset and clears every highlight.
                String amountText = com.fennotro.ViewUtils.getEditTextValue(upiAmountInput);
                Double amount = 0d;
                try {
                    amount = Double.parseDouble(amountText);
                } catch (Exception ex) {
                }

                // Double.compareTo compares numeric value, so "1500", "1500.0" and "1500.00" all
                // select the 1500 box, while "1499.99" falls through to the reset branch.
                if (amount.compareTo(500.00) == 0) {
                    selectAmount500();
                } else if (amount.compareTo(1000.00) == 0) {
                    selectAmount1000();
                } else if (amount.compareTo(1500.00) == 0) {
                    selectAmount1500();
                } else if (amount.compareTo(2000.00) == 0) {
                    selectAmount2000();
                } else if (amount.compareTo(3000.00) == 0) {
                    selectAmount3000();
                } else if (amount.compareTo(4000.00) == 0) {
                    selectAmount4000();
                } else if (amount.compareTo(5000.00) == 0) {
                    selectAmount5000();
                } else if (amount.compareTo(10000.00) == 0) {
                    selectAmount10000();
                } else {
                    // No preset matches, so all eight boxes go back to black and no earlier
                    // highlight remains.
                    resetDenomination(box500, amount500Label, rupee500Label);
                    resetDenomination(box1000, amount1000Label, rupee1000Label);
                    resetDenomination(box1500, amount1500Label, rupee1500Label);
                    resetDenomination(box2000, amount2000Label, rupee2000Label);
                    resetDenomination(box3000, amount3000Label, rupee3000Label);
                    resetDenomination(box4000, amount4000Label, rupee4000Label);
                    resetDenomination(box5000, amount5000Label, rupee5000Label);
                    resetDenomination(box10000, amount10000Label, rupee10000Label);
                }

            }
        });

        ViewUtils.applyClickEffect(payAmountButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }

    /**
     * Validates the typed amount and starts the payment. Each parse falls back to 0. For example,
     * with minAmount "100", an entry of "50" shows the inst_1 error with 100 and stops, while
     * "150" passes.
     */
    public void onPayAmountClick(View view) {
        String amountText = com.fennotro.ViewUtils.getEditTextValue(upiAmountInput);
        Double amount = 0d, minAmountNum = 0d, maxAmountNum = 0d;
        try { amount = Double.parseDouble(amountText); } catch (Exception ex) { }
        try { minAmountNum = Double.parseDouble(minAmount); } catch (Exception ex) { }
        try { maxAmountNum = Double.parseDouble(maxAmount); } catch (Exception ex) { }
        Boolean check = false;
        // Zero, negative and unparsable input all land here, because amount defaults to 0.
        if (amount.compareTo(0d) <= 0) {
            check = false;
            upiAmountInput.setError(getResources().getString(R.string.please_enter_amount));
            upiAmountInput.requestFocus();
        } else if (amount.compareTo(minAmountNum) < 0) {
            check = false;
            upiAmountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            upiAmountInput.requestFocus();
        } else {
            check = true;
        }
        if (check) {
            // The text is read again from the field instead of using the parsed Double, so the
            // value sent keeps the user's own form, for example "150.50" rather than 150.5.
            new DeviceInfo(this, this, com.fennotro.ViewUtils.getEditTextValue(upiAmountInput), this, Boolean.TRUE, isDmt).execute();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // An error reply is ignored and the labels keep their old text. The branch is chosen by
        // currentRequestType, not by the shape of result.
        if (!isError) {
            if (currentRequestType.compareTo(fundRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    BigDecimal fundRequestLock = BigDecimal.ZERO;
                    try {
                        // A missing or non-numeric fund_request_lock keeps the value at zero
                        // instead of aborting, so the label then shows 0.
                        fundRequestLock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception ex) {
                    }
                    // stripTrailingZeros with toPlainString turns "500.00" into "500" and keeps
                    // "100" as "100" rather than 1E+2. If result is not a JSON object at all,
                    // minAmount keeps its previous value.
                    minAmount = fundRequestLock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the label is refreshed even when parsing failed.
                minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
            } else if (currentRequestType.compareTo(paymentModeType) == 0) {
                try {
                    JSONArray paymentModeArray = new JSONArray(result);
                    // Takes the raw min and max strings of the first entry whose payment_mode is
                    // "3", then stops. If an entry lacks any of the three keys, getString throws
                    // and ends the scan. Whatever was not reached keeps its earlier value.
                    for (int i = 0; i < paymentModeArray.length(); i++) {
                        JSONObject jsonObject = paymentModeArray.getJSONObject(i);
                        String paymentMode = jsonObject.getString("payment_mode");
                        String amount = jsonObject.getString("min_amount");
                        String max_amount = jsonObject.getString("max_amount");
                        if (paymentMode.equals(String.valueOf(3))) {
                            minAmount = amount;
                            maxAmount = max_amount;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
                maxAmountText.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }

    /**
     * Each selectAmount method highlights its own box and resets the other seven, so at most one
     * box is coloured at a time. The eight methods differ only in which call is the highlight.
     */
    public final void selectAmount500() {
        highlightDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount1000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        highlightDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount1500() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        highlightDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount2000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        highlightDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount3000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        highlightDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount4000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        highlightDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount5000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        highlightDenomination(box5000, amount5000Label, rupee5000Label);
        resetDenomination(box10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount10000() {
        resetDenomination(box500, amount500Label, rupee500Label);
        resetDenomination(box1000, amount1000Label, rupee1000Label);
        resetDenomination(box1500, amount1500Label, rupee1500Label);
        resetDenomination(box2000, amount2000Label, rupee2000Label);
        resetDenomination(box3000, amount3000Label, rupee3000Label);
        resetDenomination(box4000, amount4000Label, rupee4000Label);
        resetDenomination(box5000, amount5000Label, rupee5000Label);
        highlightDenomination(box10000, amount10000Label, rupee10000Label);
    }

    /**
     * Marks a box as chosen by giving its border and both labels color_2. resetDenomination
     * reverses this with black.
     */
    public final void highlightDenomination(RoundRectView view, TextView amtTV, TextView rupeeTV) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amtTV.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupeeTV.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    public final void resetDenomination(RoundRectView view, TextView amtTV, TextView rupeeTV) {
        view.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amtTV.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupeeTV.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    // region Handle Payment Response
    public final void handlePaymentResponse(ArrayList<String> stringBuilder) {
        // Only element 0 of the list is read, and it is treated as a query string. For
        // "txnId=1&Status=SUCCESS&responseCode=00", the Status pair gives "success" and the
        // activity finishes. A null response becomes "discard"; it has no "=" pair, so txnStatus
        // stays empty and the screen stays open.
        String response = "";
        String rawResponse = stringBuilder.get(0);

        if (rawResponse == null) {
            rawResponse = "discard";
        }

        response = rawResponse;

        String[] responseDataArray = response.split("&");
        String txnStatus = "";

        for (int count = 0; count < responseDataArray.length; count++) {
            String equalStr = "=";
            String[] tempArray;
            tempArray = responseDataArray[count].split(equalStr);

            // Pieces without "=" are skipped and the key match ignores case. Only tempArray[1] is
            // kept, so a value containing "=" is cut at that sign, and a later Status pair
            // overwrites an earlier one.
            if (tempArray.length >= 2) {
                String tempData = tempArray[0];
                if (tempData.toLowerCase().equals("Status".toLowerCase())) {
                    txnStatus = tempArray[1].toLowerCase();
                }
            }
        }
        // Any other status, including an empty one or a failure, leaves this screen open.
        if (txnStatus.equals("success") || txnStatus.equals("submitted")) {
            finish();
        }
    }
    // endregion

    public void on10000Click(View view) {
        // setText already fires the watcher, which selects this box only when the label text
        // parses to exactly 10000. The direct call afterwards keeps the box highlighted even if
        // the label holds other text; the same holds for the other preset handlers below.
        upiAmountInput.setText(amount10000Label.getText().toString().trim());
        selectAmount10000();
    }

    public void on1000Click(View view) {
        upiAmountInput.setText(amount1000Label.getText().toString().trim());
        selectAmount1000();
    }

    public void on1500Click(View view) {
        upiAmountInput.setText(amount1500Label.getText().toString().trim());
        selectAmount1500();
    }

    public void on2000Click(View view) {
        upiAmountInput.setText(amount2000Label.getText().toString().trim());
        selectAmount2000();
    }

    public void on3000Click(View view) {
        upiAmountInput.setText(amount3000Label.getText().toString().trim());
        selectAmount3000();
    }

    public void on4000Click(View view) {
        upiAmountInput.setText(amount4000Label.getText().toString().trim());
        selectAmount4000();
    }

    public void on5000Click(View view) {
        upiAmountInput.setText(amount5000Label.getText().toString().trim());
        selectAmount5000();
    }

    public void on500Click(View view) {
        upiAmountInput.setText(amount500Label.getText().toString().trim());
        selectAmount500();
    }

    // region getPayment Result
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 matches the one used when the chooser is started in onResult. Result code
        // 11 is accepted as well as RESULT_OK; any other code is dropped without reading the
        // response.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0 && (RESULT_OK == resultCode || resultCode == 11)) {
            ArrayList<String> stringBuilder;
            // getStringExtra may still return null, which handlePaymentResponse turns into
            // "discard". A missing intent sends "nothing" instead. Neither contains a Status pair,
            // so neither finishes the activity.
            if (intent != null) {
                String payStatus = intent.getStringExtra("response");
                stringBuilder = new ArrayList<>();
                stringBuilder.add(payStatus);
                handlePaymentResponse(stringBuilder);
            } else {
                stringBuilder = new ArrayList<>();
                stringBuilder.add("nothing");
                handlePaymentResponse(stringBuilder);
            }
        }
    }
    // endregion

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // Opens the returned UPI payment URI in an app chosen by the user
    @Override
    public final void onResult(String result, Boolean isAutoLogin) {
        // Uri.parse does not validate result, and the string is passed unchanged as the data of an
        // ACTION_VIEW intent.
        Uri upiPaymentUri = Uri.parse(result);

        Intent upiPaymentIntent = new Intent();
        upiPaymentIntent.setAction(Intent.ACTION_VIEW);
        upiPaymentIntent.setData(upiPaymentUri);

        Intent chooser = Intent.createChooser(upiPaymentIntent, getResources().getString(R.string.pay_with));
        if (chooser.resolveActivity(getPackageManager()) != null) {
            // Request code 0 routes the payment app's reply to onActivityResult, which handles
            // only that code.
            startActivityForResult(chooser, 0);
        } else {
            AppUtils.showToast(AddMoneyICICI.this, getResources().getString(R.string.no_upi_app_found));
        }
    }
}
