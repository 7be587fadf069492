/*
 * Robolectric tests for the distributor's member screens. The server starts and the distributor
 * logs in before each test. MemberReport must list two members, the first with its name and a
 * balance of 5000.00. TotalTeamMembers must show two months in its table and a total of 2, and it
 * shows an empty table when a retailer, who has no members, is logged in instead.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.screen;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The distributor's member screens list the seed's members under it, from the stand-in's accounts. */
@RunWith(RobolectricTestRunner.class)
public class MemberReportsTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
    }

    @Test
    public void memberReportListsTheMembersWithTheirBalances() throws Exception {
        MemberReport report = Robolectric.buildActivity(MemberReport.class).setup().get();
        // Waits until the list is visible and holds exactly two rows, so the first row is read
        // only after the whole list has loaded.
        waitFor(() -> report.memberList.getVisibility() == View.VISIBLE && report.memberList.getAdapter() != null
                && report.memberList.getAdapter().getCount() == 2);

        View first = report.memberList.getAdapter().getView(0, null, report.memberList);
        assertTrue(texts(first).toString(), texts(first).contains("Ravi Kumar"));
        // The balance text is checked with two decimals, so it has to be formatted as 5000.00, not
        // as 5000.
        assertTrue(texts(first).toString(), texts(first).contains("5000.00"));
    }

    @Test
    public void totalTeamMembersCountsTheMembersByMonthJoined() throws Exception {
        TotalTeamMembers report = Robolectric.buildActivity(TotalTeamMembers.class).setup().get();
        // At least two table rows, one per month, must exist before the table text is read.
        waitFor(() -> report.membersTable.getChildCount() >= 2);

        String table = texts(report.membersTable).toString();
        assertTrue(table, table.contains("Mar 2026"));
        assertTrue(table, table.contains("May 2026"));
        // Non-digits are stripped from the total, so a label around the number still compares
        // equal to "2".
        assertEquals("2", report.totalView.getText().toString().replaceAll("[^0-9]", ""));
    }

    @Test
    public void aRetailerWithoutMembersSeesAnEmptyTeam() throws Exception {
        // Logging the retailer in here replaces the distributor's session from setUp.
        login(RETAILER);
        TotalTeamMembers report = Robolectric.buildActivity(TotalTeamMembers.class).setup().get();
        // Ends the wait when either the total has text or the table has rows, so the empty table
        // is checked only after the screen has answered.
        waitFor(() -> report.totalView.getText().length() > 0 || report.membersTable.getChildCount() > 0);

        assertEquals(screen(report), 0, report.membersTable.getChildCount());
    }
}
