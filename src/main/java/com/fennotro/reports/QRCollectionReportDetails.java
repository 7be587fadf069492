/*
 * Shows the details of one QR collection transaction, passed in the launching Intent under the
 * QRCollection extra. onCreate binds eight text views, formats the amount and date, copies the
 * plain text fields, and colours a status label by comparing the status string with ApprovalStatus
 * values. Without the extra the views keep their layout contents.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ApprovalStatus;
import com.fennotro.data.QRCollection;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QRCollectionReportDetails extends AppCompatActivity {

    public TextView amountView, dateView, transactionIdView, upiReferenceView, customerNameView,
            businessNameView, displayIdView, statusView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report_details);

        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvTransactionDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        upiReferenceView = findViewById(R.id.tvUPIReferenceNumber);
        customerNameView = findViewById(R.id.tvCustomerName);
        businessNameView = findViewById(R.id.tvBusinessName);
        displayIdView = findViewById(R.id.tvDisplayID);
        statusView = findViewById(R.id.tvStatus);

        Intent intent = getIntent();
        // The extra must hold a serialized QRCollection; without the key, none of the fields below
        // are filled.
        if (intent.hasExtra("QRCollection")) {
            QRCollection qrCollection = (QRCollection) intent.getSerializableExtra("QRCollection");
            BigDecimal bigDecimalAmount;
            try {
                // A null or non-numeric amount is caught here and shown as 0.
                bigDecimalAmount = new BigDecimal(qrCollection.getAmount());
            } catch (Exception e) {
                bigDecimalAmount = BigDecimal.ZERO;
            }
            // stripTrailingZeros followed by toPlainString shows 1000.00 as 1000 rather than
            // 1000.00 or 1E+3.
            amountView.setText(bigDecimalAmount.stripTrailingZeros().toPlainString());
            String formattedDate = "";
            // A 24-hour source time such as 14:05:09 is shown in 12-hour form with a marker, as
            // 02:05:09 PM.
            SimpleDateFormat targetDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
            SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date parsedDate = sourceDateFormat.parse(qrCollection.getTransactionDate());
                formattedDate = targetDateFormat.format(parsedDate);
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
            dateView.setText(formattedDate);
            transactionIdView.setText(qrCollection.getTransactionID());
            upiReferenceView.setText(qrCollection.getUpiReferenceNumber());
            customerNameView.setText(qrCollection.getCustomerName());
            businessNameView.setText(qrCollection.getBusinessName());
            displayIdView.setText(qrCollection.getDisplayID());
            // A null status hides the label. A status matching none of the four values keeps the
            // label visible with the text and colour from the layout.
            if (qrCollection.getStatus() != null) {
                statusView.setVisibility(View.VISIBLE);
                // Each comparison is an exact, case-sensitive match against the enum constant's
                // toString.
                if (qrCollection.getStatus().equals(ApprovalStatus.APPROVED.toString())) {
                    statusView.setTextColor(getResources().getColor(R.color.green));
                    statusView.setText(R.string.approved);
                } else if (qrCollection.getStatus().equals(ApprovalStatus.REJECTED.toString())) {
                    statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    statusView.setText(R.string.rejected);
                } else if (qrCollection.getStatus().equals(ApprovalStatus.PROCESSING.toString())) {
                    statusView.setTextColor(getResources().getColor(R.color.yellow));
                    statusView.setText(R.string.processing);
                } else if (qrCollection.getStatus().equals(ApprovalStatus.FAILED.toString())) {
                    statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    statusView.setText(R.string.failed);
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Up navigation behaves like Back: onBackPressed runs first, and then the result of the
     * default handling is returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
