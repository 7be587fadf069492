/*
 * Drives the shop tab's search screen under Robolectric against the local backend. setUp starts
 * the server, logs the retailer in and builds SearchActivity from the home screen's search entry,
 * so each test begins on a fresh screen. The suggestions helper walks the search view's children
 * to find its dropdown list. Both tests type into the search view and then read that list and the
 * product recycler view to see what the text produced.
 */
package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennotro.HomeTest;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Search: the typed text brings the stand-in's suggestions (a sub-category and a product for
 * "rice"); a chosen product suggestion is counted and its products listed. Under three characters
 * nothing is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
        // the shop tab's search
        search = Robolectric.buildActivity(SearchActivity.class, HomeTest.shopEntry(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.id.miSearch)).setup().get();
    }

    /**
     * Depth-first search that returns the first ListView at or under the given view, or null when
     * there is none. The view itself is checked first, so passing a ListView returns it unchanged.
     */
    private static ListView suggestions(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = suggestions(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aChosenSuggestionListsItsProducts() throws Exception {
        ListView list = suggestions(search.searchView);
        search.searchView.setSearchText("rice");
        // The suggestions come from a backend reply, so the test waits until the adapter exists
        // and holds exactly two rows; reading right after typing would find an empty or missing
        // adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Rice and Grains", list.getAdapter().getItem(0));
        assertEquals("Basmati Rice", list.getAdapter().getItem(1));

        // Position 1 is the product row, "Basmati Rice". Clicking it must record selectedId 1 and
        // load that product's list, which the recycler view shows once it turns visible.
        list.performItemClick(null, 1, 1);
        waitFor(() -> search.recyclerView.getVisibility() == View.VISIBLE && search.products.size() == 1);
        assertEquals(1, search.selectedId);
        assertEquals("Basmati Rice", search.products.get(0).getProduct_name());
    }

    @Test
    public void aQueryUnderThreeCharactersAsksNothing() throws Exception {
        ListView list = suggestions(search.searchView);
        search.searchView.setSearchText("ri");
        // Two characters are under the three-character minimum, so there is no condition to wait
        // for. settle() only lets pending work run before the list and recycler view are checked
        // for having stayed empty.
        settle();
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
        assertEquals(View.GONE, search.recyclerView.getVisibility());
    }
}
