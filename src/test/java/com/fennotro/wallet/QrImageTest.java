/*
 * Checks the QR images three screens show. AllQR built with a one-entry QRList of 2 opens a
 * QrImageFragment tab. With a QRList of 3 it opens a QrCodeFragment tab for the vpa extra.
 * RazorpayQR is opened with no extras. Each test waits for a sign that loading is done, then reads
 * the bitmap through shown() and checks the 256-pixel size the image is expected to have.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.payment.QrImageFragment;

import com.fennotro.payment_gateway.razorpay.AllQR;
import com.fennotro.payment_gateway.razorpay.RazorpayQR;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account's QR as an image: the stand-in names the image's URL, and the screen shows the
 * image it loads from there (AllQR's image tab as the home screen opens it, and RazorpayQR); AllQR's
 * VPA tab shows the QR image of the account's VPA.
 */
@RunWith(RobolectricTestRunner.class)
public class QrImageTest {

    @Before
    public void setUp() throws Exception {
        server();
        login();
    }

    /**
     * Returns the bitmap only when the view holds a BitmapDrawable, otherwise null, so a wait can
     * poll it before anything loads.
     */
    private static Bitmap shown(android.widget.ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void allQrShowsTheQrImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllQR.class)
                .putExtra("QRList", new ArrayList<>(Arrays.asList(2))).putExtra("vpa", "9876543210@standin");
        AllQR screen = Robolectric.buildActivity(AllQR.class, intent).setup().get();
        // getItem(0) is the only tab, since QRList holds one entry.
        QrImageFragment tab = (QrImageFragment) ((AllQR.QrPagerAdapter) screen.viewPager.getAdapter()).getItem(0);
        // The null check covers the fragment's view not existing yet; buttonLayout turning visible
        // is taken as the image having loaded.
        waitFor(() -> tab.buttonLayout != null && tab.buttonLayout.getVisibility() == View.VISIBLE);

        assertEquals(256, shown(tab.ivQR).getWidth());
        assertEquals(256, shown(tab.ivQR).getHeight());
    }

    @Test
    public void allQrShowsTheVpasQrCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllQR.class)
                .putExtra("QRList", new ArrayList<>(Arrays.asList(3))).putExtra("vpa", "9876543210@standin");
        AllQR screen = Robolectric.buildActivity(AllQR.class, intent).setup().get();
        app.qr.QrCodeFragment tab = (app.qr.QrCodeFragment) ((AllQR.QrPagerAdapter) screen.viewPager.getAdapter()).getItem(0);
        // Polls until a bitmap is set, since the tab's image view may not exist at first.
        waitFor(() -> tab.qrImage != null && shown(tab.qrImage) != null);

        assertEquals(256, shown(tab.qrImage).getWidth());
    }

    @Test
    public void razorpayQrShowsTheQrImage() throws Exception {
        RazorpayQR screen = Robolectric.buildActivity(RazorpayQR.class).setup().get();
        // The share buttons showing marks the end of loading, after which the image is read.
        waitFor(() -> screen.shareButtons.getVisibility() == View.VISIBLE);

        assertEquals(256, shown(screen.qrImage).getWidth());
    }
}
