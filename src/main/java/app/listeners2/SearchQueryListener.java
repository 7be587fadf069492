/*
 * Updates suggestions as the search text changes: cleared text empties the list, and any other
 * text reloads suggestions for it.
 */
package app.listeners2;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

import java.util.ArrayList;

public final class SearchQueryListener implements FloatingSearchView.OnQueryChangeListener {
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchTextChanged(String oldQuery, String s) {
        // Clear suggestions
        if(s.equals("")) {
            FloatingSearchView searchView = activity.searchView;
            // Swapping in an empty list removes old suggestions without sending a request.
            searchView.swapSuggestions(new ArrayList<>());
        } else {
            // Perform search
            SearchActivity.loadSuggestions(activity, s);
        }
    }
}
