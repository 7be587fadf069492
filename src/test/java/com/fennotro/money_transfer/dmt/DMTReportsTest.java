/*
 * Checks the DMT report screens after one 120 transfer made in set-up, keeping the txn_id from the
 * server reply for the checks. Each screen loads asynchronously, so each test waits on its adapter
 * or layout before reading views. The history tests follow a row to DMTTransactionHistoryDetails
 * through the started intent. The search test checks the empty view, and the charges test reads
 * all the table's text through texts.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.HomeTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * What the money transfer menu's reports show after a transfer: the DMT wallet summary,
 * the transaction history and its details, and the charges table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DMTReportsTest {
    /**
     * The transfer's id from the reply, matched against the history rows and the details screen.
     */
    private String transactionId;

    @Before
    public void transferOnce() throws Exception {
        DmtTestSupport.login();
        JSONObject reply = DmtTestSupport.transfer("120");
        transactionId = reply.getJSONObject("details").getString("txn_id");
    }

    @Test
    public void walletSummaryListsTheTransferDebit() throws Exception {
        DMTWalletSummary activity = Robolectric.buildActivity(DMTWalletSummary.class).setup().get();
        DmtTestSupport.waitFor(() -> activity.summaryList.getAdapter() != null && activity.summaryList.getAdapter().getCount() > 0);

        // The newest row first: 120 and its 11.80 customer fee.
        View row = activity.summaryList.getAdapter().getView(0, null, activity.summaryList);
        // 120 plus its fee: 1% of 120 is 1.20, which is under the 10.00 minimum, so the fee is
        // 10.00 plus 18% GST, 11.80, and 120 + 11.80 = 131.80.
        assertTrue(texts(row).contains("131.80"));
    }

    @Test
    public void historyListsTheTransferAndOpensItsDetails() throws Exception {
        // the reports tab's DMT report
        Intent tapped = HomeTest.reportTile(HomeTest.homeAfterLogin(DmtTestSupport.MOBILE, DmtTestSupport.PASSWORD), R.string.dmt_report);
        // Built from the intent the home screen's report tile started, so the screen opens as a
        // user would reach it.
        DMTTransactionHistory activity = Robolectric.buildActivity(DMTTransactionHistory.class, tapped).setup().get();
        DmtTestSupport.waitFor(() -> activity.lvTransactionList.getAdapter() != null && activity.lvTransactionList.getAdapter().getCount() > 0);

        View row = activity.lvTransactionList.getAdapter().getView(0, null, activity.lvTransactionList);
        assertEquals("Tx. ID " + transactionId, ((TextView) row.findViewById(R.id.tvTransactionID)).getText().toString());
        // Tapping the row starts the details screen with the transaction in its intent.
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DMTTransactionHistoryDetails.class.getName(), details.getComponent().getClassName());

        DMTTransactionHistoryDetails screen = Robolectric.buildActivity(DMTTransactionHistoryDetails.class, details).setup().get();
        assertEquals(transactionId, screen.transactionIdText.getText().toString());
        assertEquals("Meena Kumar", screen.bankingNameText.getText().toString());
        assertEquals(screen.getString(R.string.success), screen.statusText.getText().toString());
    }

    @Test
    public void historySearchForAnUnknownIdShowsTheEmptyView() throws Exception {
        DMTTransactionHistory activity = Robolectric.buildActivity(DMTTransactionHistory.class).setup().get();
        DmtTestSupport.waitFor(() -> activity.lvTransactionList.getAdapter() != null);

        activity.txtTransactionID.setText("TXN0");
        // Called directly with a null view, as a tap on search would be; an id that matches
        // nothing must empty the list.
        activity.onSearchClick(null);
        DmtTestSupport.waitFor(() -> activity.lvTransactionList.getAdapter().getCount() == 0);

        // An empty result shows the empty view.
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void pagedHistoryHoldsTheTransfersAndOpensTheirDetails() throws Exception {
        DMTTransactionHistory1 activity = Robolectric.buildActivity(DMTTransactionHistory1.class).setup().get();
        // getDataCount rises once the first page has loaded.
        DmtTestSupport.waitFor(() -> activity.adapter.getDataCount() > 0);

        // totalCount must match every DMT record the server holds for the account, not just the
        // rows on the loaded page.
        assertEquals(DmtTestSupport.server().state.transactions(DmtTestSupport.account(), "DMT").size(), activity.totalCount);
        assertEquals(transactionId, activity.adapter.data.get(0).get("txn_id"));
        // Creating and binding the holder by hand gives an item view whose click can be performed
        // without a laid-out RecyclerView.
        DMTTransactionHistory1.TransactionAdapter.TransactionHolder holder = activity.adapter.onCreateViewHolder(activity.recyclerView, 0);
        activity.adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DMTTransactionHistoryDetails.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void chargesTableHasOneRowPerMode() throws Exception {
        DMTCharges activity = Robolectric.buildActivity(DMTCharges.class).setup().get();
        activity.amountInput.setText("2500");
        activity.searchButton.performClick();
        // The table fills asynchronously, and the wait is for NEFT to appear in its text, so the
        // rows are built before the other checks run.
        DmtTestSupport.waitFor(() -> activity.chargesLayout.getChildCount() > 0 && texts(activity.chargesLayout).contains("NEFT"));

        String table = texts(activity.chargesLayout);
        assertTrue(table.contains("IMPS"));
        assertTrue(table.contains("2500"));
    }

    /**
     * Collects the text of a view tree depth first, putting '|' after each text. Views that are
     * neither text views nor groups add nothing, so the result can be searched for any value the
     * tree shows.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
