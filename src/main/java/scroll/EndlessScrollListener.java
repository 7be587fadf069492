/*
 * Watches a RecyclerView's scrolling. When the last visible position reaches the last adapter
 * position, it sets loading and calls onLoadMore once. The subclass must call setLoaded after
 * appending the page, or no later page is ever requested. setNoMoreData stops requests for good
 * and, through the adapter link set by CouponRecyclerAdapter.setLoadMoreListener, removes the
 * loading row.
 */
package scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.CouponRecyclerAdapter;

/**
 * Asks for the next page (onLoadMore) when the list is scrolled to its last row. It asks once until
 * the page is marked loaded, and never again once no more data is marked. loadingLayoutId is the
 * row the adapter shows at the end while more may come.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerView recyclerView;
    public final int loadingLayoutId;
    public CouponRecyclerAdapter adapter;
    public boolean loading;
    public boolean noMoreData;

    public EndlessScrollListener(RecyclerView recyclerView, int loadingLayoutId) {
        this.recyclerView = recyclerView;
        this.loadingLayoutId = loadingLayoutId;
        // Registering in the constructor means that creating the listener is enough to start
        // watching.
        recyclerView.addOnScrollListener(this);
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (loading || noMoreData) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grids pass this check, since GridLayoutManager extends LinearLayoutManager; other
        // managers never trigger a load.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // The count includes the loading row. Example: 10 items plus that row gives 11, so seeing
        // position 10 triggers the load.
        if (lastVisible >= layoutManager.getItemCount() - 1) {
            loading = true;
            onLoadMore();
        }
    }

    // The page asked for is in: the next scroll to the end may ask again.
    public void setLoaded() {
        loading = false;
    }

    // Everything is loaded: the loading row goes and no more pages are asked for.
    public void setNoMoreData() {
        noMoreData = true;
        loading = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
