/*
 * Tests SelectUPIApp after login; setUp waits until the list holds exactly one UPI account from
 * the server. tapFirst() builds that row, clicks it and returns the intent it started. Whether the
 * app's package is installed decides where the tap goes. If the package is installed through
 * Robolectric's package manager, the row opens AddMoney with the account as a serializable UPIApp
 * extra. Otherwise the row opens the app's store page with ACTION_VIEW.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Choosing the UPI app (SelectUPIApp): the stand-in's UPI accounts are listed; an installed app
 * opens AddMoney with that account, an app not installed opens its store page.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectUPIAppTest {
    private SelectUPIApp screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        screen = Robolectric.buildActivity(SelectUPIApp.class).setup().get();
        // Exactly one, so position 0 in tapFirst is always that account.
        waitFor(() -> screen.upiAppList.getAdapter() != null && screen.upiAppList.getAdapter().getCount() == 1);
    }

    private Intent tapFirst() {
        // getView builds the row with its click handling, so performClick acts as a tap.
        View row = screen.upiAppList.getAdapter().getView(0, null, screen.upiAppList);
        row.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void anInstalledAppOpensAddMoneyWithItsAccount() {
        PackageInfo bhim = new PackageInfo();
        bhim.packageName = "in.org.npci.upiapp";
        // Only the package name is set, and that is enough for the screen to treat the app as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bhim);

        Intent next = tapFirst();

        assertEquals(AddMoney.class.getName(), next.getComponent().getClassName());
        assertEquals("srplus.standin@upi", ((com.fennotro.data.UPIApp) next.getSerializableExtra("UPIApp")).getUpiId());
    }

    @Test
    public void anAppNotInstalledOpensItsStorePage() {
        // No package is installed in this test, so the tap must go to the store page.
        Intent next = tapFirst();

        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=in.org.npci.upiapp", next.getDataString());
    }
}
