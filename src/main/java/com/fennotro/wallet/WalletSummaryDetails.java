/*
 * Displays a single wallet entry read from the intent. onCreate binds seven TextViews and then,
 * only when the "Wallet" extra exists, casts it to Wallet and copies its date, amounts, remark,
 * type and number into them.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Wallet;

import in.srplus.R;

/**
 * Shows one wallet entry passed from WalletSummary's list under "Wallet". Nothing is filled in
 * when that extra is absent.
 */
public class WalletSummaryDetails extends AppCompatActivity {

    public TextView tvDate, tvCredit, tvDebit, tvBalance, tvRemark, tvTransactionType, tvNumber;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary_details);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvDate = findViewById(R.id.tvDate);
        tvCredit = findViewById(R.id.tvCredit);
        tvDebit = findViewById(R.id.tvDebit);
        tvBalance = findViewById(R.id.tvBalance);
        tvRemark = findViewById(R.id.tvRemark);
        tvTransactionType = findViewById(R.id.tvTransactionType);
        tvNumber = findViewById(R.id.tvNumber);

        Intent intent = getIntent();
        if (intent.hasExtra("Wallet")) {
            // Any other type stored under this key makes the cast throw a ClassCastException.
            Wallet wallet = (Wallet) intent.getSerializableExtra("Wallet");

            tvDate.setText(wallet.getDate());
            // Credit, debit and balance must be non-null, since toPlainString is called on each;
            // the shown text is the rupee string, a space, then that value.
            tvCredit.setText(getResources().getString(R.string.rupee) + " " + wallet.getCredit().toPlainString());
            tvDebit.setText(getResources().getString(R.string.rupee) + " " + wallet.getDebit().toPlainString());
            tvBalance.setText(getResources().getString(R.string.rupee) + " " + wallet.getBalance().toPlainString());
            // A null remark or type is still passed to setText, and the TextView then shows empty
            // text.
            tvRemark.setText(wallet.getRemark());
            tvTransactionType.setText(wallet.getTransactionType());
            // The number is null for entries that concern no number.
            if (wallet.getNumber() != null) {
                tvNumber.setText(wallet.getNumber());
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up acts like Back: onBackPressed runs first, then the default handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
