/*
 * Shows one stored micro ATM transaction, passed as a serialized string map under "Transaction",
 * and can open it as a receipt. onCreate copies the map's values into text views and formats the
 * status, amount and date for display. onReceiptClick reads the displayed text back into
 * MATMReceipt extras, so the receipt shows the values exactly as formatted here. The raw status
 * value is kept in a field because the displayed status text cannot be used to tell success from
 * failure.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.matm.MATMReceipt;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MATMTransactionHistoryDetails extends AppCompatActivity {

    public TextView statusText, transactionDateText, rrnText, bankNameText, cardNumberText, cardTypeText, operatorText, transactionIdText, transactionTypeText, amountText, descriptionText;
    /**
     * Holds the map's raw "status" value, where "1" means success for both the colour and the
     * receipt flag. Stays empty when no transaction was passed.
     */
    public String status = "";
    public AppCompatButton receiptButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusText = (TextView) findViewById(R.id.tvStatus);
        transactionDateText = (TextView) findViewById(R.id.tvTransactionDate);
        rrnText = (TextView) findViewById(R.id.tvRRN);
        bankNameText = (TextView) findViewById(R.id.tvBank);
        cardNumberText = (TextView) findViewById(R.id.tvCardNumber);
        cardTypeText = (TextView) findViewById(R.id.tvCardType);
        operatorText = (TextView) findViewById(R.id.tvOperator);
        transactionIdText = (TextView) findViewById(R.id.tvTransactionID);
        transactionTypeText = (TextView) findViewById(R.id.tvTransactionType);
        amountText = (TextView) findViewById(R.id.tvAmount);
        descriptionText = (TextView) findViewById(R.id.tvDescription);
        receiptButton = (AppCompatButton) findViewById(R.id.btnReceipt);

        Intent intent = getIntent();

        // Without the extra, the views keep their layout text and status stays "", so a receipt
        // would be marked as failed.
        if (intent.hasExtra("Transaction")) {
            HashMap<String, String> transaction = (HashMap<String, String>) intent.getSerializableExtra("Transaction");

            String rrn = transaction.get("rrn");
            String txnId = transaction.get("txn_id");
            String amount = transaction.get("amount");
            String bankName = transaction.get("bank_name");
            String cardNumber = transaction.get("card_number");
            status = transaction.get("status");
            String description = transaction.get("description");
            String txnType = transaction.get("api_txn_type");
            String cardType = transaction.get("card_type");
            String createdAt = transaction.get("created_at");
            String operator = transaction.get("operator_name");


            cardNumberText.setText(cardNumber);
            operatorText.setText(operator);
            transactionIdText.setText(txnId);
            rrnText.setText(rrn);
            bankNameText.setText(bankName);
            cardTypeText.setText(cardType);
            transactionTypeText.setText(txnType);
            descriptionText.setText(description);

            // Any value other than "1" is shown as failed in red.
            if (status.equals("1")) {
                statusText.setText(R.string.success);
                statusText.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                statusText.setText(R.string.failed);
                statusText.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }

            BigDecimal bigDecimal;
            try {
                // A missing or non-numeric amount shows as 0.00.
                bigDecimal = new BigDecimal(amount);
            } catch (Exception e) {
                bigDecimal = BigDecimal.ZERO;
            }
            // The amount is rounded to two places with HALF_UP, so "150.5" shows "150.50" and
            // "12.345" shows "12.35". toPlainString avoids exponent form, so "1E+3" shows
            // "1000.00".
            amountText.setText(bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());

            // If created_at does not match the pattern, the current time is shown instead.
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = simpleDateFormat.parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The stored 24-hour timestamp is shown as day/month/year with a 12-hour clock and
            // AM/PM marker.
            String formattedDate = com.fennotro.ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date);
            transactionDateText.setText(formattedDate);
        }

        ViewUtils.applyClickEffect(receiptButton);
    }

    /**
     * The service type comes from the end of the displayed type text. Text ending in "BE" marks a
     * balance enquiry and also sends the amount as BalAmount. Text ending in "CW" marks a cash
     * withdrawal. Anything else sends an empty service.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(this, MATMReceipt.class);

        String serviceType = "";
        if (transactionTypeText.getText().toString().trim().endsWith("BE")) {
            com.fennotro.ViewUtils.putTextExtra(amountText,intent, "BalAmount");
            serviceType = "BE";
        } else if (transactionTypeText.getText().toString().trim().endsWith("CW")) {
            serviceType = "CW";
        }

        intent.putExtra("SERVICE", serviceType);
        // The success flag is taken from the raw status, not from the displayed status text.
        intent.putExtra("status", status.equals("1"));
        com.fennotro.ViewUtils.putTextExtra(descriptionText,intent, "message");
        com.fennotro.ViewUtils.putTextExtra(amountText,intent, "TransAmount");
        com.fennotro.ViewUtils.putTextExtra(rrnText,intent, "BankRrn");
        com.fennotro.ViewUtils.putTextExtra(transactionIdText,intent, "TxnId");
        com.fennotro.ViewUtils.putTextExtra(transactionTypeText,intent, "TransType");
        com.fennotro.ViewUtils.putTextExtra(cardNumberText,intent, "CardNumber");
        com.fennotro.ViewUtils.putTextExtra(cardTypeText,intent, "CardType");
        com.fennotro.ViewUtils.putTextExtra(bankNameText,intent, "BankName");
        // The date is sent as the formatted display text, not the stored timestamp.
        intent.putExtra("TransDate", transactionDateText.getText().toString().trim());

        startActivity(intent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
