/*
 * Checks under Robolectric that the wallet summary tile on the reports tab of the logged-in home
 * screen starts the WalletSummary screen, against the shared backend reset before each test.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fennotro.wallet.WalletSummary;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reports menu (the home screen's reports tab): a tile opens its report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsMenuTest {

    @Before
    public void startServer() throws Exception {
        StartTestSupport.server();
    }

    @Test
    public void theWalletSummaryTileOpensTheWalletSummary() throws Exception {
        HomeActivity home = HomeTest.homeAfterLogin();
        Intent next = HomeTest.reportTile(home, R.string.wallet_summary);

        // The started intent names its target by component class, so comparing class names checks
        // the destination without building that screen.
        assertEquals(WalletSummary.class.getName(), next.getComponent().getClassName());
    }
}
