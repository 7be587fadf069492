/*
 * Fills a fixed receipt layout from the launching Intent's string extras, one TextView per key,
 * and then decides whether the balance row is shown. The extras are read once, in onCreate, so the
 * screen shows only what it was started with and fetches nothing. The up arrow acts like the back
 * button.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

/**
 * Receipt of an AEPS transaction, from the extras AEPSActivity and TeldevikAEPSActivity send.
 * AccountBalance comes only when the transaction has it; its row is hidden otherwise.
 */
public class AEPSReceipt extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsreceipt);

        // The activity's theme must supply an action bar; getSupportActionBar returns null
        // otherwise, and these calls would throw.
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A key that was not put gives null from getStringExtra, and setText(null) leaves that
        // field empty rather than failing.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tvStatus)).setText(intent.getStringExtra("Status"));
        ((TextView) findViewById(R.id.tvAmount)).setText(intent.getStringExtra("Amount"));
        ((TextView) findViewById(R.id.tvDate)).setText(intent.getStringExtra("Date"));
        ((TextView) findViewById(R.id.tvBeneficiaryName)).setText(intent.getStringExtra("BeneficiaryName"));
        ((TextView) findViewById(R.id.tvAccountNumber)).setText(intent.getStringExtra("AccountNumber"));
        ((TextView) findViewById(R.id.tvBank)).setText(intent.getStringExtra("Bank"));
        ((TextView) findViewById(R.id.tvIFSCCode)).setText(intent.getStringExtra("IFSCCode"));
        ((TextView) findViewById(R.id.tvOperator)).setText(intent.getStringExtra("Operator"));
        ((TextView) findViewById(R.id.tvRRN)).setText(intent.getStringExtra("RRN"));
        ((TextView) findViewById(R.id.tvTransactionID)).setText(intent.getStringExtra("TransactionID"));
        ((TextView) findViewById(R.id.tvCommissionLabel)).setText(intent.getStringExtra("CommissionLabel"));
        ((TextView) findViewById(R.id.tvCommission)).setText(intent.getStringExtra("Commission"));
        ((TextView) findViewById(R.id.tvMessage)).setText(intent.getStringExtra("Message"));
        ((TextView) findViewById(R.id.tvAadhaarNumber)).setText(intent.getStringExtra("AadhaarNumber"));
        ((TextView) findViewById(R.id.tvOrderID)).setText(intent.getStringExtra("OrderID"));
        // This tests whether the key is present, not its value, so an extra sent as empty text
        // still keeps the row visible with a blank value.
        if (intent.hasExtra("AccountBalance")) {
            ((TextView) findViewById(R.id.tvAccountBalance)).setText(intent.getStringExtra("AccountBalance"));
        } else {
            findViewById(R.id.accountBalanceLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed finishes the receipt and returns to the screen below; the super call still
        // runs and its result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
