/*
 * Drives the distributor's member list through its three modes, which intent extras choose. With
 * no extra, a tapped member opens that member's transaction details; with isProfitReport it opens
 * a profit report; with isWalletTopupReport it opens a top-up form. Every test logs in as the
 * distributor. Where a screen needs data, the retailer acts first: its recharges feed the details
 * and profit screens. The test then builds the list with members, taps a row with tap, and builds
 * the started activity from the intent tap returns. The retailer's balance is read through the
 * shared support helpers, so a top-up is checked from the receiving side.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.balance;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.recharge;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import in.srplus.R;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The distributor's member transaction history: the members from the stand-in, and a member's
 * tap opens that member's recharges of today; as the profit report, the member's recharges and
 * commission with their totals; as the wallet top-up, a transfer to the member.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTransactionHistoryTest {

    @Before
    public void setUp() throws Exception {
        // Each test sets up the server and then logs in as the distributor, so every screen below
        // loads its data as that user.
        server();
        login(DISTRIBUTOR);
    }

    /** The members list of the screen started with the intent, once it shows. */
    private static MemberTransactionHistory members(Intent intent) throws Exception {
        MemberTransactionHistory screen = Robolectric.buildActivity(MemberTransactionHistory.class, intent).setup().get();
        // Waits for an adapter holding exactly two rows, the distributor's members in the server's
        // data. The adapter is checked for null first because the list fills only once its load
        // returns.
        waitFor(() -> screen.memberList.getAdapter() != null && screen.memberList.getAdapter().getCount() == 2);
        return screen;
    }

    /** Taps the member's row and returns the screen it starts. */
    private static Intent tap(MemberTransactionHistory screen, String name) throws Exception {
        ListView list = screen.memberList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated straight from the adapter with no recycled view, so it can be
            // searched and clicked without the list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                row.performClick();
                // Returns the intent of the activity the click started. The first matching row
                // wins, so the name must pick out a single member.
                return waitForStarted(screen);
            }
        }
        // Reaching this point means no row's text held the name; throwing an AssertionError
        // reports it as a test failure rather than an error.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aMembersTapListsThatMembersRecharges() throws Exception {
        // The retailer recharges before the list is built, so the member's details for today hold
        // exactly this one recharge.
        recharge(RETAILER, "9800000021", "149", "3.73");
        MemberTransactionHistory screen = members(new Intent());

        Intent next = tap(screen, "Ravi Kumar");
        assertEquals(MemberTransactionHistoryDetails.class.getName(), next.getComponent().getClassName());
        MemberTransactionHistoryDetails details = Robolectric.buildActivity(MemberTransactionHistoryDetails.class, next).setup().get();
        // One row is expected: only the recharge made above.
        waitFor(() -> details.resultList.getAdapter() != null && details.resultList.getAdapter().getCount() == 1);

        View row = details.resultList.getAdapter().getView(0, null, details.resultList);
        assertTrue(texts(row).toString(), texts(row).contains("9800000021"));
    }

    @Test
    public void theProfitReportTotalsTheMembersRechargesAndCommission() throws Exception {
        recharge(RETAILER, "9800000022", "299", "7.48");
        recharge(RETAILER, "9800000023", "19", "0.48");
        MemberTransactionHistory screen = members(new Intent().putExtra("isProfitReport", true));

        Intent next = tap(screen, "Ravi Kumar");
        assertEquals(MemberProfitReport.class.getName(), next.getComponent().getClassName());
        MemberProfitReport profit = Robolectric.buildActivity(MemberProfitReport.class, next).setup().get();
        // Two rows, one for each recharge made above.
        waitFor(() -> profit.reportList.getAdapter() != null && profit.reportList.getAdapter().getCount() == 2);

        // Totals worked from the two recharges: the amount 299 + 19 = 318 shows with no decimals,
        // while the commission 7.48 + 0.48 = 7.96 keeps two.
        assertEquals("\u20b9 318", profit.rechargeAmountView.getText().toString());
        assertEquals("\u20b9 7.96", profit.commissionView.getText().toString());
    }

    @Test
    public void theWalletTopupMovesTheAmountToTheMember() throws Exception {
        MemberTransactionHistory screen = members(new Intent().putExtra("isWalletTopupReport", true));
        Intent next = tap(screen, "Ravi Kumar");
        WalletTopup topup = Robolectric.buildActivity(WalletTopup.class, next).setup().get();
        // The member's balance is taken before submitting, so the final check measures the top-up
        // alone; for example, 5000 before must become 5400.
        BigDecimal member = balance(RETAILER);

        topup.amountInput.setText("400");
        topup.onSubmitClick(null);
        // The form finishes itself after a successful transfer; waiting on that makes the toast
        // and balance checks run after the reply has arrived.
        waitFor(topup::isFinishing);

        assertEquals(topup.getString(R.string.fund_transfer_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(member.add(new BigDecimal("400")), balance(RETAILER));
    }

    @Test
    public void aTopupBeyondTheBalanceIsRefused() throws Exception {
        MemberTransactionHistory screen = members(new Intent().putExtra("isWalletTopupReport", true));
        WalletTopup topup = Robolectric.buildActivity(WalletTopup.class, tap(screen, "Ravi Kumar")).setup().get();

        // This amount is above the distributor's balance. The refusal shows only as a toast, and
        // waitForToast fails if that text never appears.
        topup.amountInput.setText("999999");
        topup.onSubmitClick(null);
        waitForToast(topup.getString(R.string.insufficient_balance));
    }
}
