/*
 * Shows a single earning record from ten string intent extras. The same values fill both a summary
 * header and a labelled detail section. The amounts arrive already formatted and only get the
 * rupee sign prefixed, so they match the list rows exactly. The up arrow behaves like Back.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.AppUtils;

import in.srplus.R;

public class MyEarningDetails extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning_details);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageView operatorImage = findViewById(R.id.ivOperator);
        TextView numberView = findViewById(R.id.tvNumber);
        TextView operatorView = findViewById(R.id.tvOperator);
        TextView commissionView = findViewById(R.id.tvCommission);
        TextView amountView = findViewById(R.id.tvAmount);
        TextView txView = findViewById(R.id.tvTransactionID);
        TextView dateTimeView = findViewById(R.id.tvDateTime);
        TextView commissionLabel1View = findViewById(R.id.tvCommissionLabel);
        TextView operatorName = findViewById(R.id.tvOperatorName);
        TextView serviceTypeText = findViewById(R.id.tvServiceType);
        TextView txIdText = findViewById(R.id.txtTransactionID);
        TextView amountText = findViewById(R.id.txtAmount);
        TextView commissionText = findViewById(R.id.txtCommission);
        TextView customerNameView = findViewById(R.id.tvCustomerName);
        TextView commissionLabelText = findViewById(R.id.tvCommissionLabel1);

        // Both commission labels come from the same resource; the header one gets a trailing colon
        // and the detail one does not.
        commissionLabel1View.setText(getResources().getString(R.string.commission) + ": ");
        commissionLabelText.setText(getResources().getString(R.string.commission));

        Intent intent = getIntent();
        // All ten extras must be present. If any one is missing, no view is filled and the screen
        // keeps its layout defaults. getStringExtra can still return null for an extra present
        // with a non-string value.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("RechargeAmount") && intent.hasExtra("OperatorID") && intent.hasExtra("TransactionID") && intent.hasExtra("Commission") && intent.hasExtra("OperatorName") && intent.hasExtra("ServiceType") && intent.hasExtra("TransactionDate") && intent.hasExtra("CustomerName") && intent.hasExtra("OperatorImage")) {
            // Loads the operator icon from the OperatorImage extra into the header image view.
            AppUtils.loadBannerImage(this, operatorImage, intent.getStringExtra("OperatorImage"));
            numberView.setText(intent.getStringExtra("MobileNumber"));
            operatorView.setText(intent.getStringExtra("OperatorName"));
            amountView.setText("\u20B9 " + intent.getStringExtra("RechargeAmount"));
            txView.setText("Tx. ID. " + intent.getStringExtra("TransactionID"));
            dateTimeView.setText(intent.getStringExtra("TransactionDate"));

            operatorName.setText(intent.getStringExtra("OperatorName"));
            serviceTypeText.setText(intent.getStringExtra("ServiceType"));
            txIdText.setText(intent.getStringExtra("TransactionID"));
            amountText.setText("\u20B9 " + intent.getStringExtra("RechargeAmount"));
            commissionText.setText("\u20B9 " + intent.getStringExtra("Commission"));
            customerNameView.setText(intent.getStringExtra("CustomerName"));

            commissionView.setText("\u20B9 " + intent.getStringExtra("Commission"));
            // As in the list row, the operator name text shows only when the OperatorImage extra
            // is empty.
            operatorView.setVisibility(intent.getStringExtra("OperatorImage").equals("") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The up arrow acts as Back, returning to the earnings list or whichever screen opened this
     * one.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
