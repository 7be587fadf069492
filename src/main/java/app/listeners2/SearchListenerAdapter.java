package app.listeners2;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

import android.view.MenuItem;

/**
 * Holds the activity only; menu item selections are not acted on here.
 */
public final class SearchListenerAdapter implements FloatingSearchView.OnMenuItemClickListener {
    public final SearchActivity activity;

    public SearchListenerAdapter(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionMenuItemSelected(MenuItem item) {
    }
}
