/*
 * Opens QRCollectionReportDetails for one collection record when its row is tapped, starting the
 * activity from the adapter's context.
 */
package com.fennotro.data;

import android.content.Intent;
import android.view.View;

import com.fennotro.reports.QRCollectionReportDetails;

public final class QRCollectionClickListener implements View.OnClickListener {
    public final QRCollection collection;
    public final QRCollectionAdapter adapter;

    public QRCollectionClickListener(QRCollectionAdapter adapter, QRCollection collection) {
        this.adapter = adapter;
        this.collection = collection;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(adapter.context, QRCollectionReportDetails.class);
        // The record travels to the detail screen as an extra under the key "QRCollection".
        intent.putExtra("QRCollection", collection);
        adapter.context.startActivity(intent);
    }
}
