/*
 * Runs the add-money screen, where the user enters a payee ID and an amount, or taps one of eight
 * preset amount tiles, and sends a collect-pay request. Every server call goes through
 * ApiRequestTask with this activity as the callback, so navigateAfterLogin handles all responses.
 * It tells them apart only by the requestType field, which must be set before each sendRequest. On
 * open, the minimum amount is fetched from the lock endpoint unless the intent fixes an "Amount".
 * A successful send opens PaymentCountdown with the amount, ID, app and img values, and closes
 * this screen.
 */
package com.fennotro.wallet;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectPayRequest extends AppCompatActivity implements LoginResultCallback {

    public EditText upiIdInput, amountInput;
    public Button payButton;
    public TextView infoText, maxLimitText;
    public LinearLayout maxLimitLayout, minLimitLayout, denominationLayout;
    /**
     * Both limits are kept as strings and are empty until a response fills them; empty or
     * non-numeric text parses to 0.0 in onPayAmountClick, so until then any positive amount passes
     * the minimum check.
     */
    public String minAmount = "", maxAmount = "";
    /**
     * Starts at 0, which matches none of the ACTION constants, so a response that arrives before
     * any request has set this field falls through every branch and is ignored.
     */
    public Integer requestType = 0;
    /**
     * These values only tag which request is pending; they need to be distinct from one another
     * and from the initial requestType of 0.
     */
    public final Integer ACTION_FETCH_LIMIT = 7, ACTION_SEND_REQUEST = 1, ACTION_FETCH_LIMIT_LIST = 2;
    public Boolean isDmt = false;

    /**
     * Each of the eight tiles is paired with a rupee label and an amount label below, and every
     * highlight and mark method takes one such triple.
     */
    public RoundRectView box500, box1000, box1500, box2000, box3000, box4000, box5000, box10000;
    public TextView rupee500Label, amount500Label;
    public TextView rupee1000Label, amount1000Label;
    public TextView rupee1500Label, amount1500Label;
    public TextView rupee2000Label, amount2000Label;
    public TextView rupee3000Label, amount3000Label;
    public TextView rupee4000Label, amount4000Label;
    public TextView rupee5000Label, amount5000Label;
    public TextView rupee10000Label, amount10000Label;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_pay_request);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        infoText = findViewById(R.id.text1);
        denominationLayout = findViewById(R.id.denominationLayout);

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

        upiIdInput = findViewById(R.id.txtUPIID);
        maxLimitText = findViewById(R.id.text2);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        minLimitLayout = findViewById(R.id.minLimitLayout);
        // Both layouts start hidden.
        denominationLayout.setVisibility(View.GONE);
        maxLimitLayout.setVisibility(View.GONE);

        // The listener is registered before the "Amount" extra is applied, so a preset amount also
        // highlights its matching tile.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // This is a different ViewUtils from the imported com.fennotro.data one used for
                // the click effect.
                String amt = com.fennotro.ViewUtils.getEditTextValue(amountInput);
                Double amount;
                // Empty or non-numeric text becomes 0.0, which matches no tile and so clears all
                // highlights.
                try { amount = Double.parseDouble(amt); } catch (Exception e) { amount = 0.0; }

                // Double.compareTo tests exact equality, so "500" and "500.0" both select the 500
                // tile, while "500.5" falls through to the branch that unselects every tile.
                if (amount.compareTo(500.0) == 0) highlight500();
                else if (amount.compareTo(1000.0) == 0) highlight1000();
                else if (amount.compareTo(1500.0) == 0) highlight1500();
                else if (amount.compareTo(2000.0) == 0) highlight2000();
                else if (amount.compareTo(3000.0) == 0) highlight3000();
                else if (amount.compareTo(4000.0) == 0) highlight4000();
                else if (amount.compareTo(5000.0) == 0) highlight5000();
                else if (amount.compareTo(10000.0) == 0) highlight10000();
                else {
                    markUnselected(box500, amount500Label, rupee500Label);
                    markUnselected(box1000, amount1000Label, rupee1000Label);
                    markUnselected(box1500, amount1500Label, rupee1500Label);
                    markUnselected(box2000, amount2000Label, rupee2000Label);
                    markUnselected(box3000, amount3000Label, rupee3000Label);
                    markUnselected(box4000, amount4000Label, rupee4000Label);
                    markUnselected(box5000, amount5000Label, rupee5000Label);
                    markUnselected(box10000, amount10000Label, rupee10000Label);
                }
            }
        });

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        // Without the extra, isDmt keeps its false default.
        if (intent.hasExtra("isDMT")) isDmt = intent.getBooleanExtra("isDMT", false);

        // A fixed amount locks the field, hides the minimum-limit row and skips the limit fetch.
        // minAmount therefore stays empty, and the minimum check compares against 0.0.
        if (intent.hasExtra("Amount")) {
            String amt = intent.getStringExtra("Amount");
            amountInput.setText(amt);
            minLimitLayout.setVisibility(View.GONE);
            amountInput.setEnabled(false);
        } else {
            // This must be set before sendRequest so that navigateAfterLogin parses the reply as
            // the lock response.
            requestType = ACTION_FETCH_LIMIT;
            HashMap<String, String> data = new HashMap<>();
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.fundRequestLockUrl, data, this, true);
            apiRequestTask.sendRequest();
        }
    }

    /**
     * Checks the ID first, then a positive amount, then the minimum. Only the first failure shows
     * an error and takes focus. Only input that passes all three sends a request.
     */
    public void onPayAmountClick(View view) {
        String amt = com.fennotro.ViewUtils.getEditTextValue(amountInput);
        Double amount;
        try { amount = Double.parseDouble(amt); } catch (Exception e) { amount = 0.0; }

        String minA = minAmount;
        Double minAmt;
        // Example: minAmount "500" parses to 500.0, so an amount of 400 fails at the minimum check
        // with the inst_1 message.
        try { minAmt = Double.parseDouble(minA); } catch (Exception e) { minAmt = 0.0; }

        String maxA = maxAmount;
        Double maxAmt;
        try { maxAmt = Double.parseDouble(maxA); } catch (Exception e) { maxAmt = 0.0; }

        Boolean validated = false;
        View viewToFocus = null;

        if (FormUtils.textEquals(upiIdInput, "")) {
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            viewToFocus = upiIdInput;
        } else if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            viewToFocus = amountInput;
        } else if (amount.compareTo(minAmt) < 0) {
            // The message uses the raw minAmount string, so it shows the same text the info line
            // displays.
            amountInput.setError(getResources().getString(R.string.inst_1, minA));
            viewToFocus = amountInput;
        } else validated = true;

        if (validated) {
            // Tags the pending request so the callback takes the send branch.
            requestType = ACTION_SEND_REQUEST;
            HashMap<String, String> map = new HashMap<>();
            FormUtils.putText(upiIdInput, map, "upi");
            FormUtils.putText(amountInput, map, "amount");

            if (isDmt) {
                // fund_request_type is added, encrypted through AppUtils.encryptAes, only when the
                // screen was opened with isDMT true.
                map.put("fund_request_type", AppUtils.encryptAes("2"));
            }

            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.collectPayRequestUrl, map, this, true);
            apiRequestTask.sendRequest();
        } else {
            if (viewToFocus != null) viewToFocus.requestFocus();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // Responses are handled only when isError is false. A true isError leaves the screen
        // unchanged.
        if (!isError) {
            // One callback serves every request, so the branch is chosen by requestType, which
            // holds whichever request was sent most recently.
            if (requestType.compareTo(ACTION_FETCH_LIMIT) == 0) {
                try {
                    JSONObject res = new JSONObject(result);
                    BigDecimal fundLock;
                    try {
                        // A missing or non-numeric fund_request_lock falls back to zero, giving a
                        // minimum of "0".
                        fundLock = new BigDecimal(res.getString("fund_request_lock"));
                    } catch (Exception e) {
                        fundLock = BigDecimal.ZERO;
                    }
                    // Example: "500.00" becomes 5E+2 after stripTrailingZeros, and toPlainString
                    // renders that as "500", without exponent or trailing zeros.
                    minAmount = fundLock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the JSON failed to parse; minAmount then keeps its previous
                // value.
                infoText.setText(getResources().getString(R.string.inst_1, minAmount));
            } else if (requestType.compareTo(ACTION_SEND_REQUEST) == 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only a status of "1" moves on. A missing status, app or img key throws
                    // JSONException, which is only printed, so no toast appears.
                    if (obj.getString("status").equals("1")) {
                        JSONObject appData = obj.getJSONObject("app");
                        String app = appData.getString("app");
                        String img = appData.getString("img");

                        Intent intent = new Intent(CollectPayRequest.this, PaymentCountdown.class);
                        // Values are read from the fields at response time and trimmed, as the
                        // user sees them.
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("UPIID", upiIdInput.getText().toString().trim());
                        intent.putExtra("app", app);
                        intent.putExtra("img", img);
                        startActivity(intent);
                        // finish removes this screen, so going back from the countdown does not
                        // return here.
                        finish();
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_send_collect_pay_request));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(ACTION_FETCH_LIMIT_LIST) == 0) {
                try {
                    JSONArray array = new JSONArray(result);
                    // The first entry whose payment_mode is "5" sets both limits and stops the
                    // loop. If no entry matches, minAmount and maxAmount stay unchanged, though
                    // both labels are still refreshed below.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject limit = array.getJSONObject(i);
                        String paymentMode = limit.getString("payment_mode");
                        String min = limit.getString("min_amount");
                        String max = limit.getString("max_amount");
                        if (paymentMode.equals(String.valueOf(5))) {
                            minAmount = min;
                            maxAmount = max;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                infoText.setText(getResources().getString(R.string.inst_1, minAmount));
                maxLimitText.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button before the superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // The response is a "key=value&key=value" string; the activity closes when its Status is success or submitted.
    public final void handlePaymentResponse(ArrayList<String> result) {
        // The list must hold at least one element; both callers in onActivityResult add exactly
        // one.
        String str = result.get(0);
        if (str == null) str = "discard";
        String status = "";
        // Example: "Status=SUCCESS&txn=9" splits into two pairs. The key matches "status"
        // case-insensitively and gives "success", so the screen finishes. Pairs without "=" are
        // skipped, and for "a=b=c" only "b" is used.
        String[] response = str.split("&");
        for (String resps : response) {
            String[] equalStr = resps.split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) status = equalStr[1].toLowerCase();
            }
        }
        // Any other status, including the empty default from "discard" or "nothing", leaves the
        // screen open.
        if (status.equals("success")) {
            finish();
        } else if (status.equals("submitted")) {
            finish();
        }
    }

    /**
     * Each highlight method selects one tile and resets the other seven, so at most one tile is
     * coloured at a time.
     */
    public final void highlight500() {
        markSelected(box500, amount500Label, rupee500Label);
        markUnselected(box1000, amount1000Label, rupee1000Label);
        markUnselected(box1500, amount1500Label, rupee1500Label);
        markUnselected(box2000, amount2000Label, rupee2000Label);
        markUnselected(box3000, amount3000Label, rupee3000Label);
        markUnselected(box4000, amount4000Label, rupee4000Label);
        markUnselected(box5000, amount5000Label, rupee5000Label);
        markUnselected(box10000, amount10000Label, rupee10000Label);
    }
    public final void highlight1000() {
        markUnselected(box500, amount500Label, rupee500Label);
        markSelected(box1000, amount1000Label, rupee1000Label);
        markUnselected(box1500, amount1500Label, rupee1500Label);
        markUnselected(box2000, amount2000Label, rupee2000Label);
        markUnselected(box3000, amount3000Label, rupee3000Label);
        markUnselected(box4000, amount4000Label, rupee4000Label);
        markUnselected(box5000, amount5000Label, rupee5000Label);
        markUnselected(box10000, amount10000Label, rupee10000Label);
    }
    public final void highlight10000() {
        markUnselected(box500, amount500Label, rupee500Label);
        markUnselected(box1000, amount1000Label, rupee1000Label);
        markUnselected(box1500, amount1500Label, rupee1500Label);
        markUnselected(box2000, amount2000Label, rupee2000Label);
        markUnselected(box3000, amount3000Label, rupee3000Label);
        markUnselected(box4000, amount4000Label, rupee4000Label);
        markUnselected(box5000, amount5000Label, rupee5000Label);
        markSelected(box10000, amount10000Label, rupee10000Label);
    }
    public final void highlight1500() {
        markUnselected(box500, amount500Label, rupee500Label);
        markUnselected(box1000, amount1000Label, rupee1000Label);
        markSelected(box1500, amount1500Label, rupee1500Label);
        markUnselected(box2000, amount2000Label, rupee2000Label);
        markUnselected(box3000, amount3000Label, rupee3000Label);
        markUnselected(box4000, amount4000Label, rupee4000Label);
        markUnselected(box5000, amount5000Label, rupee5000Label);
        markUnselected(box10000, amount10000Label, rupee10000Label);
    }
    public final void highlight2000() {
        markUnselected(box500, amount500Label, rupee500Label);
        markUnselected(box1000, amount1000Label, rupee1000Label);
        markUnselected(box1500, amount1500Label, rupee1500Label);
        markSelected(box2000, amount2000Label, rupee2000Label);
        markUnselected(box3000, amount3000Label, rupee3000Label);
        markUnselected(box4000, amount4000Label, rupee4000Label);
        markUnselected(box5000, amount5000Label, rupee5000Label);
        markUnselected(box10000, amount10000Label, rupee10000Label);
    }
    public final void highlight3000() {
        markUnselected(box500, amount500Label, rupee500Label);
        markUnselected(box1000, amount1000Label, rupee1000Label);
        markUnselected(box1500, amount1500Label, rupee1500Label);
        markUnselected(box2000, amount2000Label, rupee2000Label);
        markSelected(box3000, amount3000Label, rupee3000Label);
        markUnselected(box4000, amount4000Label, rupee4000Label);
        markUnselected(box5000, amount5000Label, rupee5000Label);
        markUnselected(box10000, amount10000Label, rupee10000Label);
    }
    public final void highlight4000() {
        markUnselected(box500, amount500Label, rupee500Label);
        markUnselected(box1000, amount1000Label, rupee1000Label);
        markUnselected(box1500, amount1500Label, rupee1500Label);
        markUnselected(box2000, amount2000Label, rupee2000Label);
        markUnselected(box3000, amount3000Label, rupee3000Label);
        markSelected(box4000, amount4000Label, rupee4000Label);
        markUnselected(box5000, amount5000Label, rupee5000Label);
        markUnselected(box10000, amount10000Label, rupee10000Label);
    }
    public final void highlight5000() {
        markUnselected(box500, amount500Label, rupee500Label);
        markUnselected(box1000, amount1000Label, rupee1000Label);
        markUnselected(box1500, amount1500Label, rupee1500Label);
        markUnselected(box2000, amount2000Label, rupee2000Label);
        markUnselected(box3000, amount3000Label, rupee3000Label);
        markUnselected(box4000, amount4000Label, rupee4000Label);
        markSelected(box5000, amount5000Label, rupee5000Label);
        markUnselected(box10000, amount10000Label, rupee10000Label);
    }

    /**
     * Border and both labels use color_2; markUnselected sets the same three views back to black.
     */
    public final void markSelected(RoundRectView box, TextView amount, TextView rupee) {
        box.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    public final void markUnselected(RoundRectView box, TextView amount, TextView rupee) {
        box.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * The amount comes from the tile's label text, so the label decides the value sent. Setting
     * the text also fires the watcher, and the explicit highlight call selects the tile even if
     * the label text is not an exact number.
     */
    public void on500Click(View view) {amountInput.setText(amount500Label.getText().toString().trim()); highlight500();}
    public void on1000Click(View view) {amountInput.setText(amount1000Label.getText().toString().trim()); highlight1000();}
    public void on1500Click(View view) {amountInput.setText(amount1500Label.getText().toString().trim()); highlight1500();}
    public void on2000Click(View view) {amountInput.setText(amount2000Label.getText().toString().trim()); highlight2000();}
    public void on3000Click(View view) {amountInput.setText(amount3000Label.getText().toString().trim()); highlight3000();}
    public void on4000Click(View view) {amountInput.setText(amount4000Label.getText().toString().trim()); highlight4000();}
    public void on5000Click(View view) {amountInput.setText(amount5000Label.getText().toString().trim()); highlight5000();}
    public void on10000Click(View view) {amountInput.setText(amount10000Label.getText().toString().trim()); highlight10000();}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 0 is handled, and only for RESULT_OK or result code 11; other results
        // are ignored.
        if (requestCode == 0) {
            if (RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    // The "response" extra may be absent and return null; handlePaymentResponse
                    // replaces null with "discard".
                    String trxt = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(trxt);
                    handlePaymentResponse(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    // "nothing" contains no "=", so no status is found and the screen stays open.
                    dataList.add("nothing");
                    handlePaymentResponse(dataList);
                }
            }
        }
    }
}
