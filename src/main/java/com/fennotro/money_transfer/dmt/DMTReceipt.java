/*
 * Shows a finished transfer read-only. onCreate binds each public TextView field to its view, then
 * writes one Intent string extra into each, and shows the transaction date row only when that
 * extra is present. Nothing is fetched or recomputed, so amounts and charges appear exactly as the
 * sending screen formatted them. The up arrow acts as back.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

/**
 * Shows the result of one DMT transfer from the extras the transfer screens put: the
 * beneficiary, the amounts sent and failed, the charges and the references.
 */
public class DMTReceipt extends AppCompatActivity {

    public TextView statusText, amountText, beneficiaryCodeText, beneficiaryNameText, accountNumberText, bankText, ifscCodeText, modeText,
            referenceNumberText, requestIdText, messageText, successAmountText, failedAmountText, ccfText, transactionDateText;
    public LinearLayout transactionDateLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_receipt);

        // The theme must provide an action bar, or getSupportActionBar returns null and these
        // calls throw.
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusText = findViewById(R.id.tvStatus);
        amountText = findViewById(R.id.tvAmount);
        beneficiaryCodeText = findViewById(R.id.tvBeneficiaryCode);
        beneficiaryNameText = findViewById(R.id.tvBeneficiaryName);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        bankText = findViewById(R.id.tvBank);
        ifscCodeText = findViewById(R.id.tvIFSCCode);
        modeText = findViewById(R.id.tvMode);
        referenceNumberText = findViewById(R.id.tvReferenceNumber);
        requestIdText = findViewById(R.id.tvRequestID);
        messageText = findViewById(R.id.tvMessage);
        successAmountText = findViewById(R.id.tvSuccessAmount);
        failedAmountText = findViewById(R.id.tvFailedAmount);
        ccfText = findViewById(R.id.tvCCF);
        transactionDateText = findViewById(R.id.tvTransactionDate);
        transactionDateLayout = findViewById(R.id.transactionDateLayout);

        // Each key must match what the sender put; a missing or misspelled key gives null, which
        // shows as an empty field.
        Intent intent = getIntent();
        statusText.setText(intent.getStringExtra("Status"));
        amountText.setText(intent.getStringExtra("Amount"));
        beneficiaryCodeText.setText(intent.getStringExtra("BeneficiaryCode"));
        beneficiaryNameText.setText(intent.getStringExtra("BeneficiaryName"));
        accountNumberText.setText(intent.getStringExtra("AccountNumber"));
        bankText.setText(intent.getStringExtra("Bank"));
        // The key here is spelled "IFSCode", unlike AEPSReceipt's "IFSCCode", so a sender must use
        // this exact spelling.
        ifscCodeText.setText(intent.getStringExtra("IFSCode"));
        modeText.setText(intent.getStringExtra("Mode"));
        referenceNumberText.setText(intent.getStringExtra("ReferenceNumber"));
        requestIdText.setText(intent.getStringExtra("RequestID"));
        messageText.setText(intent.getStringExtra("Message"));
        successAmountText.setText(intent.getStringExtra("SuccessAmount"));
        failedAmountText.setText(intent.getStringExtra("FailedAmount"));
        ccfText.setText(intent.getStringExtra("CCF"));
        // Only the GoProcessing transfer sends a date; without it the row stays hidden.
        if (intent.hasExtra("TransactionDate")) {
            transactionDateText.setText(intent.getStringExtra("TransactionDate"));
        } else {
            transactionDateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
