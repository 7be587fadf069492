/*
 * Endless-scroll listener for the deposit history list, built with that list and the item_loading
 * row layout; its onLoadMore asks the history screen to load another page of deposits.
 */
package app.wallet.listeners;

import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.wallet.DepositHistory;

import in.srplus.R;
import scroll.EndlessScrollListener;

public final class DepositHistoryLoadMoreListener extends EndlessScrollListener {
    public final DepositHistory history;

    public DepositHistoryLoadMoreListener(DepositHistory history, EmptyRecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.history = history;
    }

    @Override
    public final void onLoadMore() {
        // Fetch the next page only while fewer items are loaded than the total
        if (history.depositAdapter.getLoadedItemCount() < history.totalCount) {
            history.loadDeposits();
        }
    }
}
