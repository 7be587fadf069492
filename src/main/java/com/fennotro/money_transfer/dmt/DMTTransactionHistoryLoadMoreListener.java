/*
 * Pages the transaction history as it is scrolled. The base listener is built with the history
 * list and a loading-row layout, and each onLoadMore call asks the history screen for more rows
 * using the loaded and total counts that the screen keeps.
 */
package com.fennotro.money_transfer.dmt;

import com.fennotro.ecommerce.data.EmptyRecyclerView;

import in.srplus.R;

import scroll.EndlessScrollListener;

public final class DMTTransactionHistoryLoadMoreListener extends EndlessScrollListener {
    public final DMTTransactionHistory1 history;

    public DMTTransactionHistoryLoadMoreListener(final DMTTransactionHistory1 history, final EmptyRecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.history = history;
    }

    @Override
    public final void onLoadMore() {
        final DMTTransactionHistory1 history = this.history;
        // Fetch the next page only while fewer items than the total are loaded
        if (history.adapter.getDataCount() < history.totalCount)
            history.fetchTransactions();
    }
}
