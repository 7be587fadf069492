/*
 * Checks the recharge report's figures after the retailer makes two recharges today. The
 * commission, today's and this month's amount and count are filled in, and the yesterday and
 * last-month figures stay at zero.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.recharge;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recharge report (ApiResponseHandler type 10) shows today's commission and today's and this month's recharge totals. */
@RunWith(RobolectricTestRunner.class)
public class RechargeReportTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void showsTodaysAndThisMonthsRecharges() throws Exception {
        recharge(RETAILER, "9800000001", "299", "7.48");
        recharge(RETAILER, "9800000002", "19", "0.48");

        RechargeReport report = Robolectric.buildActivity(RechargeReport.class).setup().get();
        // The today count is filled once the report's reply has been applied, so a non-empty value
        // means every figure is ready to read.
        waitFor(() -> report.todayTotalView.getText().length() > 0);

        // Worked from the recharges above: commission 7.48 + 0.48 = 7.96, and amount 299 + 19 =
        // 318.00 over 2 recharges. The month figures equal today's because nothing else is
        // recorded.
        assertEquals("7.96", report.commissionView.getText().toString());
        assertEquals("318.00", report.todayAmountView.getText().toString());
        assertEquals("2", report.todayTotalView.getText().toString());
        assertEquals("318.00", report.monthAmountView.getText().toString());
        assertEquals("2", report.monthTotalView.getText().toString());
        assertEquals("0.00", report.yesterdayAmountView.getText().toString());
        assertEquals("0", report.lastMonthTotalView.getText().toString());
    }
}
