/*
 * On a row tap, reads that row's FundRequestItem and shows an OK-only dialog on the held screen,
 * with the amount as the title and the other fields as message lines.
 */
package com.fennotro.reports;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import in.srplus.R;

/**
 * Shows the fields of a fund request that its row leaves out: payment mode and date, processing
 * date and remark.
 */
public final class FundRequestClickListener implements AdapterView.OnItemClickListener {
    public final FundRequestSummary activity;

    public FundRequestClickListener(FundRequestSummary activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the adapter to hold FundRequestSummary.FundRequestItem objects.
        FundRequestSummary.FundRequestItem item = (FundRequestSummary.FundRequestItem) parent.getItemAtPosition(position);
        // Fields are joined with +, so a null field appears as the text "null"; the OK button has
        // no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("\u20B9 " + item.amount)
                .setMessage("Tx. No. " + item.utrNumber
                        + "\nPayment Mode: " + item.paymentMode
                        + "\nPayment Date: " + item.paymentDate
                        + "\nProcess Date: " + item.processDate
                        + "\nRemark: " + item.remark)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
