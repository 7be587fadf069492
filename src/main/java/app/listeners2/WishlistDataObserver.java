/*
 * Keeps the wishlist RecyclerView's item decorations in step with its adapter data. Each of the
 * six AdapterDataObserver callbacks first runs the base implementation, then calls
 * invalidateItemDecorations on the activity's recyclerView. Decoration offsets are therefore
 * recomputed after any change, insert, move or removal.
 */
package app.listeners2;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

public final class WishlistDataObserver extends RecyclerView.AdapterDataObserver {

    /**
     * Read on every callback, so the activity's recyclerView must be set before the adapter
     * reports any change.
     */
    public final WishlistActivity activity;

    public WishlistDataObserver(WishlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        activity.recyclerView.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.onItemRangeChanged(positionStart, itemCount, payload);
        activity.recyclerView.invalidateItemDecorations();
    }
}
