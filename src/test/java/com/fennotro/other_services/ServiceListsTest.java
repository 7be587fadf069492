/*
 * Checks two retailer lists served by the test server. MyCommission groups four commission entries
 * under three service chips, lists the operators of the checked chip, and formats each rate by its
 * kind. DTHCustomerCare lists two operators with their numbers. Rows are built from the adapters,
 * and their joined texts are checked with contains.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.chip.Chip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/** The retailer's commission list by service, and the DTH operators' customer care numbers. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListsTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void myCommissionListsTheRetailersCommissionsByService() throws Exception {
        MyCommission screen = Robolectric.buildActivity(MyCommission.class).setup().get();
        // Four commissions fall under three services, so there is one chip per service rather than
        // per commission.
        waitFor(() -> screen.commissions.size() == 4 && screen.chipGroup.getChildCount() == 3);

        assertEquals("Mobile", ((Chip) screen.chipGroup.getChildAt(0)).getText().toString());
        // the first service's chip is checked: its two operators are listed
        waitFor(() -> screen.listView.getAdapter() != null && screen.listView.getAdapter().getCount() == 2);
        // each rate reads as its kind: Airtel's a 2.5 % commission, MSEDCL's a 5 rupee surcharge
        String airtel = texts(screen.listView.getAdapter().getView(0, null, screen.listView)).toString();
        // The row text is the assert message, so a failure shows what the row held. A commission
        // row shows a percent and lacks the surcharge word.
        assertTrue(airtel, airtel.contains("Airtel") && airtel.contains("2.5 %") && !airtel.contains(screen.getString(R.string.surcharge)));
        ((Chip) screen.chipGroup.getChildAt(1)).setChecked(true);
        // Checking the second chip filters the list down to that service's single operator.
        waitFor(() -> screen.listView.getAdapter().getCount() == 1);
        String row = texts(screen.listView.getAdapter().getView(0, null, screen.listView)).toString();
        assertTrue(row, row.contains("Tata Play"));
        ((Chip) screen.chipGroup.getChildAt(2)).setChecked(true);
        // Waits on the row's content, not the count, since the third service's list might also
        // hold one row like the second.
        waitFor(() -> texts(screen.listView.getAdapter().getView(0, null, screen.listView)).toString().contains("MSEDCL"));
        String msedcl = texts(screen.listView.getAdapter().getView(0, null, screen.listView)).toString();
        // A surcharge reads as the rupee sign, the amount and the surcharge word, here rupee + " 5
        // " + surcharge.
        assertTrue(msedcl, msedcl.contains(screen.getString(R.string.rupee) + " 5 " + screen.getString(R.string.surcharge)));
    }

    @Test
    public void dthCustomerCareListsTheOperatorsNumbers() throws Exception {
        DTHCustomerCare screen = Robolectric.buildActivity(DTHCustomerCare.class).setup().get();
        waitFor(() -> screen.listView.getVisibility() == View.VISIBLE && screen.listView.getAdapter() != null
                && screen.listView.getAdapter().getCount() == 2);
        String row = texts(screen.listView.getAdapter().getView(0, null, screen.listView)).toString();
        assertTrue(row, row.contains("Tata Play"));
        assertTrue(row, row.contains("18002086633"));
    }
}
