/*
 * Collects the amount for a QR top-up and opens QRActivity with it. onCreate binds eight preset
 * amount cards and the input, installs a TextWatcher that highlights the card whose value equals
 * the typed number, and asks the server for the minimum amount. navigateAfterLogin stores that
 * minimum in fundRequestLock as a plain string and shows it in the instruction text. A card click
 * writes the card's label into the input and highlights that card. onGenerateQRClick checks the
 * amount against zero and the minimum, then passes the typed text to QRActivity as the "Amount"
 * extra and closes this screen.
 */
package com.fennotro.wallet;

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
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The server reply arrives through LoginResultCallback.navigateAfterLogin; only one request is
 * sent, and requestType tags it.
 */
public class QRAddMoney extends AppCompatActivity implements LoginResultCallback {

    public EditText amountInput;
    public Button generateQrButton;
    public TextView instructionText;

    /**
     * Container of the eight preset cards, set to GONE in onCreate.
     */
    public LinearLayout denominationLayout;

    // Cards for predefined amounts
    public RoundRectView
            denom500Card, denom1000Card, denom1500Card,
            denom2000Card, denom3000Card, denom4000Card,
            denom5000Card, denom10000Card;

    // Text views inside cards
    public TextView rupee500View, amount500View;
    public TextView rupee1000View, amount1000View;
    public TextView rupee1500View, amount1500View;
    public TextView rupee2000View, amount2000View;
    public TextView rupee3000View, amount3000View;
    public TextView rupee4000View, amount4000View;
    public TextView rupee5000View, amount5000View;
    public TextView rupee10000View, amount10000View;

    // Fund request minimum limits
    public String fundRequestLock = "";

