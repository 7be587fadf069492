/*
 * Checks that the deposit history loads its list in pages. setUp gives the logged-in account
 * twelve pending fund requests on the test server. The test opens the history from the intent the
 * home screen's report tile builds and expects a first page of ten. It then keeps scrolling to the
 * last loaded row until the adapter holds every deposit. The expected total comes from deposits(),
 * which reads the server's own records, so deposits already on the account are counted too, and
 * the loop stops at that count rather than at twelve.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.account;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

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
 * The deposit history (the reports tab's tile) loads page by page: the first page, then the next one when the list
 * is scrolled to its end, until every deposit the stand-in holds is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositHistoryTest {

    @Before
    public void setUp() throws Exception {
        server();
        login();
        // Twelve fund requests, as sent from FundRequest, so the history has more than one page.
        for (int i = 0; i < 12; i++) {
            // Each UTR gets System.nanoTime() so no two records share one; the amounts run from
            // 100 to 111.
            server().state.record(account(), "Fund Request", new BigDecimal(100 + i), "PENDING",
                    new JSONObject().put("utr_number", "PAGE" + System.nanoTime()));
        }
    }

    /**
     * Counts the account's transactions whose service is a fund request or added money, skipping
     * every other service such as recharges; the test expects the history's totalCount to equal
     * this number.
     */
    private int deposits() throws Exception {
        int count = 0;
        for (JSONObject transaction : server().state.transactions(account())) {
            String service = transaction.getString("service");
            if (service.equals("Fund Request") || service.equals("Add Money")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPages() throws Exception {
        Intent tapped = HomeTest.reportTile(HomeTest.homeAfterLogin(WalletTestSupport.MOBILE, WalletTestSupport.PASSWORD), R.string.deposit_history);
        DepositHistory history = Robolectric.buildActivity(DepositHistory.class, tapped).setup().get();
        waitFor(() -> history.depositAdapter.getLoadedItemCount() > 0);
        // Ten is the page size, so with twelve or more deposits the first load must stop short of
        // the total.
        assertEquals(10, history.depositAdapter.getLoadedItemCount());
        int total = deposits();
        assertEquals(total, history.totalCount);

        while (history.depositAdapter.getLoadedItemCount() < total) {
            int loaded = history.depositAdapter.getLoadedItemCount();
            // Scrolling to the last loaded row is what asks for the next page; waiting for the
            // count to grow past the value before the scroll means each pass loads at least one
            // more page.
            history.recyclerView.scrollToPosition(loaded - 1);
            waitFor(() -> history.depositAdapter.getLoadedItemCount() > loaded);
        }
        // getItemCount is checked as well as the loaded count, so the adapter's full count must
        // match the total once the last page is in.
        assertEquals(total, history.depositAdapter.getItemCount());
    }
}
