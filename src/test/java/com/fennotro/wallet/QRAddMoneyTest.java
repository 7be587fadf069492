/*
 * Covers QRAddMoney and the QRActivity it opens. setUp waits until the instruction text shows the
 * minimum of 100. One test passes an amount over the minimum and follows the started intent into
 * QRActivity, where it waits for the QR image and the support number. The other test stays under
 * the minimum and expects a field error with nothing started. The amount travels as the Amount
 * string extra, exactly as typed.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * QR add money (QRAddMoney): an amount at least the stand-in's minimum opens QRActivity, which
 * shows the QR code of the stand-in's UPI string for that amount and the support number.
 */
@RunWith(RobolectricTestRunner.class)
public class QRAddMoneyTest {
    private QRAddMoney screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        screen = Robolectric.buildActivity(QRAddMoney.class).setup().get();
        waitFor(() -> screen.instructionText.getText().toString().contains("100"));
    }

    @Test
    public void anAmountOpensItsQrCode() throws Exception {
        screen.amountInput.setText("1500");
        screen.generateQrButton.performClick();
        // Read straight after the click, so QRActivity is started without waiting on the server.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("1500", next.getStringExtra("Amount"));

        QRActivity qr = Robolectric.buildActivity(QRActivity.class, next).setup().get();
        // Both the image and the support number need a wait, so one condition covers them
        // together.
        waitFor(() -> qr.qrImage.getDrawable() != null && qr.customerCareView.getText().toString().equals("02012345678"));
        assertNotNull(qr.qrImage.getDrawable());
    }

    @Test
    public void anAmountUnderTheMinimumIsRefused() {
        screen.amountInput.setText("50");
        screen.generateQrButton.performClick();

        assertEquals(screen.getString(R.string.inst_1, "100"), screen.amountInput.getError().toString());
        // Nothing was started: the minimum check stops the flow on the screen itself.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
