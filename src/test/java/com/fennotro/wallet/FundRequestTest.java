/*
 * Drives the fund request screen against the test server. setUp opens it after login and waits
 * until the from-bank dropdown has entries, since the screen's lookups arrive one after another.
 * fill() sets every field, calling each dropdown's item listener after setting its text so the
 * screen handles the pick as its own. The tests cover four cases. A sent request must close the
 * screen and appear in the deposit history, and a repeated UTR must be refused. The last two are
 * the checks made before anything is sent: an empty remark and no bank chosen.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import app.wallet.listeners.FundRequestDateSetListener;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A fund request (bank transfer) sent from FundRequest with its bank, mode and date
 * pickers, then listed by the deposit history; the checks the screen makes before sending.
 */
@RunWith(RobolectricTestRunner.class)
public class FundRequestTest {
    private FundRequest screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        screen = Robolectric.buildActivity(FundRequest.class).setup().get();
        // To-banks, then the lock, then the own banks arrive in turn.
        waitFor(() -> screen.fromBankInput.getAdapter() != null && screen.fromBankInput.getAdapter().getCount() > 0);
    }

    /** Fills every field the way the pickers do: from the dropdowns' own listeners. */
    private void fill(String utr, String amount, String remark) {
        // Position 0 is whichever bank the server lists first; the listener is called with a null
        // parent and view, so it may rely only on the position and id.
        screen.fromBankInput.setText(screen.fromBankInput.getAdapter().getItem(0).toString());
        screen.fromBankInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        screen.toBankInput.setText(screen.toBankInput.getAdapter().getItem(0).toString());
        screen.toBankInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // NEFT: the third of the modes the screen lists.
        screen.paymentModeInput.getOnItemClickListener().onItemClick(null, null, 2, 2);
        // The month argument is zero-based, as with Android's date listener: the success test
        // expects it shown one higher, in day/month/year order.
        new FundRequestDateSetListener(screen).onDateSet(null, 2026, 11, 14);
        screen.transactionNumber.setText(utr);
        screen.amount.setText(amount);
        screen.remark.setText(remark);
    }

    @Test
    public void sentRequestClosesTheScreenAndShowsInTheDepositHistory() throws Exception {
        // A fresh UTR keeps this request from colliding with earlier ones on the server, which
        // refuses duplicates.
        String utr = "NEFT" + System.nanoTime();
        fill(utr, "1500", "Deposit at branch");
        screen.sendRequestButton.performClick();
        // Waiting for isFinishing ties the checks below to the send having completed.
        waitFor(() -> screen.isFinishing());

        assertEquals("3", screen.paymentModeId.getText().toString());
        assertEquals("14/12/2026", screen.paymentDate.getText().toString());
        assertEquals(screen.getString(R.string.fund_request_sent_successfully), ShadowToast.getTextOfLatestToast());

        DepositHistory history = Robolectric.buildActivity(DepositHistory.class).setup().get();
        waitFor(() -> history.depositAdapter.getLoadedItemCount() > 0);
        // Creating and binding the first row directly reads the texts the adapter would show; the
        // just-sent request is expected at position 0.
        DepositHistory.DepositAdapter.DepositViewHolder row = history.depositAdapter.onCreateViewHolder(history.recyclerView, 0);
        history.depositAdapter.onBindViewHolder(row, 0);
        assertEquals(history.getString(R.string.rupee) + " 1500", row.amount.getText().toString());
        assertEquals("PENDING", row.status.getText().toString());
    }

    @Test
    public void secondRequestWithTheSameUtrIsRefused() throws Exception {
        String utr = "NEFT" + System.nanoTime();
        fill(utr, "1500", "First");
        screen.sendRequestButton.performClick();
        waitFor(() -> screen.isFinishing());

        // fill() works on the screen field, so the field must point at the new screen before the
        // second fill.
        FundRequest again = Robolectric.buildActivity(FundRequest.class).setup().get();
        screen = again;
        waitFor(() -> again.fromBankInput.getAdapter() != null && again.fromBankInput.getAdapter().getCount() > 0);
        fill(utr, "1500", "Second");
        again.sendRequestButton.performClick();
        // The refusal message is the string resource with the UTR field's hint, trimmed, formatted
        // into it.
        String expected = String.format(again.getString(R.string.fund_request_already_exists),
                again.transactionNumberLayout.getHint().toString().trim());
        // The toast follows the server's reply, so the test waits for it instead of asserting at
        // once.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));

        // Still open means the duplicate was not treated as sent.
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyRemarkIsAskedForBeforeSending() throws Exception {
        // Every other field is valid, so the empty remark is the only check that can stop the
        // send.
        fill("NEFT" + System.nanoTime(), "1500", "");
        screen.sendRequestButton.performClick();

        // No wait is needed: the remark error is set on the field during the click itself.
        assertEquals(screen.getString(R.string.please_enter_remark), screen.remark.getError().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void noBankChosenIsAskedFor() {
        // Nothing is filled, and the latest toast is expected to be the from-bank message.
        screen.sendRequestButton.performClick();

        assertEquals(screen.getString(R.string.please_enter_from_bank), ShadowToast.getTextOfLatestToast());
    }
}
