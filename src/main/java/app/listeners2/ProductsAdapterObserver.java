/*
 * Keeps the products list's item decorations in step with its adapter: after the default handling,
 * every change notification makes activity.productsRecycler recompute its decorations. It has to
 * be registered on the list's adapter for these callbacks to fire.
 */
package app.listeners2;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

public final class ProductsAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final ProductsActivity activity;

    public ProductsAdapterObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Decoration offsets can depend on an item's position, so they are recomputed whenever
        // items change, move, arrive or leave.
        activity.productsRecycler.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        activity.productsRecycler.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        activity.productsRecycler.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        activity.productsRecycler.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        activity.productsRecycler.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The default three-argument callback forwards to the two-argument one, so a payload
        // change invalidates decorations twice.
        super.onItemRangeChanged(positionStart, itemCount, payload);
        activity.productsRecycler.invalidateItemDecorations();
    }
}
