/*
 * Shows one transaction from the credit/debit report in full, reading the row map that
 * MemberCreditDebit's adapter put in the Details extra. onCreate binds the views. When the extra
 * is present, it fills in the name, date, amount, member id and remark and colours the status.
 * Without the extra, the views keep their layout defaults.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import in.srplus.R;

import java.util.HashMap;

public class MemberCreditDebitDetails extends AppCompatActivity {

    public TextView tvMemberName, tvDate, tvAmount, tvStatus, tvMemberID, tvRemark;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit_details);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvMemberID = findViewById(R.id.tvMemberID);
        tvRemark = findViewById(R.id.tvRemark);
        tvMemberName = findViewById(R.id.tvMemberName);
        tvAmount = findViewById(R.id.tvAmount);
        tvDate = findViewById(R.id.tvDate);
        tvStatus = findViewById(R.id.tvStatus);

        Intent intent = getIntent();
        // The extra arrives as a Serializable and is cast back to the HashMap the list screen
        // sent. The keys read here match those written in MemberCreditDebit.navigateAfterLogin.
        if (intent.hasExtra("Details")) {
            HashMap<String, String> details = (HashMap<String, String>) intent.
                    getSerializableExtra("Details");

            String memberName = details.get("member_name");
            String transactionDate = details.get("date");
            String transactionAmount = details.get("amount");
            String status = details.get("status");
            String memberID = details.get("member_id");
            String remark = details.get("remark");

            tvMemberName.setText(memberName);
            tvDate.setText(transactionDate);
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + transactionAmount);

            // Same rule as the list row: status "1" shows as a credit in green, and any other
            // value as a debit in red.
            if (status.equals("1")) {
                tvStatus.setText(R.string.credit);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                tvStatus.setText(R.string.debit);
                tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }

            tvMemberID.setText(memberID);
            tvRemark.setText(remark);
        }
    }

    /**
     * Up navigation runs the back action, closing this screen.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
