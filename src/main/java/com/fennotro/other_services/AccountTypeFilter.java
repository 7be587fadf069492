/*
 * Filtering that never narrows: performFiltering reports the adapter's full count whatever the
 * constraint, and publishResults only redraws, so the wrapped adapter keeps its whole list.
 */
package com.fennotro.other_services;

import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * The filter of a dropdown of fixed options: whatever is typed, every option stays listed.
 */
public final class AccountTypeFilter extends Filter {
    public final ArrayAdapter<?> adapter;

    public AccountTypeFilter(ArrayAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Only count is set; publishResults never reads the results.
        results.count = adapter.getCount();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.notifyDataSetChanged();
    }
}
