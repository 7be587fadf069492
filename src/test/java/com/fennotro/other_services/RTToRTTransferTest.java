/*
 * Tests retailer-to-retailer payment. setUp opens RTToRTTransfer from the retailer's settings
 * tile, and the recipient is found either by a typed mobile or by a scanned QR code. Both ways end
 * in an Intent carrying RetailerID, which payment() turns into the payment screen once the 5000.00
 * balance has loaded. For scans, the test feeds RetailerQRScanner a ZXing Result that qrCode
 * builds from retailer JSON, then hands the scanner's result back to the transfer screen. Wallet
 * balances are checked on the server afterwards.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.balance;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.fennotro.HomeTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.srplus.R;

/**
 * The retailer pays another retailer (Amit Shah, 9988776655), found by the typed mobile number or
 * by the other's QR code read by the scanner (the camera stand-in handed a QR code this test
 * makes); the stand-in moves the amount between the main wallets. The retailer's own QR code and
 * an amount above the balance are refused on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RTToRTTransferTest {
    /**
     * The recipient's mobile; the server resolves it to retailer id 102.
     */
    private static final String OTHER = "9988776655";
    private RTToRTTransfer transfer;
    /**
     * Set by scanner() so that a test can return the scanner's result to the transfer screen.
     */
    private Intent toScanner;

    @Before
    public void setUp() throws Exception {
        server();
        // the settings tab's internal payment transfer tile
        Intent tapped = HomeTest.settingsTile(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.string.internal_payment_transfer);
        transfer = Robolectric.buildActivity(RTToRTTransfer.class, tapped).setup().get();
    }

    private RTToRTTransferPayment payment(Intent toPayment) throws Exception {
        assertEquals(RTToRTTransferPayment.class.getName(), toPayment.getComponent().getClassName());
        RTToRTTransferPayment payment = Robolectric.buildActivity(RTToRTTransferPayment.class, toPayment).setup().get();
        // The screen is used only after the balance loads. 5000.00 is the payer's starting balance
        // that later checks count from.
        waitFor(() -> "5000.00".equals(payment.tvWalletBalance.getText().toString()));
        return payment;
    }

    @Test
    public void paysTheRetailerOfTheTypedNumber() throws Exception {
        transfer.txtMobileNumber.setText(OTHER);
        transfer.btnProceed.performClick();
        Intent toPayment = waitForStarted(transfer);
        assertEquals("102", toPayment.getStringExtra("RetailerID"));

        RTToRTTransferPayment payment = payment(toPayment);
        assertEquals("Amit Shah", payment.tvRetailerName.getText().toString());
        payment.txtAmount.setText("250");
        payment.txtRemark.setText("Stock");
        payment.findViewById(R.id.btnTransfer).performClick();
        waitFor(payment::isFinishing);

        // Debit and credit match: 5000.00 − 250 = 4750.00 for the payer, and the payee holds
        // 250.00.
        assertEquals(new BigDecimal("4750.00"), balance(RETAILER));
        assertEquals(new BigDecimal("250.00"), balance(OTHER));
        // the transfer screen closes with the paid payment screen
        shadowOf(transfer).receiveResult(toPayment, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        // The transfer screen finishes once it gets the payment screen's OK result.
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void anAmountAboveTheBalanceIsRefused() throws Exception {
        transfer.txtMobileNumber.setText(OTHER);
        transfer.btnProceed.performClick();
        RTToRTTransferPayment payment = payment(waitForStarted(transfer));
        // Asks for 0.01 more than the 5000.00 balance, the smallest amount that must be refused.
        payment.txtAmount.setText("5000.01");
        payment.txtRemark.setText("Stock");
        payment.findViewById(R.id.btnTransfer).performClick();
        waitForToast(payment.getString(R.string.low_wallet_balance));
        // Runs any pending work, so that a late close or debit would show up in the asserts.
        settle();

        assertFalse(payment.isFinishing());
        // The balance is untouched, so the refusal came before any debit.
        assertEquals(new BigDecimal("5000.00"), balance(RETAILER));
    }

    private RetailerQRScanner scanner() throws Exception {
        // Grants the camera permission first, so that tapping the scan icon leads to the scanner
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        transfer.ivScanQR.performClick();
        toScanner = waitForStarted(transfer);
        assertEquals(RetailerQRScanner.class.getName(), toScanner.getComponent().getClassName());
        return Robolectric.buildActivity(RetailerQRScanner.class, toScanner).setup().get();
    }

    /** A QR code of the retailer's details (as RetailerQRView shows them), printed and read back with ZXing. */
    private static Result qrCode(String retailerId, String name, String displayId, String mobile) throws Exception {
        // Builds the JSON text from the six retailer fields, leaving the business name and image
        // as empty strings.
        String text = new JSONObject().put("retailer_id", retailerId).put("retailer_name", name).put("display_id", displayId)
                .put("business_name", "").put("profile_image", "").put("mobile_number", mobile).toString();
        // Encodes the text into a 240×240 bit matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        // Copies the matrix into row-major ARGB pixels at index y*240+x. Set modules become opaque
        // black and the rest opaque white; for example, x=3, y=1 lands at index 243.
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        // Reading the image back gives a real Result with text and format, the type that the
        // scanner's onScan takes.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels))));
    }

    @Test
    public void aScannedQRCodeOpensThePayment() throws Exception {
        RetailerQRScanner scanner = scanner();
        // Calls the scan callback directly, without the camera; a code for another retailer closes
        // the scanner at once.
        scanner.scanner.onScan(qrCode("102", "Amit Shah", "RT1002", OTHER));
        assertTrue(scanner.isFinishing());

        // Returns the scanner's result to the transfer screen, which then starts the payment for
        // that retailer.
        shadowOf(transfer).receiveResult(toScanner, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent toPayment = waitForStarted(transfer);
        assertEquals("102", toPayment.getStringExtra("RetailerID"));
        assertEquals(OTHER, payment(toPayment).tvMobileNumber.getText().toString());
    }

    @Test
    public void theRetailersOwnQRCodeIsRefused() throws Exception {
        RetailerQRScanner scanner = scanner();
        // Id 101 and the logged-in retailer's own mobile make up the retailer's own code.
        scanner.scanner.onScan(qrCode("101", "Ravi Kumar", "RT1001", RETAILER));

        assertEquals(scanner.getString(R.string.please_scan_another_qr_code), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void aQRCodeOfAnotherKindAsksForAnother() throws Exception {
        RetailerQRScanner scanner = scanner();
        // A hand-built Result whose text is not retailer JSON, with no raw bytes or result points.
        scanner.scanner.onScan(new Result("upi://pay?pa=shop@bank", null, null, BarcodeFormat.QR_CODE));

        assertEquals(scanner.getString(R.string.please_scan_another_qr_code), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
    }
}
