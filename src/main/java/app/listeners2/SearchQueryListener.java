package app.listeners2;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

import java.util.ArrayList;

/**
 * Reacts to the search text the floating search view reports.
 */
public final class SearchQueryListener implements FloatingSearchView.l_2 {
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(String s) {
        // Clear suggestions
        if(s.equals("")) {
            FloatingSearchView searchView = activity.searchView;
            searchView.l(new ArrayList<>(), true);
        } else {
            // Perform search
            SearchActivity.performSearch(activity, s);
        }
    }
}
