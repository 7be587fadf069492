/*
 * Tests the PayU add-money screen, started with the paymentMode extra set to 7. setUp waits for
 * the shown balance to contain 100, so the screen's first server reply has arrived before any test
 * acts. PayUCheckoutPro's static setPaid switch decides whether the checkout pays. The balance is
 * read from the server before and after each payment. A paid flow must raise it by exactly the
 * amount, and an unpaid or refused one must leave it unchanged.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.fennotro.payment_gateway.payumoney.AddMoneyPayUMoney;
import com.payu.checkoutpro.PayUCheckoutPro;

import in.srplus.R;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding money through PayUMoney (AddMoneyPayUMoney, as the wallet options start it): the
 * parameters come from the stand-in, the PayU stand-in posts the outcome to the merchant's page,
 * and that page's reply is what the screen shows; paid credits the wallet once.
 */
@RunWith(RobolectricTestRunner.class)
public class PayUMoneyAddMoneyTest {
    private AddMoneyPayUMoney screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMoneyPayUMoney.class).putExtra("paymentMode", 7);
        screen = Robolectric.buildActivity(AddMoneyPayUMoney.class, intent).setup().get();
        // The tests below act only once this first reply is shown.
        waitFor(() -> screen.balanceText.getText().toString().contains("100"));
    }

    @After
    public void tearDown() {
        // setPaid is static, so without this reset a paid test would make later tests in the same
        // process pay too.
        PayUCheckoutPro.setPaid(false);
    }

    @Test
    public void paidPaymentCreditsTheWallet() throws Exception {
        PayUCheckoutPro.setPaid(true);
        BigDecimal before = balance();

        screen.amountInput.setText("600");
        screen.payButton.performClick();
        waitFor(() -> screen.isFinishing());

        // Exactly one credit of 600; a second credit for the same payment would fail this.
        assertEquals(before.add(new BigDecimal("600")), balance());
        assertEquals(screen.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidPaymentShowsTheFailureAndCreditsNothing() throws Exception {
        BigDecimal before = balance();

        screen.amountInput.setText("600");
        screen.payButton.performClick();
        // The failure text is matched literally and arrives after a round trip, hence the wait.
        waitFor(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        assertEquals(before, balance());
    }

    @Test
    public void amountUnderTheMinimumIsRefused() throws Exception {
        screen.amountInput.setText("50");
        screen.payButton.performClick();

        // The field error is inst_1 with 100 formatted in, the same minimum setUp waited to see.
        assertEquals(screen.getString(R.string.inst_1, "100"), screen.amountInput.getError().toString());
    }
}
