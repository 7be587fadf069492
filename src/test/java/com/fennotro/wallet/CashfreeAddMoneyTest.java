/*
 * Robolectric tests for AddMoneyCashfree against the test server. setUp logs in and waits until
 * the screen's info text shows 100 before any test acts. CFPaymentService's static paid flag
 * decides whether the payment succeeds, and tearDown clears it so a paid run cannot leak into
 * later tests. The balance is read before and after, which turns each outcome into an exact
 * difference.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cashfree.pg.CFPaymentService;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;

import in.srplus.R;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding money through Cashfree (AddMoneyCashfree): the order comes from the stand-in,
 * the SDK stand-in answers onActivityResult, and the app forwards a SUCCESS to the stand-in, which
 * credits the wallet once.
 */
@RunWith(RobolectricTestRunner.class)
public class CashfreeAddMoneyTest {
    private AddMoneyCashfree screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        screen = Robolectric.buildActivity(AddMoneyCashfree.class).setup().get();
        // Waiting on tvText1 makes each test start only after the screen's load has filled in its
        // text.
        waitFor(() -> screen.tvText1.getText().toString().contains("100"));
    }

    @After
    public void tearDown() {
        CFPaymentService.setPaid(false);
    }

    @Test
    public void paidPaymentCreditsTheWallet() throws Exception {
        CFPaymentService.setPaid(true);
        BigDecimal before = balance();

        screen.tfAmount.setText("750");
        screen.btnPayAmount.performClick();
        // The screen finishes only on success, so this wait orders the balance check after the
        // credit.
        waitFor(() -> screen.isFinishing());

        assertEquals(before.add(new BigDecimal("750")), balance());
        assertEquals(screen.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledPaymentShowsTheGatewayMessageAndCreditsNothing() throws Exception {
        BigDecimal before = balance();

        screen.tfAmount.setText("750");
        screen.btnPayAmount.performClick();
        // With the flag left false, the payment ends as cancelled, and the toast shows the
        // gateway's message, matched here word for word.
        waitFor(() -> "Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));

        // A cancelled payment leaves the screen open and the balance unchanged, so the user stays
        // on the form.
        assertFalse(screen.isFinishing());
        assertEquals(before, balance());
    }
}
