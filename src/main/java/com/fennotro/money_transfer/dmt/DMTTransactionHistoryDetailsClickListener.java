/*
 * Opens the detail screen for one transaction row. The row's map is attached as the "Transaction"
 * extra, and the activity is started from the history screen that owns the adapter.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

public final class DMTTransactionHistoryDetailsClickListener implements View.OnClickListener {
    public final DMTTransactionHistory1.TransactionAdapter adapter;
    public final HashMap transaction;

    public DMTTransactionHistoryDetailsClickListener(final DMTTransactionHistory1.TransactionAdapter adapter, final HashMap transaction) {
        this.adapter = adapter;
        this.transaction = transaction;
    }

    @Override
    public final void onClick(final View view) {
        final DMTTransactionHistory1.TransactionAdapter adapter = this.adapter;
        final Intent intent = new Intent(adapter.context, DMTTransactionHistoryDetails.class);
        // HashMap is Serializable, so the map travels as a serializable extra under this key.
        intent.putExtra("Transaction", this.transaction);
        adapter.history.startActivity(intent);
    }
}
