/*
 * Robolectric tests for AddMoneyCashfreeLatest against the test server. setUp logs in and waits
 * until the info text shows 100, which means the screen's load is done. pay() fills the amount,
 * optionally selects the first payment mode, and taps pay. CFPaymentGatewayService's static paid
 * flag decides whether the checkout succeeds, and tearDown clears it after every test. The balance
 * is read before and after, so a credit is checked as an exact difference.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeLatest;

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
 * Adding money through Cashfree's drop checkout (AddMoneyCashfreeLatest): the modes and the order
 * come from the stand-in; a paid checkout is told to the stand-in by the gateway (its notify URL),
 * which credits the wallet, and the SDK then answers onPaymentVerify.
 */
@RunWith(RobolectricTestRunner.class)
public class CashfreeCheckoutAddMoneyTest {
    private AddMoneyCashfreeLatest screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        screen = Robolectric.buildActivity(AddMoneyCashfreeLatest.class).setup().get();
        // Acting before this wait could reach the pay button while the modes list is still empty.
        waitFor(() -> screen.tvText1.getText().toString().contains("100"));
    }

    @After
    public void tearDown() {
        CFPaymentGatewayService.setPaid(false);
    }

    /** Types the amount, taps the first mode (UPI) when asked, and pays. */
    private void pay(String amount, boolean chooseMode) {
        screen.tfAmount.setText(amount);
        if (chooseMode) {
            // Position 0 is the first mode in the list; getView builds its row, and the click
            // marks that mode as chosen before paying.
            screen.modesList.getAdapter().getView(0, null, screen.modesList).performClick();
        }
        screen.btnPayAmount.performClick();
    }

    @Test
    public void paidCheckoutCreditsTheWallet() throws Exception {
        CFPaymentGatewayService.setPaid(true);
        BigDecimal before = balance();

        pay("400", true);
        // The screen finishes only on a verified payment, so this wait puts the balance read after
        // the credit.
        waitFor(() -> screen.isFinishing());

        // For 400, the new balance must equal before plus 400.
        assertEquals(before.add(new BigDecimal("400")), balance());
        assertEquals(screen.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledCheckoutCreditsNothing() throws Exception {
        BigDecimal before = balance();

        pay("400", true);
        // With the flag false, the checkout reports a cancellation, and the screen shows that
        // message as a toast.
        waitFor(() -> "Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        assertEquals(before, balance());
    }

    @Test
    public void noModeChosenIsRefused() throws Exception {
        // The refusal toast appears synchronously, so it is read without any wait.
        pay("400", false);

        assertEquals(screen.getString(R.string.please_select_payment_mode), ShadowToast.getTextOfLatestToast());
    }
}
