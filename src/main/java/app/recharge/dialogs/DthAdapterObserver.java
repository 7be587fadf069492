/*
 * Redraws the history list's item decorations after every change the watched adapter reports, so
 * anything drawn by position, such as dividers or spacing, is laid out again after inserts,
 * removals, moves or updates. Each callback runs the default handler first and then invalidates.
 * The observer reaches the list through the screen it is given when it is constructed.
 */
package app.recharge.dialogs;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

public final class DthAdapterObserver extends RecyclerView.AdapterDataObserver {
    /**
     * Only its historyList field is touched, once per callback.
     */
    public final DTHWrongRechargeList list;

    @Override
    public final void onChanged() {
        super.onChanged();
        this.list.historyList.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        this.list.historyList.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.onItemRangeChanged(positionStart, itemCount, payload);
        this.list.historyList.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        this.list.historyList.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        this.list.historyList.invalidateItemDecorations();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        this.list.historyList.invalidateItemDecorations();
    }

    public DthAdapterObserver(DTHWrongRechargeList list) {
        this.list = list;
    }
}
