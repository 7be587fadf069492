/*
 * Drives a mobile recharge through to its receipt. The test posts an encrypted recharge straight
 * to the server and waits until the server records it. It then walks from TransactionHistory to
 * TransactionHistoryDetails to BillPaymentReceipt, reading each started intent back and building
 * the next activity from it. On the receipt it checks the consumer number and operator name, then
 * clicks Download and Share in that order; each must write a PDF into its own registered
 * MediaStore output stream.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The receipt of a recharge, opened from the
 * transaction history the way a user reaches it after paying.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillPaymentReceiptTest {

    /**
     * Runs before each test, so the server calls and screens below act for a logged-in account.
     */
    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    @Test
    public void receiptShowsTheRecharge() throws Exception {
        // A paid recharge, made the way MobileRechargeConfirm posts it.
        Map<String, String> params = new HashMap<>();
        params.put("mobile_service_type", "1");
        params.put("mobile", "9876500042");
        params.put("mobile_operator", "1");
        params.put("circle", "1");
        params.put("amount", "49");
        // Every value goes through encrypted() first, so each one reaches the server in AES form
        // while the keys stay plain.
        new com.fennotro.data.ServerRequestSender(RuntimeEnvironment.getApplication(), com.fennotro.data.ApiUrls.MOBILE_RECHARGE,
                encrypted(params)).send();
        // Polls the recorded Prepaid-Mobile transactions for this number, because the history list
        // built next must already contain the recharge.
        waitFor(() -> RechargeTestAccess.transactions("Prepaid-Mobile").stream().anyMatch(t -> t.optString("number").equals("9876500042")));

        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        // The list fills after setup, so the test waits for an adapter with at least one row and
        // then takes row 0 as the new recharge.
        waitFor(() -> history.transactionList.getAdapter() != null && history.transactionList.getAdapter().getCount() > 0);
        ListAdapter adapter = history.transactionList.getAdapter();
        // Clicking row 0's view starts the details screen. Robolectric only records that intent,
        // so it is read back here and replayed by hand.
        adapter.getView(0, null, history.transactionList).performClick();
        Intent detailsIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(TransactionHistoryDetails.class.getName(), detailsIntent.getComponent().getClassName());

        TransactionHistoryDetails details = Robolectric.buildActivity(TransactionHistoryDetails.class, detailsIntent).setup().get();
        // Called directly with a null view; the receipt intent it starts is read and replayed on
        // the next two lines.
        details.onViewReceiptClick(null);
        Intent receiptIntent = shadowOf(details).getNextStartedActivity();
        BillPaymentReceipt receipt = Robolectric.buildActivity(BillPaymentReceipt.class, receiptIntent).setup().get();

        assertEquals("9876500042", ((TextView) receipt.findViewById(R.id.tvConsumerNumber)).getText().toString());
        assertEquals("Airtel", ((TextView) receipt.findViewById(R.id.tvOperatorName)).getText().toString());

        // Download draws the laid-out receipt into a PDF, writes it and opens it; Share after it
        // writes it again and offers it to other apps.
        ByteArrayOutputStream downloaded = new ByteArrayOutputStream(), shared = new ByteArrayOutputStream();
        // The files MediaStore gives the receipt's two exports (Robolectric's media provider, fresh per test).
        Uri first = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1);
        // Download is expected to get id 1 and Share id 2, so the two menu clicks below must keep
        // this order.
        Uri second = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 2);
        shadowOf(receipt.getContentResolver()).registerOutputStream(first, downloaded);
        shadowOf(receipt.getContentResolver()).registerOutputStream(second, shared);
        // Drains pending main-looper work so the receipt is laid out before it is drawn into a
        // PDF.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(receipt).clickMenuItem(R.id.miDownloadReceipt);
        assertEquals(first, shadowOf(receipt).getNextStartedActivity().getData());
        // ISO-8859-1 maps each byte to one char, so the "%PDF" header check works on the binary
        // output.
        assertTrue(new String(downloaded.toByteArray(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        shadowOf(receipt).clickMenuItem(R.id.miShareReceipt);
        Intent chooser = shadowOf(receipt).getNextStartedActivity();
        // Share starts a chooser, and the real send intent sits inside it under EXTRA_INTENT; its
        // EXTRA_STREAM must be the second file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(second, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new String(shared.toByteArray(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    /**
     * Builds a new map with the same keys and each value passed through AppUtils.encryptAes; an
     * empty input gives an empty map.
     */
    private static HashMap<String, String> encrypted(Map<String, String> params) {
        HashMap<String, String> values = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet())
            values.put(entry.getKey(), com.fennotro.data.AppUtils.encryptAes(entry.getValue()));
        return values;
    }
}
