/*
 * A Robolectric test of the payment history screen. Before it opens, the backend state is given a
 * pending fund request for the logged-in retailer, with a UTR number, banks, date and remark in
 * its details. The test waits until the list holds that one row. It then builds the row view
 * directly from the adapter and checks three fields: the status text for a pending request, the
 * transaction number line and the sending bank.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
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

/** The payment history (FundRequestSummary) lists the fund requests sent, a pending one as processing. */
@RunWith(RobolectricTestRunner.class)
public class FundRequestSummaryTest {

    @Before
    public void setUp() throws Exception {
        // The server starts before login so the retailer's session exists when the request is
        // recorded under that account.
        server();
        login(RETAILER);
    }

    @Test
    public void listsThePendingRequestAsProcessing() throws Exception {
        // As WalletHandlers records a sent fund request.
        state().record(account(RETAILER), "Fund Request", new BigDecimal("2500"), "PENDING", new JSONObject()
                .put("utr_number", "UTR778899").put("payment_mode", "1").put("from_bank", "State Bank of India")
                .put("to_bank", "State Bank of India - Current A/c 000111222333").put("payment_date", "2026-12-14")
                .put("remark", "Cash deposit"));

        // Built after the record is in place, so the screen's first load already includes it.
        FundRequestSummary summary = Robolectric.buildActivity(FundRequestSummary.class).setup().get();
        waitFor(() -> summary.fundRequestList.getAdapter() != null && summary.fundRequestList.getAdapter().getCount() == 1);

        // Asks the adapter for row 0 with no view to reuse, so the row is inflated and bound just
        // as the list would draw it.
        View row = summary.fundRequestList.getAdapter().getView(0, null, summary.fundRequestList);
        // A "PENDING" status has to show as the processing string, not as the raw status.
        assertEquals(summary.getString(R.string.processing), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // The transaction line prefixes the stored utr_number with "Tx. No. ".
        assertEquals("Tx. No. UTR778899", ((TextView) row.findViewById(R.id.tvTransactionNumber)).getText().toString());
        assertEquals("State Bank of India", ((TextView) row.findViewById(R.id.tvFromBank)).getText().toString());
    }
}
