/*
 * Tests raising a dispute on a recharge. setUp records a recharge through ShopTestSupport and
 * keeps its transaction id, and open() starts Dispute with that id as the TransactionID extra. A
 * first dispute closes the screen and appears in DisputeSummary. A second dispute on the same
 * transaction is refused with a toast, and an empty comment is refused on the screen.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.recharge;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/** A dispute on a recorded recharge is raised once and listed in the summary; an empty comment is asked for. */
@RunWith(RobolectricTestRunner.class)
public class DisputeTest {
    private String txnId;

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
        // The txn_id from the recharge reply is the transaction every dispute in the test refers
        // to.
        txnId = recharge(RETAILER, "9800000001", "299", "7.48").getString("txn_id");
    }

    private Dispute open() {
        // Each call builds a fresh Dispute screen, so the second dispute in the first test is a
        // separate submission for the same id.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), Dispute.class).putExtra("TransactionID", txnId);
        return Robolectric.buildActivity(Dispute.class, intent).setup().get();
    }

    @Test
    public void raisesADisputeThatTheSummaryLists() throws Exception {
        Dispute dispute = open();
        dispute.commentInput.setText("Recharge not received");
        dispute.submitButton.performClick();
        waitFor(dispute::isFinishing);
        assertEquals(dispute.getString(R.string.dispute_raised_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        DisputeSummary summary = Robolectric.buildActivity(DisputeSummary.class).setup().get();
        waitFor(() -> summary.listView.getVisibility() == View.VISIBLE && summary.listView.getAdapter() != null
                && summary.listView.getAdapter().getCount() == 1);
        String row = texts(summary.listView.getAdapter().getView(0, null, summary.listView)).toString();
        // The summary row must carry the recharged mobile number and the comment just submitted.
        assertTrue(row, row.contains("9800000001"));
        assertTrue(row, row.contains("Recharge not received"));

        Dispute again = open();
        again.commentInput.setText("Still not received");
        again.submitButton.performClick();
        // The duplicate is turned down with a toast and the screen stays open, unlike the first
        // submission.
        waitForToast(again.getString(R.string.dispute_already_raised));
        assertFalse(again.isFinishing());
    }

    @Test
    public void anEmptyCommentIsAskedFor() throws Exception {
        Dispute dispute = open();
        dispute.submitButton.performClick();
        settle();

        assertEquals(dispute.getString(R.string.please_enter_comment), dispute.commentInput.getError().toString());
        assertFalse(dispute.isFinishing());
    }
}
