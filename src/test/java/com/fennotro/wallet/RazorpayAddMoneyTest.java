/*
 * Tests AddMoneyPG, the Razorpay add-money screen. setUp waits until maxLimit is filled, because
 * the minimum checks compare against it. Checkout.setPaid decides whether the checkout pays and is
 * reset after each test. The paid and unpaid tests compare the server's balance before and after
 * the payment. The two refusal tests click with an empty or a too-small amount and expect a field
 * error, with no order created.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.razorpay.Checkout;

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
 * Adding money through the Razorpay screen (AddMoneyPG, opened from AddMoneyMenu's
 * payment gateway tile): the order is created by the stand-in, the checkout stand-in answers, and
 * only a paid checkout credits the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class RazorpayAddMoneyTest {
    private AddMoneyPG screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        screen = Robolectric.buildActivity(AddMoneyPG.class).setup().get();
        // The minimum (the fund request lock) arrives first.
        waitFor(() -> !screen.maxLimit.isEmpty());
    }

    @After
    public void tearDown() {
        // The switch is static; resetting it keeps a paid outcome from leaking into the next test.
        Checkout.setPaid(false);
    }

    @Test
    public void paidCheckoutCreditsTheWallet() throws Exception {
        Checkout.setPaid(true);
        BigDecimal before = balance();

        screen.amountInput.setText("500");
        screen.payButton.performClick();
        waitFor(() -> screen.isFinishing());

        assertEquals(before.add(new BigDecimal("500")), balance());
        assertEquals(screen.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidCheckoutTakesTheFailurePathAndCreditsNothing() throws Exception {
        BigDecimal before = balance();

        screen.amountInput.setText("500");
        screen.payButton.performClick();
        // Only this prefix is fixed; the text after it is not checked.
        String error = screen.getString(R.string.error) + ": ";
        // The null check is needed because no toast may have shown yet while polling.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(error));

        assertFalse(screen.isFinishing());
        assertEquals(before, balance());
    }

    @Test
    public void emptyAmountIsRefusedBeforeAnyOrder() throws Exception {
        // Counting the account's transactions first lets the test show that the empty amount
        // created no order on the server.
        int orders = server().state.transactions(WalletTestSupport.account()).size();

        screen.amountInput.setText("");
        screen.payButton.performClick();

        assertEquals(screen.getString(R.string.please_enter_amount), screen.amountInput.getError().toString());
        assertEquals(orders, server().state.transactions(WalletTestSupport.account()).size());
    }

    @Test
    public void amountBelowTheMinimumIsRefused() {
        screen.amountInput.setText("50");
        screen.payButton.performClick();

        // The expected message is built from maxLimit itself, so it holds whatever minimum the
        // server sent.
        assertEquals(screen.getString(R.string.inst_1, screen.maxLimit), screen.amountInput.getError().toString());
        assertFalse(screen.isFinishing());
    }
}
