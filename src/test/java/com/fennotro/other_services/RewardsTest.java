/*
 * Logs a retailer in against the test server, opens Rewards, and checks the total text and the
 * cashback grid once both have loaded.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rewards screen shows the retailer's cashbacks and their total. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void showsTheCashbacksAndTheirTotal() throws Exception {
        Rewards rewards = Robolectric.buildActivity(Rewards.class).setup().get();
        // The total and the grid fill asynchronously, so the test waits for both the text and the
        // adapter.
        waitFor(() -> rewards.totalRewardsText.getText().length() > 0 && rewards.rewardsGrid.getAdapter() != null);

        assertEquals("35.50", rewards.totalRewardsText.getText().toString());
        assertEquals(2, rewards.rewardsGrid.getAdapter().getCount());
        // Grid items are amount strings. The second one is 25.5, without the two decimals the
        // total shows.
        assertEquals("25.5", rewards.rewardsGrid.getAdapter().getItem(1));
    }
}
