/*
 * Makes the floating search view's home action behave like the back button by forwarding it to
 * SearchActivity.onBackPressed.
 */
package app.listeners2;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchBackListener implements FloatingSearchView.OnHomeActionClickListener {
    public final SearchActivity activity;

    public SearchBackListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHomeClicked() {
        activity.onBackPressed();
    }
}
