/*
 * Checks that the cash-withdrawal screen writes its PDF receipt and that the receipt reads back
 * with the transaction's rows. Before each test, setUp resets the server, logs in, gives the
 * device an ANDROID_ID and grants the legacy storage permissions. Each test then opens
 * AepsNewActivity, takes the CashWithdrawalFragment from its container, and calls
 * requestPermission the way the print button does. The file is named from the transaction id and
 * lives in the app's external files directory; each test deletes it first and then waits for it to
 * appear.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.fennotro.money_transfer.aeps.AepsTestSupport;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.prisavan.AepsNewActivity;
import com.prisavan.R;
import com.prisavan.fragment.CashWithdrawalFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The PDF receipt the app writes with the iText names (handed on to OpenPDF): the cash
 * withdrawal's receipt, as its print button asks for it, opens as a PDF and holds the receipt's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdfReceiptTest {

    @Before
    public void logIn() throws Exception {
        // The reset comes before login so that each test logs in against the server's initial
        // data.
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        // Gives the device a fixed ANDROID_ID, so anything the screens read from it is the same in
        // every run.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void cashWithdrawalReceiptHoldsTheTransactionsRows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AepsNewActivity.class);
        intent.putExtra("cmp_name", "SR Plus");
        intent.putExtra("Merchantid", AepsTestSupport.MOBILE);
        intent.putExtra("Retailerid", "RT1001");
        intent.putExtra("Authcode", "AUTH101");
        intent.putExtra("Mpin", "1234");
        AepsNewActivity activity = Robolectric.buildActivity(AepsNewActivity.class, intent).setup().get();
        // Waits until the container holds a fragment and that fragment has its view, so the form
        // is ready before it is filled.
        AepsTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container) != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container).getView() != null);
        CashWithdrawalFragment form = (CashWithdrawalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container);
        // The file name is "AePSCashWithdrawal", then the transaction id passed below, then
        // ".pdf"; a different id therefore means a different file.
        File receipt = new File(activity.getExternalFilesDir(null), "AePSCashWithdrawalTXN90017.pdf");
        // Deleting first keeps a file left by an earlier run from satisfying the exists wait.
        receipt.delete();

        // What the withdrawal leaves in the form, and the print listener's call ("0": the receipt
        // is only written; 1 previews it, 2 shares it).
        form.setAadharNoW(AepsTestSupport.AADHAAR);
        form.setBankName("State Bank of India");
        // The arguments, in order, are: retailer id, transaction timestamp, the Aadhaar number and
        // bank as set on the form, transaction id, balance "4500.00", amount "1500", and the print
        // mode. The timestamp comes out as the separate date row and time row checked below.
        form.requestPermission("RT1001", "20261214103015123", form.getAadharNoW(), form.getBankName(), "TXN90017",
                "4500.00", "1500", "0");
        AepsTestSupport.waitFor(receipt::exists);

        // Only page 1 is read, since every expected row sits there; the reader is closed once its
        // text is taken.
        PdfReader reader = new PdfReader(receipt.getAbsolutePath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        // The amounts appear verbatim inside "Rs : ... /-", so "1500" and "4500.00" keep the exact
        // forms given above. The Aadhaar number is checked only in its masked form.
        for (String row : new String[]{"AePS Cash Withdrawal", "14/12/2026", "10:30:15", "RT1001", "State Bank of India",
                "TXN90017", "XXXX XXXX 1234", "Rs : 1500/-", "Rs : 4500.00/-", "Transaction Successful"}) {
            assertTrue(row + " in " + text, text.contains(row));
        }
    }

    @Test
    public void cashWithdrawalReceiptIsWrittenWithoutTheLegacyStoragePermissions() throws Exception {
        // From Android 13 the storage permissions are never granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only Merchantid is passed, which shows the receipt does not depend on the other extras
        // the first test gives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AepsNewActivity.class);
        intent.putExtra("Merchantid", AepsTestSupport.MOBILE);
        AepsNewActivity activity = Robolectric.buildActivity(AepsNewActivity.class, intent).setup().get();
        // Only the fragment is waited for here, not its view.
        AepsTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container) != null);
        CashWithdrawalFragment form = (CashWithdrawalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container);
        File receipt = new File(activity.getExternalFilesDir(null), "AePSCashWithdrawalTXN90018.pdf");
        receipt.delete();

        form.setAadharNoW(AepsTestSupport.AADHAAR);
        form.setBankName("State Bank of India");
        form.requestPermission("RT1001", "20261214103015123", form.getAadharNoW(), form.getBankName(), "TXN90018",
                "4500.00", "1500", "0");

        // The file still appears, because the app's own external files directory needs no storage
        // permission.
        AepsTestSupport.waitFor(receipt::exists);
    }
}
