package app.listeners2;

import android.view.View;

import app.response.ResponseHandler;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.data.SearchFilter;

/**
 * Handles a chosen suggestion or a submitted query from the floating search view.
 */
public final class SearchFilterListener implements FloatingSearchView.m {
    public final SearchActivity activity;

    public SearchFilterListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(a3.a_2 searchSuggestion) {
        // Set selected search filter
        SearchFilter filter = (SearchFilter) searchSuggestion;
        activity.searchFilter = filter;

        // Search products based on selection
        activity.offset = 0;
        activity.page = 0;
        activity.results = new recycler.PagedList<>();

        activity.resultsView.setVisibility(View.GONE);
        activity.progressView.setVisibility(View.VISIBLE);

        // The filter's type is passed where other calls pass an ApiUrls constant, with its id as
        // the request data.
        new ResponseHandler(activity, activity, activity.searchFilter.getType(), activity.searchFilter.getId(), activity, Boolean.FALSE, 17).execute();

        activity.searchView.c();
    }

    @Override
    public final void b(String s) {
        // Perform search
        SearchActivity.performSearch(activity, s);
    }
}
