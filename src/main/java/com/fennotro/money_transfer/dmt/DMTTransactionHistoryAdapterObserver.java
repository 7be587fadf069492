/*
 * Keeps the transaction history list's item decorations in step with its adapter. Every change
 * notification runs the default handling first and then invalidates the history screen's
 * RecyclerView decorations, so offsets and dividers are recomputed on the next layout. This covers
 * a full change and inserted, removed, moved or changed ranges, with or without a payload.
 */
package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

public final class DMTTransactionHistoryAdapterObserver extends RecyclerView.AdapterDataObserver {
    /**
     * Each callback reads recyclerView from this screen, so that list must be assigned before the
     * adapter sends any notification.
     */
    public final DMTTransactionHistory1 history;

    public DMTTransactionHistoryAdapterObserver(final DMTTransactionHistory1 history) {
        this.history = history;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeChanged(final int n, final int n2) {
        super.onItemRangeChanged(n, n2);
        this.history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeInserted(final int n, final int n2) {
        super.onItemRangeInserted(n, n2);
        this.history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeMoved(final int n, final int n2, final int n3) {
        super.onItemRangeMoved(n, n2, n3);
        this.history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeRemoved(final int n, final int n2) {
        super.onItemRangeRemoved(n, n2);
        this.history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeChanged(final int n, final int n2, final Object o) {
        super.onItemRangeChanged(n, n2, o);
        this.history.recyclerView.invalidateItemDecorations();
    }
}
