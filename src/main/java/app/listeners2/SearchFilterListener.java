/*
 * Handles the floating search view: choosing a suggestion starts a fresh product search for that
 * filter, while submitting typed text only reloads suggestions.
 */
package app.listeners2;

import android.view.View;

import app.response.ResponseHandler;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.data.SearchFilter;

public final class SearchFilterListener implements FloatingSearchView.OnSearchListener {
    public final SearchActivity activity;

    public SearchFilterListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuggestionClicked(SearchSuggestion searchSuggestion) {
        // Set selected search filter
        SearchFilter filter = (SearchFilter) searchSuggestion;
        activity.filter = filter;

        // Search products based on selection
        activity.offset = 0;
        activity.selectedId = 0;
        activity.products = new recycler.PagedList<>();

        activity.recyclerView.setVisibility(View.GONE);
        // The shimmer placeholder takes the list's place while the request runs.
        activity.shimmerView.setVisibility(View.VISIBLE);

        new ResponseHandler(activity, activity, activity.filter.getType(), activity.filter.getId(), activity, Boolean.FALSE, 17).execute();

        activity.searchView.clearSearchFocus();
    }

    @Override
    public final void onSearchAction(String s) {
        // Perform search
        SearchActivity.loadSuggestions(activity, s);
    }
}
