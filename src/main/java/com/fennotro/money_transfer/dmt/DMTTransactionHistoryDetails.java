/*
 * Shows one transaction's fields from a serialized map of strings, using the keys the history
 * screens build, such as "ccf" and "name". The views are looked up first and filled only if a
 * Transaction extra is present. Without it, every field keeps the layout's default text. The
 * status code is turned into a coloured label.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.StatusCodes;

import in.srplus.R;

import java.util.HashMap;

/**
 * Shows one DMT transaction from the "Transaction" map the history lists pass.
 */
public class DMTTransactionHistoryDetails extends AppCompatActivity {

    public TextView statusText, amountText, senderText, bankingNameText, accountNumberText, bankNameText, operatorText, ccfText, gstText,
            tdsText, referenceNumberText, transactionIdText, descriptionText, dateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusText = findViewById(R.id.tvStatus);
        amountText = findViewById(R.id.tvAmount);
        senderText = findViewById(R.id.tvSender);
        // tvReceiver is filled from banking_name, the same value the history row shows as the
        // receiver.
        bankingNameText = findViewById(R.id.tvReceiver);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        bankNameText = findViewById(R.id.tvBank);
        operatorText = findViewById(R.id.tvOperator);
        ccfText = findViewById(R.id.tvCCF);
        gstText = findViewById(R.id.tvGST);
        tdsText = findViewById(R.id.tvTDS);
        referenceNumberText = findViewById(R.id.tvReferenceNumber);
        transactionIdText = findViewById(R.id.tvTransactionID);
        descriptionText = findViewById(R.id.tvDescription);
        dateText = findViewById(R.id.tvDate);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction")) {
            // The unchecked cast needs the extra to be a HashMap of strings, as the history rows
            // are. A key missing from the map gives null and an empty field.
            HashMap<String, String> transaction = (HashMap<String, String>) intent.getSerializableExtra("Transaction");
            amountText.setText(transaction.get("amount"));
            senderText.setText(transaction.get("sender"));
            bankingNameText.setText(transaction.get("banking_name"));
            accountNumberText.setText(transaction.get("account_number"));
            // "name" holds the bank name, which was copied from bank_name when the row was built.
            bankNameText.setText(transaction.get("name"));
            operatorText.setText(transaction.get("operator_name"));
            ccfText.setText(transaction.get("ccf"));
            gstText.setText(transaction.get("gst"));
            // For rows built by DMTTransactionHistory1 this is empty text, so the TDS field is
            // blank.
            tdsText.setText(transaction.get("tds"));
            referenceNumberText.setText(transaction.get("ref_no"));
            transactionIdText.setText(transaction.get("txn_id"));
            descriptionText.setText(transaction.get("description"));
            // created_at is shown as the server sent it. The history rows reformat it to a 12-hour
            // clock instead.
            dateText.setText(transaction.get("created_at"));

            // The same status codes and colours as the history rows.
            String status = transaction.get("status");
            // A status outside CODE_ONE to CODE_FIVE leaves the label with the layout's text and
            // colour.
            if (StatusCodes.CODE_ONE.toString().equals(status)) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (StatusCodes.CODE_TWO.toString().equals(status)) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (StatusCodes.CODE_THREE.toString().equals(status)) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if (StatusCodes.CODE_FOUR.toString().equals(status)) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if (StatusCodes.CODE_FIVE.toString().equals(status)) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this screen and returns to the one that opened it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
