/*
 * Passes every change of the search text to the adapter's Filter, which filters off the UI thread
 * and republishes the list when done; submitting does nothing extra.
 */
package com.fennotro.reports;

import android.widget.ArrayAdapter;
import android.widget.SearchView;

/**
 * Filters a member list as the search text changes.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final ArrayAdapter<?> adapter;

    public SearchQueryListener(ArrayAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return false;
    }
}
