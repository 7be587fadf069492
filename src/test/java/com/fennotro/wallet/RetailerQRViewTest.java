/*
 * Opens RetailerQRView after login. It checks that the retailer and business names from the test
 * server are shown and that a QR image was set. The wait is on the name alone, so the QR drawable
 * must be in place by the time the name shows.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The retailer's own QR (RetailerQRView, "My QR" of the retailer transfer): its details from the stand-in and their QR code. */
@RunWith(RobolectricTestRunner.class)
public class RetailerQRViewTest {

    @Before
    public void setUp() throws Exception {
        server();
        login();
    }

    @Test
    public void showsTheRetailersDetailsAndQrCode() throws Exception {
        RetailerQRView screen = Robolectric.buildActivity(RetailerQRView.class).setup().get();
        // A non-empty name marks the details as having arrived.
        waitFor(() -> screen.retailerName.getText().length() > 0);

        assertEquals("Ravi Kumar", screen.retailerName.getText().toString());
        assertEquals("Ravi Mobile Point", screen.businessName.getText().toString());
        assertNotNull(screen.qrImage.getDrawable());
    }
}
