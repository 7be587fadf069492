/*
 * Robolectric tests for a member's details and for earnings. The server starts before each test
 * and the distributor logs in. The profile test opens MemberDetails with customer id "101" and
 * waits until the screen text includes the member code before checking the shop name, phone and
 * email. The earning tests record a recharge for the retailer through recharge and switch to the
 * retailer's session. They wait for the earning list to hold that one row, and either read it or
 * tap it and check the details screen that opens.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.recharge;
import static com.fennotro.ShopTestSupport.screen;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The distributor opens a member's details, and the member's earnings (profit report) from its recharges. */
@RunWith(RobolectricTestRunner.class)
public class MemberDetailsTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
    }

    @Test
    public void showsTheMembersProfile() throws Exception {
        // The member is chosen only by the customer_id extra, so no tile or list tap is involved.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MemberDetails.class).putExtra("customer_id", "101");
        MemberDetails details = Robolectric.buildActivity(MemberDetails.class, intent).setup().get();
        // Polling on the member code first ensures the profile has loaded before the other fields
        // are read.
        waitFor(() -> screen(details).contains("RT1001"));

        String shown = screen(details);
        assertTrue(shown, shown.contains("Ravi Mobile Point"));
        assertTrue(shown, shown.contains("9876543210"));
        assertTrue(shown, shown.contains("ravi.kumar@example.com"));
    }

    @Test
    public void myEarningListsTheRetailersRechargesWithCommission() throws Exception {
        // The fourth argument, "7.48", is passed along with the number and amount. The next test
        // passes "4.98" the same way and expects it back as the shown commission.
        recharge(RETAILER, "9800000001", "299", "7.48");
        // The recharge is recorded before the retailer logs in, and the earning list loads for the
        // retailer's session.
        login(RETAILER);
        MyEarning earning = Robolectric.buildActivity(MyEarning.class).setup().get();
        waitFor(() -> earning.listView.getVisibility() == View.VISIBLE && earning.listView.getAdapter() != null
                && earning.listView.getAdapter().getCount() == 1);
        String row = texts(earning.listView.getAdapter().getView(0, null, earning.listView)).toString();
        assertTrue(row, row.contains("9800000001"));
    }

    @Test
    public void anEarningRowOpensItsDetails() throws Exception {
        recharge(RETAILER, "9800000002", "199", "4.98");
        login(RETAILER);
        MyEarning earning = Robolectric.buildActivity(MyEarning.class).setup().get();
        waitFor(() -> earning.listView.getAdapter() != null && earning.listView.getAdapter().getCount() == 1);

        // Clicks position 0 with the inflated row as the view, and waitForStarted returns the
        // intent that the click started.
        earning.listView.performItemClick(earning.listView.getAdapter().getView(0, null, earning.listView), 0, 0);
        Intent next = waitForStarted(earning);
        MyEarningDetails details = Robolectric.buildActivity(MyEarningDetails.class, next).setup().get();

        assertEquals("9800000002", ((TextView) details.findViewById(R.id.tvNumber)).getText().toString());
        // The commission shows as the rupee sign, a space and the value passed to recharge, here
        // 4.98.
        assertEquals("\u20B9 4.98", ((TextView) details.findViewById(R.id.txtCommission)).getText().toString());
    }
}
