/*
 * Checks that DMTMyEarning lists the commission of a DMT transfer made in set-up. Once the list
 * has rows, the total commission text must contain the commission the server recorded for the
 * newest DMT transaction.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The money transfer menu's "my earning" (DMTMyEarning, opened without extras) after a DMT
 * transfer: the transfer's commission is listed. Waits for ReportHandlers.earning to list
 * service "DMT" rows (asked in /work/coord/backend_requests.txt, 17:15).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DMTMyEarningTest {

    @Before
    public void transferOnce() throws Exception {
        DmtTestSupport.login();
        // A 120 transfer gives the earning screen a commission to show.
        DmtTestSupport.transfer("120");
    }

    @Test
    public void transferCommissionIsListed() throws Exception {
        DMTMyEarning activity = Robolectric.buildActivity(DMTMyEarning.class).setup().get();
        DmtTestSupport.waitFor(() -> activity.listView.getAdapter() != null && activity.listView.getAdapter().getCount() > 0);

        // Position 0 is the newest DMT record, which is the transfer made in set-up.
        String commission = DmtTestSupport.server().state.transactions(DmtTestSupport.account(), "DMT").get(0).getString("commission");
        assertTrue(activity.totalCommissionView.getText().toString().contains(commission));
    }
}
