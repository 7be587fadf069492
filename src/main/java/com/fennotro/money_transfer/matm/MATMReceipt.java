/*
 * Fills the receipt screen once, in onCreate, from Intent extras; it sends no request and keeps no
 * state. Every field is a plain copy of an extra except the service, status and date, which are
 * mapped or given a default.
 */
package com.fennotro.money_transfer.matm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

/**
 * Receipt of a micro ATM transaction, from the extras MATMActivity and
 * MATMTransactionHistoryDetails send. SERVICE "BE" is a balance enquiry, "CW" a cash withdrawal.
 */
public class MATMReceipt extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmreceipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras are read without checks. A missing string extra is null, which TextView.setText
        // shows as empty text.
        Intent intent = getIntent();
        String service = intent.getStringExtra("SERVICE");
        // A missing status extra defaults to false, so the receipt shows it as failed.
        boolean status = intent.getBooleanExtra("status", false);

        TextView tvService = findViewById(R.id.tvService);
        // An unknown or missing SERVICE leaves tvService with the text its layout gives it.
        if ("BE".equals(service)) {
            tvService.setText(R.string.balance_enquiry);
        } else if ("CW".equals(service)) {
            tvService.setText(R.string.cash_withdrawal);
        }
        ((TextView) findViewById(R.id.tvStatus)).setText(status ? R.string.success : R.string.failed);
        ((TextView) findViewById(R.id.tvMessage)).setText(intent.getStringExtra("message"));
        ((TextView) findViewById(R.id.tvAmount)).setText(intent.getStringExtra("TransAmount"));
        ((TextView) findViewById(R.id.tvBalance)).setText(intent.getStringExtra("BalAmount"));
        ((TextView) findViewById(R.id.tvRRN)).setText(intent.getStringExtra("BankRrn"));
        ((TextView) findViewById(R.id.tvTransactionID)).setText(intent.getStringExtra("TxnId"));
        ((TextView) findViewById(R.id.tvTransactionType)).setText(intent.getStringExtra("TransType"));
        ((TextView) findViewById(R.id.tvCardNumber)).setText(intent.getStringExtra("CardNumber"));
        ((TextView) findViewById(R.id.tvCardType)).setText(intent.getStringExtra("CardType"));
        ((TextView) findViewById(R.id.tvTerminalID)).setText(intent.getStringExtra("TerminalId"));
        ((TextView) findViewById(R.id.tvBank)).setText(intent.getStringExtra("BankName"));
        // MATMActivity sends no date: its receipt is of the transaction just made, shown now.
        String date = intent.getStringExtra("TransDate");
        ((TextView) findViewById(R.id.tvTransactionDate)).setText(date != null ? date
                : com.fennotro.ViewUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", new java.util.Date()));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed finishes the receipt and returns to whichever screen opened it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
