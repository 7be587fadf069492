/*
 * Robolectric tests of the member credit/debit report, run after the server starts and the
 * distributor logs in. The first test records a successful transfer under the distributor and
 * opens the report directly. It taps the one row, and builds the details screen from the intent
 * that the tap started. The second test records the transfer under the retailer and opens the
 * report through the retailer's home tile. It then checks the row for the transferer's name, the
 * amount and the credit label.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import backend.BackendState;

import com.fennotro.HomeTest;

import in.srplus.R;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A member credit/debit row opens its details: the member, the amount, credit and the remark; the
 * own credit/debit report (the reports tab's tile) lists what the upline credited.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCreditDebitTest {

    @Before
    public void setUp() throws Exception {
        server();
        // The distributor is logged in for every test, and the second test then logs the retailer
        // in through homeAfterLogin.
        login(DISTRIBUTOR);
    }

    @Test
    public void aRowOpensItsDetails() throws Exception {
        // A fund transfer to the member, as OtherHandlers records one (transfer_status 1: given).
        BackendState.Account distributor = account(DISTRIBUTOR), retailer = account(RETAILER);
        JSONObject details = new JSONObject().put("transferer_id", distributor.id).put("downline_id", retailer.id)
                .put("transferer", "Sunita Patil").put("downline_customer", "Ravi Kumar")
                .put("transfer_status", "1").put("narration", "Weekly float");
        // Recorded under the distributor, whose session the report then loads, so it is the one
        // row the list waits for.
        state().record(distributor, "Fund Transfer", new BigDecimal("750"), "SUCCESS", details);

        MemberCreditDebit report = Robolectric.buildActivity(MemberCreditDebit.class).setup().get();
        waitFor(() -> report.reportList.getVisibility() == View.VISIBLE && report.reportList.getAdapter() != null
                && report.reportList.getAdapter().getCount() == 1);
        // The tap goes to the row view that the adapter returns. waitForStarted then returns the
        // intent that this tap started, and that intent carries the row to the details screen.
        report.reportList.getAdapter().getView(0, null, report.reportList).performClick();
        Intent next = waitForStarted(report);
        MemberCreditDebitDetails screen = Robolectric.buildActivity(MemberCreditDebitDetails.class, next).setup().get();

        assertEquals("Ravi Kumar", screen.tvMemberName.getText().toString());
        // The amount shows as the rupee string, a space and the recorded amount without decimals,
        // so 750 reads as the rupee sign followed by " 750".
        assertEquals(screen.getString(R.string.rupee) + " 750", screen.tvAmount.getText().toString());
        // A transfer_status of "1" shows as the credit string.
        assertEquals(screen.getString(R.string.credit), screen.tvStatus.getText().toString());
        // The member id shown is "RT1001", which is not among the details put into the record.
        assertEquals("RT1001", screen.tvMemberID.getText().toString());
        assertEquals("Weekly float", screen.tvRemark.getText().toString());
    }

    @Test
    public void theOwnReportListsWhatTheUplineCredited() throws Exception {
        BackendState.Account distributor = account(DISTRIBUTOR), retailer = account(RETAILER);
        // Recorded under the retailer this time, so the retailer's own report is the one that
        // lists it.
        state().record(retailer, "Fund Transfer", new BigDecimal("750"), "SUCCESS", new JSONObject().put("transferer_id", distributor.id)
                .put("downline_id", retailer.id).put("transferer", "Sunita Patil").put("downline_customer", "Ravi Kumar").put("transfer_status", "1"));

        // homeAfterLogin logs the retailer in, so the report loads for the retailer rather than
        // the distributor.
        Intent tapped = HomeTest.reportTile(HomeTest.homeAfterLogin(RETAILER, retailer.password), R.string.credit_debit_report);
        MemberCreditDebit report = Robolectric.buildActivity(MemberCreditDebit.class, tapped).setup().get();
        waitFor(() -> report.reportList.getAdapter() != null && report.reportList.getAdapter().getCount() == 1);

        String row = texts(report.reportList.getAdapter().getView(0, null, report.reportList)).toString();
        // The row must hold the name, the rupee amount and the credit string together, in any
        // order.
        assertTrue(row, row.contains("Sunita Patil") && row.contains(report.getString(R.string.rupee) + " 750")
                && row.contains(report.getString(R.string.credit)));
    }
}
