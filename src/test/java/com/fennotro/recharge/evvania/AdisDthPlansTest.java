/*
 * Opens AdisDTHPlansActivity with an operator and zone, waits for its tabbed package lists to
 * load, and follows a package's view-channels link into AdisDTHChannelsActivity. That channel
 * screen is built from the captured intent, so it sees exactly the package data that was passed. A
 * second test builds the channel screen directly with one empty category, to check where the empty
 * view is placed.
 */
package com.fennotro.recharge.evvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.recharge.RechargeTestAccess;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

import java.util.ArrayList;

/**
 * The DTH packages of an operator and zone (as the zone picker opens them), and the channels of
 * one package in AdisDTHChannelsActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdisDthPlansTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    @Test
    public void packageChannelsAreListedByCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdisDTHPlansActivity.class);
        // Operator "11" and zone "131" arrive as extras, the same way the zone picker passes them.
        intent.putExtra("OperatorID", "11");
        intent.putExtra("zone", "131");
        AdisDTHPlansActivity plans = Robolectric.buildActivity(AdisDTHPlansActivity.class, intent).setup().get();
        TabLayout tabs = plans.findViewById(R.id.tabLayout);
        // The list lives inside a tab page, so it exists only after the tabs and pages are built
        // from the server's reply. The test therefore waits for both conditions.
        RechargeTestAccess.waitFor(() -> tabs.getTabCount() > 0 && plans.findViewById(R.id.lvPlans) != null);
        ListView list = plans.findViewById(R.id.lvPlans);
        // Row 0 of the first page is the first package of the first tab.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tvPlanName);
        assertEquals("Family Pack", name.getText().toString());

        // Clicking the row's view-channels link, not the row itself, is what starts the channels
        // screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvViewChannels).performClick();
        Intent channelsIntent = RechargeTestAccess.nextIntent(plans, AdisDTHChannelsActivity.class);
        assertEquals("Family Pack", channelsIntent.getStringExtra("PackageName"));
        // Built from the captured intent, so the channel list it shows is the one the plans screen
        // attached.
        AdisDTHChannelsActivity channels = Robolectric.buildActivity(AdisDTHChannelsActivity.class, channelsIntent).setup().get();
        TabLayout categories = channels.findViewById(R.id.tabLayout);
        // One tab per channel category: this package has two, and News comes first.
        assertEquals(2, categories.getTabCount());
        assertEquals("News", categories.getTabAt(0).getText().toString());
    }

    @Test
    public void anEmptyCategoryShowsItsEmptyViewInItsOwnPage() throws Exception {
        // A single category with an empty channel list gives one page whose list has nothing to
        // show.
        ArrayList<DTHChannel> categories = new ArrayList<>();
        categories.add(new DTHChannel("Sports", new ArrayList<>()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdisDTHChannelsActivity.class)
                .putExtra("PackageName", "Family Pack").putExtra("channelList", categories);
        AdisDTHChannelsActivity channels = Robolectric.buildActivity(AdisDTHChannelsActivity.class, intent).setup().get();
        // The page's list is inflated only after the pager lays out its pages, so the test waits
        // until the list can be found.
        RechargeTestAccess.waitFor(() -> channels.findViewById(R.id.lvPlans) != null);

        // The "No records found" view sits beside the page's list, not over the activity's content.
        ListView list = channels.findViewById(R.id.lvPlans);
        // assertSame compares the two parent objects by identity, so the empty view must sit in
        // the same container as the list.
        assertSame(list.getParent(), list.getEmptyView().getParent());
    }
}
