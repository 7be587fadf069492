/*
 * Checks today's sales report after two recharges. The screen fills a grid of alternating title
 * and value cells plus a customer name, and the test finds each value as the cell that follows its
 * title.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.recharge;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's sales report shows the day's wallet figures the stand-in computes from the recorded transactions. */
@RunWith(RobolectricTestRunner.class)
public class TodaysSalesReportTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void showsOpeningClosingAndTodaysRecharges() throws Exception {
        recharge(RETAILER, "9800000001", "299", "7.48");
        recharge(RETAILER, "9800000002", "19", "0.48");

        TodaysSalesReport report = Robolectric.buildActivity(TodaysSalesReport.class).setup().get();
        // Eight cells means four titles, each followed by its value.
        waitFor(() -> report.gridLayout.getChildCount() == 8);

        List<String> cells = texts(report.gridLayout);
        // title, value pairs in the screen's order
        assertEquals("5000.00", cells.get(cells.indexOf(report.getString(in.srplus.R.string.opening_balance)) + 1));
        // Closing is opening less the recharges: 5000.00 - 318.00 = 4682.00; the 7.96 commission
        // is not added to it.
        assertEquals("4682.00", cells.get(cells.indexOf(report.getString(in.srplus.R.string.closing_balance)) + 1));
        assertEquals("318.00", cells.get(cells.indexOf(report.getString(in.srplus.R.string.total_recharge)) + 1));
        assertEquals("7.96", cells.get(cells.indexOf(report.getString(in.srplus.R.string.commission)) + 1));
        // The name shown is the logged-in retailer's account name.
        assertEquals("Ravi Kumar", report.customerNameView.getText().toString());
    }
}