    /**
     * Tags which request the pending reply belongs to. onCreate sets it to fundLockRequestCode
     * before sending, and navigateAfterLogin parses the reply only when the two are equal.
     */
    public Integer requestType = 0;
    /**
     * navigateAfterLogin compares it with compareTo, so the boxed Integer values are compared by
     * value, not by reference.
     */
    public final Integer fundLockRequestCode = 7;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qradd_money);

        // Toolbar setup
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Initialize views
        amountInput = findViewById(R.id.txtUPIAmount);
        generateQrButton = findViewById(R.id.btnGenerateQR);
        instructionText = findViewById(R.id.text1);

        denominationLayout = findViewById(R.id.denominationLayout);

        // Card initialization
        denom500Card = findViewById(R.id.view500);
        denom1000Card = findViewById(R.id.view1000);
        denom1500Card = findViewById(R.id.view1500);
        denom2000Card = findViewById(R.id.view2000);
        denom3000Card = findViewById(R.id.view3000);
        denom4000Card = findViewById(R.id.view4000);
        denom5000Card = findViewById(R.id.view5000);
        denom10000Card = findViewById(R.id.view10000);

        // Text views
        rupee500View = findViewById(R.id.tvRupee500);
        amount500View = findViewById(R.id.tvAmount500);

        rupee1000View = findViewById(R.id.tvRupee1000);
        amount1000View = findViewById(R.id.tvAmount1000);

        rupee1500View = findViewById(R.id.tvRupee1500);
        amount1500View = findViewById(R.id.tvAmount1500);

        rupee2000View = findViewById(R.id.tvRupee2000);
        amount2000View = findViewById(R.id.tvAmount2000);

        rupee3000View = findViewById(R.id.tvRupee3000);
        amount3000View = findViewById(R.id.tvAmount3000);

        rupee4000View = findViewById(R.id.tvRupee4000);
        amount4000View = findViewById(R.id.tvAmount4000);

        rupee5000View = findViewById(R.id.tvRupee5000);
        amount5000View = findViewById(R.id.tvAmount5000);

        rupee10000View = findViewById(R.id.tvRupee10000);
        amount10000View = findViewById(R.id.tvAmount10000);

        LinearLayout minLimitLayout = findViewById(R.id.minLimitLayout);

        // Hide denomination cards by default
        denominationLayout.setVisibility(View.GONE);

        // Listen to amount typing
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit, including the setText calls made by the card click
                // handlers.
                String amountText = com.fennotro.ViewUtils.getEditTextValue(amountInput);

                Double txtAmt;
                try {
                    // Double.parseDouble ignores surrounding spaces and accepts forms such as
                    // "500.0" or "1e3", so those highlight the 500 and 1000 cards.
                    txtAmt = Double.parseDouble(amountText);
                } catch (Exception e) {
                    // Empty or non-numeric text becomes 0.0, which matches no card, so every card
                    // is reset.
                    txtAmt = 0.0;
                }

                // Highlight denomination based on entered value
                if (txtAmt.compareTo(500.0) == 0) {
                    // The comparisons test the exact value: 500.5 matches no card and falls
                    // through to the reset branch.
                    highlight500();
                } else if (txtAmt.compareTo(1000.0) == 0) {
                    highlight1000();
                } else if (txtAmt.compareTo(1500.0) == 0) {
                    highlight1500();
                } else if (txtAmt.compareTo(2000.0) == 0) {
                    highlight2000();
                } else if (txtAmt.compareTo(3000.0) == 0) {
                    highlight3000();
                } else if (txtAmt.compareTo(4000.0) == 0) {
                    highlight4000();
                } else if (txtAmt.compareTo(5000.0) == 0) {
                    highlight5000();
                } else if (txtAmt.compareTo(10000.0) == 0) {
                    highlight10000();
                } else {
                    // Reset all cards
                    resetDenomination(denom500Card, amount500View, rupee500View);
                    resetDenomination(denom1000Card, amount1000View, rupee1000View);
                    resetDenomination(denom1500Card, amount1500View, rupee1500View);
                    resetDenomination(denom2000Card, amount2000View, rupee2000View);
                    resetDenomination(denom3000Card, amount3000View, rupee3000View);
                    resetDenomination(denom4000Card, amount4000View, rupee4000View);
                    resetDenomination(denom5000Card, amount5000View, rupee5000View);
                    resetDenomination(denom10000Card, amount10000View, rupee10000View);
                }
            }
        });

        ViewUtils.applyClickEffect(generateQrButton);

        // Fetch fund request minimum limit
        requestType = fundLockRequestCode;

        // requestType was set just above so navigateAfterLogin can recognise the reply; the empty
        // map sends no parameters.
        HashMap<String, String> hashMap = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this,
                ApiUrls.FUND_REQUEST_LOCK, hashMap, this, true);

        // Until the reply arrives, fundRequestLock stays "", which onGenerateQRClick reads as a
        // minimum of 0.
        apiRequestTask.sendRequest();
    }

    // Generate QR button click
    public void onGenerateQRClick(View v) {

        // Reads the same value the TextWatcher uses; text that does not parse counts as 0.0 and
        // fails the first check below.
        String txtAmountText = com.fennotro.ViewUtils.getEditTextValue(amountInput);

        Double txtAmount;
        try {
            txtAmount = Double.parseDouble(txtAmountText);
        } catch (Exception e) {
            txtAmount = 0.0;
        }

        // Cleared by either failed check; the Intent is sent only while it stays true.
        Boolean flag = true;

        Double fundRequestLock;
        try {
            // The minimum is kept as text for display and parsed again here; an empty or bad value
            // becomes 0.0, which leaves only the positive-amount check.
            fundRequestLock = Double.parseDouble(this.fundRequestLock);
        } catch (Exception e) {
            fundRequestLock = 0.0;
        }

        // Validation
        if (txtAmount.compareTo(0.0) <= 0) {
            // Zero or negative amounts show the enter-amount error; text such as "-5" parses and
            // lands here.
            flag = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // With a minimum of "500", an input of 450 is rejected and 500 is accepted, because
            // compareTo returns 0 for equal values.
            if (txtAmount.compareTo(fundRequestLock) < 0) {
                flag = false;
                // The message is filled with the minimum's string form as navigateAfterLogin
                // stored it, for example "500".
                amountInput.setError(getResources().getString(R.string.inst_1, this.fundRequestLock));
                amountInput.requestFocus();
            }
        }

        if (flag) {

            // Open QR screen
            Intent intent = new Intent(this, QRActivity.class);
            // Passes the raw trimmed input, not the parsed Double, so "500.0" reaches QRActivity
            // as "500.0".
            intent.putExtra("Amount", amountInput.getText().toString().trim());
            startActivity(intent);
            // Because this screen closes, going back from QRActivity does not return to amount
            // entry.
            finish();
        }
    }

    // Highlight selected denomination
    public final void highlightDenomination(RoundRectView card, TextView amount, TextView rupee) {

        // Marks a card as selected by painting its border and both texts in color_2;
        // resetDenomination paints them black again.
        card.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    // Reset denomination styles
    public final void resetDenomination(RoundRectView card, TextView amount, TextView rupee) {

        card.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    // Highlight specific denomination
    public final void highlight500() {
        // Each highlightN method highlights one card and resets the other seven, so at most one
        // card looks selected at a time.
        highlightDenomination(denom500Card, amount500View, rupee500View);
        resetDenomination(denom1000Card, amount1000View, rupee1000View);
        resetDenomination(denom1500Card, amount1500View, rupee1500View);
        resetDenomination(denom2000Card, amount2000View, rupee2000View);
        resetDenomination(denom3000Card, amount3000View, rupee3000View);
        resetDenomination(denom4000Card, amount4000View, rupee4000View);
        resetDenomination(denom5000Card, amount5000View, rupee5000View);
        resetDenomination(denom10000Card, amount10000View, rupee10000View);
    }

    public final void highlight1000() {
        resetDenomination(denom500Card, amount500View, rupee500View);
        highlightDenomination(denom1000Card, amount1000View, rupee1000View);
        resetDenomination(denom1500Card, amount1500View, rupee1500View);
        resetDenomination(denom2000Card, amount2000View, rupee2000View);
        resetDenomination(denom3000Card, amount3000View, rupee3000View);
        resetDenomination(denom4000Card, amount4000View, rupee4000View);
        resetDenomination(denom5000Card, amount5000View, rupee5000View);
        resetDenomination(denom10000Card, amount10000View, rupee10000View);
    }

    public final void highlight1500() {
        resetDenomination(denom500Card, amount500View, rupee500View);
        resetDenomination(denom1000Card, amount1000View, rupee1000View);
        highlightDenomination(denom1500Card, amount1500View, rupee1500View);
        resetDenomination(denom2000Card, amount2000View, rupee2000View);
        resetDenomination(denom3000Card, amount3000View, rupee3000View);
        resetDenomination(denom4000Card, amount4000View, rupee4000View);
        resetDenomination(denom5000Card, amount5000View, rupee5000View);
        resetDenomination(denom10000Card, amount10000View, rupee10000View);
    }

    public final void highlight2000() {
        resetDenomination(denom500Card, amount500View, rupee500View);
        resetDenomination(denom1000Card, amount1000View, rupee1000View);
        resetDenomination(denom1500Card, amount1500View, rupee1500View);
        highlightDenomination(denom2000Card, amount2000View, rupee2000View);
        resetDenomination(denom3000Card, amount3000View, rupee3000View);
        resetDenomination(denom4000Card, amount4000View, rupee4000View);
        resetDenomination(denom5000Card, amount5000View, rupee5000View);
        resetDenomination(denom10000Card, amount10000View, rupee10000View);
    }

    public final void highlight3000() {
        resetDenomination(denom500Card, amount500View, rupee500View);
        resetDenomination(denom1000Card, amount1000View, rupee1000View);
        resetDenomination(denom1500Card, amount1500View, rupee1500View);
        resetDenomination(denom2000Card, amount2000View, rupee2000View);
        highlightDenomination(denom3000Card, amount3000View, rupee3000View);
        resetDenomination(denom4000Card, amount4000View, rupee4000View);
        resetDenomination(denom5000Card, amount5000View, rupee5000View);
        resetDenomination(denom10000Card, amount10000View, rupee10000View);
    }

    public final void highlight4000() {
        resetDenomination(denom500Card, amount500View, rupee500View);
        resetDenomination(denom1000Card, amount1000View, rupee1000View);
        resetDenomination(denom1500Card, amount1500View, rupee1500View);
        resetDenomination(denom2000Card, amount2000View, rupee2000View);
        resetDenomination(denom3000Card, amount3000View, rupee3000View);
        highlightDenomination(denom4000Card, amount4000View, rupee4000View);
        resetDenomination(denom5000Card, amount5000View, rupee5000View);
        resetDenomination(denom10000Card, amount10000View, rupee10000View);
    }

    public final void highlight5000() {
        resetDenomination(denom500Card, amount500View, rupee500View);
        resetDenomination(denom1000Card, amount1000View, rupee1000View);
        resetDenomination(denom1500Card, amount1500View, rupee1500View);
        resetDenomination(denom2000Card, amount2000View, rupee2000View);
        resetDenomination(denom3000Card, amount3000View, rupee3000View);
        resetDenomination(denom4000Card, amount4000View, rupee4000View);
        highlightDenomination(denom5000Card, amount5000View, rupee5000View);
        resetDenomination(denom10000Card, amount10000View, rupee10000View);
    }

    public final void highlight10000() {
        resetDenomination(denom500Card, amount500View, rupee500View);
        resetDenomination(denom1000Card, amount1000View, rupee1000View);
        resetDenomination(denom1500Card, amount1500View, rupee1500View);
        resetDenomination(denom2000Card, amount2000View, rupee2000View);
        resetDenomination(denom3000Card, amount3000View, rupee3000View);
        resetDenomination(denom4000Card, amount4000View, rupee4000View);
        resetDenomination(denom5000Card, amount5000View, rupee5000View);
        highlightDenomination(denom10000Card, amount10000View, rupee10000View);
    }

    // Card click actions
    public void on500Click(View v) {

        // setText triggers the TextWatcher synchronously. If the label does not parse to exactly
        // this value, the watcher resets every card, and the highlight call below then selects
        // this one anyway.
        amountInput.setText(String.valueOf(amount500View.getText().
                toString().trim()));

        highlight500();
    }

    public void on1000Click(View v) {

        amountInput.setText(String.valueOf(amount1000View.getText().
                toString().trim()));

        highlight1000();
    }

    public void on1500Click(View v) {

        amountInput.setText(String.valueOf(amount1500View.getText().
                toString().trim()));

        highlight1500();
    }

    public void on2000Click(View v) {

        amountInput.setText(String.valueOf(amount2000View.getText().
                toString().trim()));

        highlight2000();
    }

    public void on3000Click(View v) {

        amountInput.setText(String.valueOf(amount3000View.getText().
                toString().trim()));

        highlight3000();
    }

    public void on4000Click(View v) {

        amountInput.setText(String.valueOf(amount4000View.getText().
                toString().trim()));

        highlight4000();
    }

    public void on5000Click(View v) {

        amountInput.setText(String.valueOf(amount5000View.getText().
                toString().trim()));

        highlight5000();
    }

    public void on10000Click(View v) {

        amountInput.setText(String.valueOf(amount10000View.getText().
                toString().trim()));

        highlight10000();
    }

    // Toolbar back navigation
    @Override
    public final boolean onSupportNavigateUp() {
        // Goes back through onBackPressed, so the toolbar up arrow behaves like the system back
        // button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // Receive minimum fund request limit from API
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {

        // The reply is handled only when isError is false.
        if (!isError) {

            // Only the reply tagged with fundLockRequestCode is handled; requestType is set to
            // that code in onCreate and never changed.
            if (requestType.compareTo(fundLockRequestCode) == 0) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    BigDecimal decimalValue;

                    try {

                        // getString throws when the key is missing and BigDecimal throws on
                        // non-numeric text, and both cases fall back to zero below.
                        decimalValue =
                                new BigDecimal(jsonObject.getString("fund_request_lock"));

                    } catch (Exception e) {

                        // A missing or bad limit ends up as "0", which sets no minimum in
                        // onGenerateQRClick.
                        decimalValue = BigDecimal.ZERO;
                    }

                    // Remove unnecessary decimal zeros
                    decimalValue = decimalValue.stripTrailingZeros();

                    // stripTrailingZeros followed by toPlainString turns "500.00" into "500"
                    // rather than "5E+2", and "1500.50" into "1500.5".
                    fundRequestLock = decimalValue.toPlainString();

                } catch (Exception e) {
                    // Reached when the response is not valid JSON. fundRequestLock keeps its
                    // earlier value, which is "" on the first reply, and the instruction below is
                    // still shown with it.
                    e.printStackTrace();
                }

                // Show minimum fund instruction
                instructionText.setText(getResources().getString(
                        R.string.inst_1,
                        fundRequestLock));
            }
        }
    }
}
