package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fennotro.ui.ReportsFragment;
import com.fennotro.wallet.WalletSummary;
import com.google.android.material.bottomnavigation.BottomNavigationView;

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
        StartTestSupport.waitFor(() -> !HomeActivity.serviceStatuses.isEmpty());
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_reports);
        StartTestSupport.settle();
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        ReportsFragment menu = (ReportsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();

        // The tiles in order: transaction history, wallet summary, ...
        assertEquals(home.getString(R.string.wallet_summary), menu.gvMenu.getAdapter().getItem(1).toString());
        menu.gvMenu.performItemClick(null, 1, 1);
        Intent next = StartTestSupport.waitForStarted(home);

        assertEquals(WalletSummary.class.getName(), next.getComponent().getClassName());
    }
}
