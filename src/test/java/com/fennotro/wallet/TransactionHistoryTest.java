/*
 * Checks TransactionHistory. setUp records two successful payments on the server: one for a
 * freshly made number and one for a fixed number. The search test compares the unfiltered count
 * with the count after searching that number. The details test searches, taps the only row and
 * builds TransactionHistoryDetails from the started intent. It then grants CALL_PHONE and expects
 * the support call to start an ACTION_CALL to a +91 number. A search counts as done when the list
 * gets a new adapter object, so both tests rely on the screen replacing its adapter rather than
 * updating it.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.account;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import in.srplus.R;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The transaction history lists what the wallet paid for (two recharges the stand-in
 * records here) and the number search narrows it to one number's; a row opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {
    private String number;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        // A leading 9 plus the first nine digits of System.nanoTime() gives a ten-digit number
        // unlikely to repeat between runs; substring throws if nanoTime has fewer than nine
        // digits.
        number = "9" + String.valueOf(System.nanoTime()).substring(0, 9);
        server().state.record(account(), "Mobile", new BigDecimal("49"), "SUCCESS",
                new JSONObject().put("number", number).put("operator_name", "Airtel"));
        server().state.record(account(), "DTH", new BigDecimal("300"), "SUCCESS",
                new JSONObject().put("number", "1234567890").put("operator_name", "Tata Play"));
    }

    @Test
    public void searchByNumberListsThatNumbersTransactions() throws Exception {
        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        waitFor(() -> history.transactionList.getAdapter() != null);
        // The unfiltered count is taken before searching so it can be compared afterwards.
        int all = history.transactionList.getAdapter().getCount();

        history.numberInput.setText(number);
        Object before = history.transactionList.getAdapter();
        history.searchButton.performClick();
        // Compares adapter references: a different object means the search reply has been applied.
        waitFor(() -> history.transactionList.getAdapter() != before);

        assertEquals(1, history.transactionList.getAdapter().getCount());
        // At least two, since other records already on the account may also be listed.
        assertEquals(true, all >= 2);
    }

    @Test
    public void aRowOpensItsDetailsAndTheSupportCallDialsTheStandInsNumber() throws Exception {
        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        history.numberInput.setText(number);
        Object before = history.transactionList.getAdapter();
        history.searchButton.performClick();
        // Waits for both the new adapter and a single row, so the tap below opens the searched
        // number's record.
        waitFor(() -> history.transactionList.getAdapter() != before && history.transactionList.getAdapter().getCount() == 1);

        history.transactionList.getAdapter().getView(0, null, history.transactionList).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        TransactionHistoryDetails details = Robolectric.buildActivity(TransactionHistoryDetails.class, next).setup().get();
        assertEquals(details.getString(R.string.success), details.statusView.getText().toString());
        assertEquals(number, details.numberView.getText().toString());

        // Granted before the click, so the support call runs with CALL_PHONE held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onSupportCallClick(details.supportCallLayout);
        // The call intent may start after further work, so the test waits with peek and only then
        // takes it.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().startsWith("tel:+91"));
    }
}
