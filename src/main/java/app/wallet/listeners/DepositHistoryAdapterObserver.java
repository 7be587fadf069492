/*
 * Keeps the deposit history list's item decorations in step with its adapter: each of the six
 * change callbacks, whole-list or ranged, first runs the base handling and then asks
 * history.recyclerView to invalidate its decorations. It only has an effect once registered on
 * that list's adapter, and it reads recyclerView through the history screen each time.
 */
package app.wallet.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

public final class DepositHistoryAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final DepositHistory history;

    public DepositHistoryAdapterObserver(DepositHistory history) {
        super();
        this.history = history;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // invalidateItemDecorations marks the cached decoration insets dirty and requests a
        // layout, so dividers or spacing that depend on position or item count are worked out
        // again for the new contents.
        history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.onItemRangeChanged(positionStart, itemCount, payload);
        history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        history.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        history.recyclerView.invalidateItemDecorations();
    }
}
