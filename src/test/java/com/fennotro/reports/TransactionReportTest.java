/*
 * Checks that the transaction report shows today's ledger for the retailer, one row per recharge,
 * each with the right status. One recharge is paid through the usual helper and another is written
 * straight into the server's state as refused. The report is then built, and its two rows are
 * inflated and read.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.recharge;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import in.srplus.R;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The transaction report lists today's wallet ledger from the stand-in, each recharge with the
 * status the recharge took: a paid one as success, one refused for the balance as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionReportTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void listsTodaysRechargesWithTheirStatus() throws Exception {
        recharge(RETAILER, "9800000011", "199", "4.98");
        // A recharge the balance did not cover, as RechargeHandlers records it (its reply code "2").
        state().record(account(RETAILER), "Mobile", new BigDecimal("99999"), "2", new JSONObject().put("number", "9800000012")
                .put("operator_id", "1").put("operator_name", "Airtel").put("icon", "airtel.png")
                .put("api_message", "Insufficient wallet balance"));

        TransactionReport report = Robolectric.buildActivity(TransactionReport.class).setup().get();
        // Two rows: the paid recharge and the refused one.
        waitFor(() -> report.reportList.getAdapter() != null && report.reportList.getAdapter().getCount() == 2);

        // Newest first: the refused recharge, then the paid one.
        View refused = report.reportList.getAdapter().getView(0, null, report.reportList);
        View paid = report.reportList.getAdapter().getView(1, null, report.reportList);
        // Row 0 is the refused recharge because it was recorded last.
        assertEquals(report.getString(R.string.failed), ((TextView) refused.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(report.getString(R.string.success), ((TextView) paid.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("9800000011", ((TextView) paid.findViewById(R.id.tvNumber)).getText().toString());
    }
}
