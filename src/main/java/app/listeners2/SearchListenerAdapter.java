package app.listeners2;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Holds the activity only; no methods are declared here.
 */
public final class SearchListenerAdapter implements FloatingSearchView.OnMenuItemClickListener {
    public final SearchActivity activity;

    public SearchListenerAdapter(SearchActivity activity) {
        this.activity = activity;
    }
}
