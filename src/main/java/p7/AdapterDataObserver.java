/*
 * Observer for the coupon list's adapter; every kind of change, whether a full change or an
 * inserted, moved, removed or changed range, invalidates all item decorations of
 * activity.couponList.
 */
package p7;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Keeps the coupon list's item decorations in step with adapter changes.
 */
public final class AdapterDataObserver extends RecyclerView.AdapterDataObserver {
    public final UTIServices activity;

    public AdapterDataObserver(UTIServices activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        // Invalidation makes the list recompute decoration offsets on its next layout, so spacing
        // that depends on a row's position stays right after rows shift.
        activity.couponList.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.couponList.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.couponList.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        activity.couponList.invalidateItemDecorations();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.couponList.invalidateItemDecorations();
    }
}
