/*
 * Robolectric tests for CollectPayRequest against the test server. setUp logs in and waits until
 * the screen's minimum amount has loaded. A sent request finishes the screen and starts
 * PaymentCountdown with the typed amount, the UPI id and the app name as extras, while an empty
 * UPI id is refused on the field itself.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A collect-pay request to the payer's UPI id goes to the stand-in and opens the payment
 * countdown with the app the payer approves in; an empty UPI id is asked for first.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectPayRequestTest {
    private CollectPayRequest screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        screen = Robolectric.buildActivity(CollectPayRequest.class).setup().get();
        // minAmount is filled when the screen's limits arrive, so the pay button is only pressed
        // once those limits are loaded.
        waitFor(() -> !screen.minAmount.isEmpty());
    }

    @Test
    public void sentRequestOpensThePaymentCountdown() throws Exception {
        screen.upiIdInput.setText("payer@ybl");
        screen.amountInput.setText("300");
        screen.payButton.performClick();
        // The screen finishes right after starting the countdown, so once it is finishing, the
        // started intent can be read.
        waitFor(() -> screen.isFinishing());

        Intent countdown = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentCountdown.class.getName(), countdown.getComponent().getClassName());
        // The amount and UPI id are passed on as the typed strings, so "300" is compared as text.
        assertEquals("300", countdown.getStringExtra("Amount"));
        assertEquals("payer@ybl", countdown.getStringExtra("UPIID"));
        // the app that serves the payer's handle
        assertEquals("PhonePe", countdown.getStringExtra("app"));
    }

    @Test
    public void emptyUpiIdIsAskedForBeforeSending() {
        screen.upiIdInput.setText("");
        screen.amountInput.setText("300");
        screen.payButton.performClick();

        // The empty id is caught before any request is sent: the field gets the error, and the
        // null check below confirms that nothing was started.
        assertEquals(screen.getString(R.string.please_enter_upi_id), screen.upiIdInput.getError().toString());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
