/*
 * A RecyclerView that swaps visibility with a separate empty view based on its adapter's item
 * count. An observer on the current adapter rechecks the count on each change, insertion or
 * removal. Setting either the adapter or the empty view also rechecks, so the two can be set in
 * either order.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    public View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    /**
     * Does nothing until both an empty view and an adapter exist. Then exactly one of the two is
     * shown: zero items shows the empty view and hides the list.
     */
    public final void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            boolean isAdapterEmpty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(isAdapterEmpty ? View.VISIBLE : View.GONE);
            setVisibility(isAdapterEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer toggle this view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateEmptyState();
    }
}
