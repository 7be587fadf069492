/*
 * Robolectric tests for the distributor's downline screens, each run after the backend server is
 * started and the distributor is logged in. Three tests open their screen with the intent that the
 * home's report tile builds, so extras the tile adds are present. They then poll with waitFor
 * until the data arrives and assert on the texts that texts collects from a view tree. The search
 * tests reach into the search view's own query field and suggestion list through find. They type
 * into the field and wait on the list's adapter.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.HomeTest;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The distributor's downline, from the reports tab: the tree (MyDownline) under the distributor's own
 * row, the member downline search (MemberDownline), whose picked member's downline the stand-in
 * lists, and the team counted by month (TotalTeamMembers).
 */
@RunWith(RobolectricTestRunner.class)
public class DownlineTest {

    /**
     * Runs before each test; the server must be up before login so the login can reach it.
     */
    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
    }

    @Test
    public void theTreeShowsTheDistributorAndItsMembers() throws Exception {
        // Polling on one member's name first means the later checks see a filled tree instead of
        // racing the load.
        MyDownline tree = Robolectric.buildActivity(MyDownline.class, tile(R.string.my_downline)).setup().get();
        waitFor(() -> texts(tree.container).contains("Ravi Kumar"));

        assertTrue(texts(tree.container).toString(), texts(tree.container).contains("Sunita Patil"));
        assertTrue(texts(tree.container).toString(), texts(tree.container).contains("Amit Shah"));
    }

    /** The distributor's reports tile of that label, tapped from the home. */
    private static Intent tile(int label) throws Exception {
        // Logs in afresh through the home with the distributor's password and returns the intent
        // the named tile starts. A test's screen is therefore opened the way a tap would open it.
        return HomeTest.reportTile(HomeTest.homeAfterLogin(DISTRIBUTOR, account(DISTRIBUTOR).password), label);
    }

    @Test
    public void theTeamIsCountedByTheMonthTheMembersJoined() throws Exception {
        TotalTeamMembers team = Robolectric.buildActivity(TotalTeamMembers.class, tile(R.string.total_team_members)).setup().get();
        // Waits until the total reads exactly "2" before reading the table, so both month rows are
        // in place.
        waitFor(() -> team.totalView.getText().toString().equals("2"));

        // The table's texts come out in row order, each month label followed by its count. So two
        // months with one member each gives four entries.
        assertEquals("[Mar 2026, 1, May 2026, 1]", texts(team.membersTable).toString());
    }

    /** The search view's own views: its query field and its suggestion list. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the view itself when it already matches. Otherwise it
        // returns the first match among the children in their order, or null when none match. A
        // test that finds no such view fails later with a null dereference.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void searchSuggestsTheMemberAndPickingItListsItsDownline() throws Exception {
        MemberDownline screen = Robolectric.buildActivity(MemberDownline.class, tile(R.string.member_downline)).setup().get();
        // Looked up once before typing, and the same list is polled afterwards, so the list must
        // not be replaced while the query runs.
        ListView suggestions = find(screen.searchView, ListView.class);

        find(screen.searchView, EditText.class).setText("Ravi");
        // Waits for an adapter that holds exactly one suggestion; a null adapter means no results
        // have arrived yet.
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);
        assertEquals("Ravi Kumar (RT1001)", suggestions.getAdapter().getItem(0).toString());

        // Picks position 0 with a null view and id 0, which is enough for the list to report the
        // first suggestion as chosen.
        suggestions.performItemClick(null, 0, 0);
        waitFor(() -> screen.memberList.getAdapter() != null);
        // The retailer has no members of its own: the empty view shows.
        assertEquals(0, screen.memberList.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
    }

    @Test
    public void aQueryShorterThanThreeLettersAsksNothing() throws Exception {
        // Opened without a tile intent, so this screen starts with no extras.
        MemberDownline screen = Robolectric.buildActivity(MemberDownline.class).setup().get();
        ListView suggestions = find(screen.searchView, ListView.class);

        find(screen.searchView, EditText.class).setText("Ra");
        // Two letters are typed, and settle is used instead of waitFor because there is no result
        // to wait for.
        settle();

        // Either no adapter or an empty one counts as nothing asked.
        assertTrue(suggestions.getAdapter() == null || suggestions.getAdapter().getCount() == 0);
    }
}
