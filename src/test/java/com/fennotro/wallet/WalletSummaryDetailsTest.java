/*
 * Opens WalletSummaryDetails with a Wallet under the "Wallet" extra and checks how each field of
 * that row is shown. No backend or login is involved, so a plain Application is used in place of
 * the app's own. Each test builds its own Wallet and reads the screen's text views right after
 * setup.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fennotro.data.Wallet;

import in.srplus.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The details of one wallet summary row, started with the intent WalletSummaryItemClickListener
 * builds (the row's Wallet under "Wallet").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WalletSummaryDetailsTest {

    private WalletSummaryDetails open(Wallet wallet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletSummaryDetails.class);
        // Putting a Wallet as an extra requires it to be Parcelable or Serializable, and the
        // screen must read it back under the same "Wallet" key.
        intent.putExtra("Wallet", wallet);
        return Robolectric.buildActivity(WalletSummaryDetails.class, intent).setup().get();
    }

    @Test
    public void showsTheRowsAmountsAndRemark() {
        WalletSummaryDetails details = open(new Wallet("14/12/2026 10:15:00 AM", new BigDecimal("500.00"), new BigDecimal("0.00"),
                new BigDecimal("5500.00"), "Added via Razorpay", "Credit", null));
        // Each amount is shown as the rupee string, one space, and the BigDecimal text, so 500.00
        // keeps both decimals and is shown as the rupee sign, a space and 500.00.
        String rupee = details.getString(R.string.rupee) + " ";

        assertEquals("14/12/2026 10:15:00 AM", details.tvDate.getText().toString());
        assertEquals(rupee + "500.00", details.tvCredit.getText().toString());
        assertEquals(rupee + "0.00", details.tvDebit.getText().toString());
        assertEquals(rupee + "5500.00", details.tvBalance.getText().toString());
        assertEquals("Added via Razorpay", details.tvRemark.getText().toString());
        assertEquals("Credit", details.tvTransactionType.getText().toString());
    }

    @Test
    public void rowWithoutNumberLeavesTheNumberEmpty() {
        // The last constructor argument, the number, is null here, and the screen must show an
        // empty string rather than the text "null".
        WalletSummaryDetails details = open(new Wallet("14/12/2026 10:15:00 AM", BigDecimal.ZERO, new BigDecimal("49.00"),
                new BigDecimal("5451.00"), "Mobile", "Debit", null));

        assertEquals("", details.tvNumber.getText().toString());
    }
}
