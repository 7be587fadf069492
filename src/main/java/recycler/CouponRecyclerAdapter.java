/*
 * Shows a PagedList in a RecyclerView by handing each position to the first registered binder
 * whose isForItem accepts the item, and that binder's index becomes the view type. While a
 * load-more listener is set and has not flagged no more data, one extra position past the items
 * maps to LOADING_VIEW_TYPE and is inflated from the listener's layout. setLoadMoreListener also
 * points the listener back at this adapter, so setNoMoreData can refresh it and drop that row.
 * spanSizeLookup lets a grid stretch the loading row across spanCount columns.
 */
package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import scroll.EndlessScrollListener;

/**
 * A RecyclerView adapter over a PagedList: each item is shown by the first binder
 * (BaseRecyclerAdapter) that is for it. While a load-more listener is set and more data may come,
 * the last row shows the listener's loading layout.
 */
public class CouponRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A negative value cannot clash with a binder index, since those start at 0.
     */
    private static final int LOADING_VIEW_TYPE = -1;

    public final ArrayList<BaseRecyclerAdapter> binders = new ArrayList<>();
    public PagedList<?> items = new PagedList<>();
    public EndlessScrollListener loadMoreListener;
    public int spanCount = 1;

    // In a grid the loading row takes the whole width.
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return getItemViewType(position) == LOADING_VIEW_TYPE ? spanCount : 1;
        }
    };

    public void addItemBinder(BaseRecyclerAdapter binder) {
        binders.add(binder);
    }

    public void setItems(PagedList<?> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(EndlessScrollListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        loadMoreListener.adapter = this;
        notifyDataSetChanged();
    }

    public void setSpanCount(int spanCount) {
        // Only spanSizeLookup reads this, and nothing is re-laid out here, so it should match the
        // grid's span count before layout.
        this.spanCount = spanCount;
    }

    private boolean showsLoadingRow() {
        return loadMoreListener != null && !loadMoreListener.noMoreData;
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with more to come gives 11 positions, and position 10 is the loading
        // row.
        return items.size() + (showsLoadingRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past items.size() is the loading row, because getItemCount adds at
        // most one extra.
        if (position >= items.size()) {
            return LOADING_VIEW_TYPE;
        }
        Object item = items.get(position);
        // Order decides overlaps: the first binder that accepts the item wins, so add narrower
        // binders before broader ones.
        for (int i = 0; i < binders.size(); i++) {
            if (binders.get(i).isForItem(item)) {
                return i;
            }
        }
        // An item that no binder accepts fails during layout instead of showing a wrong row.
        throw new IllegalStateException("No binder for " + item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            // This is reached only while the loading row is counted, so loadMoreListener is
            // non-null here.
            View view = LayoutInflater.from(parent.getContext()).inflate(loadMoreListener.loadingLayoutId, parent, false);
            return new BaseViewHolder<Object>(view);
        }
        return binders.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The loading row has no item and nothing to bind.
        if (viewType != LOADING_VIEW_TYPE) {
            binders.get(viewType).bindViewHolder((BaseViewHolder) holder, items.get(position));
        }
    }
}
