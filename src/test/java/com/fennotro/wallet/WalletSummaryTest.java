/*
 * Checks WalletSummary against the backend's records for the logged-in account. setUp records one
 * successful recharge, so the list is never empty. walletEntries recomputes from the backend which
 * of the account's transactions belong in the list, so the asserted count follows whatever earlier
 * tests added to the shared state. The second test narrows the date range to yesterday and waits
 * for the screen to swap in a new adapter.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.account;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import backend.BackendState;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The wallet summary lists the entries of the logged-in account's main wallet (a recharge
 * recorded by the stand-in here) and filters them by the typed dates.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletSummaryTest {

    @Before
    public void setUp() throws Exception {
        server();
        login();
        BackendState state = server().state;
        // This is recorded on every setUp, so the shared state gains one entry per test; the
        // assertions count from the state instead of fixing a number.
        state.record(account(), "Mobile", new BigDecimal("10"), "SUCCESS", new JSONObject().put("number", "9000000001"));
    }

    /**
     * Counts the transactions the list should hold: every service except Fund Request, and Add
     * Money only when its credit flag is true. For example, Mobile, a credited Add Money, an
     * uncredited Add Money and a Fund Request give a count of 2.
     */
    private int walletEntries() throws Exception {
        int count = 0;
        for (JSONObject transaction : server().state.transactions(account())) {
            if (!transaction.getString("service").equals("Fund Request")
                    && !(transaction.getString("service").equals("Add Money") && !transaction.optBoolean("credit"))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void listsTheWalletEntriesAndTheBalance() throws Exception {
        ActivityController<WalletSummary> controller = Robolectric.buildActivity(WalletSummary.class).setup();
        WalletSummary summary = controller.get();

        // The adapter and the balance text are filled by separate replies, so both are awaited
        // before either one is checked.
        waitFor(() -> summary.transactionsList.getAdapter() != null && !summary.balanceView.getText().toString().isEmpty());

        assertEquals(View.VISIBLE, summary.transactionsList.getVisibility());
        assertEquals(walletEntries(), summary.transactionsList.getAdapter().getCount());
        // setScale(2) matches the two-decimal text on screen, so 5500 becomes "5500.00"; setScale
        // without a rounding mode throws if the stored value has more than two decimals.
        assertEquals(server().state.balance(account(), BackendState.MAIN).setScale(2).toPlainString(),
                summary.balanceView.getText().toString());
    }

    @Test
    public void datesBeforeTodayLeaveTodaysEntriesOut() throws Exception {
        ActivityController<WalletSummary> controller = Robolectric.buildActivity(WalletSummary.class).setup();
        WalletSummary summary = controller.get();
        waitFor(() -> summary.transactionsList.getAdapter() != null);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Both dates are yesterday in dd/MM/yyyy, so the recharge recorded today in setUp falls
        // outside the range.
        String day = new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime());
        summary.fromDateInput.setText(day);
        summary.toDateInput.setText(day);
        // The old adapter is kept so the wait can tell when the search reply has replaced it,
        // which makes sure the count is read from the search result and not from the setup list.
        Object before = summary.transactionsList.getAdapter();
        summary.searchButton.performClick();

        waitFor(() -> summary.transactionsList.getAdapter() != before);
        assertEquals(0, summary.transactionsList.getAdapter().getCount());
    }
}
