/*
 * Tests the document upload and settlement paths for one beneficiary that set-up adds through the
 * server API before the list screen opens. row waits for that single beneficiary and returns its
 * row view. openUpload and uploadDocuments go through the row's upload button to
 * TeldevikAEPSUploadDocuments and pass its result back to the list. settle goes through the Select
 * button, the amount, the confirmation dialog and an EnterPIN result, returning once a toast shows
 * the server's answer. Wallet balances read before and after tell whether the 500 left the AEPS
 * wallet.
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSUploadDocuments;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * Teldevik settlement: a new beneficiary's documents (PAN and passbook) are uploaded from its row,
 * which approves it; its Select button then opens the settlement, which pays the amount out of
 * the AEPS wallet. Before the documents the settlement is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeldevikSettlementTest {
    /**
     * The list screen built in set-up. All helpers share it, so uploads and settlement start from
     * the same row.
     */
    private TeldevikAEPSBeneficiaries list;

    /** A beneficiary added as TeldevikAEPSAddBeneficiary sends it, then the list screen. */
    @Before
    public void logIn() throws Exception {
        // Resetting first leaves only the beneficiary posted below, which row() relies on when it
        // waits for exactly one entry.
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        Map<String, String> beneficiary = new LinkedHashMap<>();
        beneficiary.put("bank_id", "1");
        beneficiary.put("account_number", "30112345678");
        beneficiary.put("ifsc", "SBIN0000001");
        beneficiary.put("bene_name", "Ravi Kumar");
        // Posting straight to the API skips the add screen; the new beneficiary has no documents
        // yet.
        AepsTestSupport.post(ApiUrls.TELDEVIK_AEPS_ADD_BENEFICIARY, beneficiary);
        list = Robolectric.buildActivity(TeldevikAEPSBeneficiaries.class).setup().get();
    }

    /**
     * Builds a new view for position 0 on every call, so checks made after a reload see the
     * current data rather than an old view.
     */
    private View row() throws Exception {
        ListView listView = list.findViewById(R.id.lvBeneficiaries);
        AepsTestSupport.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        return listView.getAdapter().getView(0, null, listView);
    }

    /** A picked image, as the picker's result leaves its address in the hidden view. */
    private static String image(String name) throws Exception {
        // Writes four bytes to a new temporary .jpg file and returns its file URI as a string;
        // each call makes a separate file.
        File file = File.createTempFile(name, ".jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return Uri.fromFile(file).toString();
    }

    /**
     * The started intent is passed out through the one-slot array because this method already
     * returns the activity, and uploadDocuments needs that intent later for receiveResult.
     */
    private TeldevikAEPSUploadDocuments openUpload(Intent[] started) throws Exception {
        row().findViewById(R.id.btnUploadDocuments).performClick();
        started[0] = AepsTestSupport.waitForStartedForResult(list);
        return Robolectric.buildActivity(TeldevikAEPSUploadDocuments.class, started[0]).setup().get();
    }

    private void uploadDocuments() throws Exception {
        Intent[] started = new Intent[1];
        TeldevikAEPSUploadDocuments documents = openUpload(started);
        documents.panUriFileName.setText(image("pan"));
        documents.passbookUriFileName.setText(image("passbook"));
        documents.findViewById(R.id.btnUpload).performClick();
        // The screen finishes only after a successful upload, so waiting for it also covers the
        // asynchronous request.
        AepsTestSupport.waitFor(documents::isFinishing);
        // The result goes back against the same intent the row started, so the list can match it
        // to its request.
        shadowOf(list).receiveResult(started[0], Activity.RESULT_OK, shadowOf(documents).getResultIntent());
    }

    /** Select, amount, confirmation, PIN: the settlement screen once its reply has come. */
    private TeldevikAEPSSettlement settle(String amount) throws Exception {
        // Select starts the settlement without asking for a result, so waitForStarted is used here
        // instead of the for-result wait.
        row().findViewById(R.id.btnSelect).performClick();
        Intent intent = AepsTestSupport.waitForStarted(list);
        TeldevikAEPSSettlement settlement = Robolectric.buildActivity(TeldevikAEPSSettlement.class, intent).setup().get();
        settlement.amountInput.setText(amount);
        // The transfer handler is invoked directly. Its confirmation dialog is then accepted,
        // which leads to the EnterPIN request.
        settlement.onTransferClick(null);
        AepsTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = AepsTestSupport.waitForStartedForResult(settlement);
        assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());
        // Clearing earlier toasts makes the wait below stop on the toast caused by the settlement
        // reply and on nothing older.
        ShadowToast.reset();
        // RESULT_OK with Status true is the answer EnterPIN gives for a correct PIN, and it lets
        // the settlement request go out.
        shadowOf(settlement).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        AepsTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return settlement;
    }

    @Test
    public void uploadedDocumentsApproveTheBeneficiaryForSettlement() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();
        uploadDocuments();
        // Polls until the row loses its upload button. row() can itself throw while the list
        // reloads; catching that makes the poll try again instead of failing the test.
        AepsTestSupport.waitFor(() -> {
            try {
                return row().findViewById(R.id.btnUploadDocuments).getVisibility() == View.GONE;
            } catch (Exception e) {
                return false;
            }
        });

        TeldevikAEPSSettlement settlement = settle("500");

        assertEquals("Settlement successful", ShadowToast.getTextOfLatestToast());
        assertTrue(settlement.isFinishing());
        // The wallet must drop by exactly the 500 settled. compareTo ignores scale, so 500 and
        // 500.00 compare as equal.
        assertEquals(0, before.subtract(new BigDecimal("500")).compareTo(AepsTestSupport.aepsBalance()));
    }

    @Test
    public void settlementBeforeTheDocumentsIsRefused() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();

        TeldevikAEPSSettlement settlement = settle("500");

        // Without uploaded documents the server refuses, the screen stays open and the wallet
        // keeps its balance.
        assertEquals("Beneficiary is not approved", ShadowToast.getTextOfLatestToast());
        assertTrue(!settlement.isFinishing());
        assertEquals(0, before.compareTo(AepsTestSupport.aepsBalance()));
    }

    @Test
    public void uploadWithoutThePassbookIsRefused() throws Exception {
        TeldevikAEPSUploadDocuments documents = openUpload(new Intent[1]);
        documents.panUriFileName.setText(image("pan"));

        documents.findViewById(R.id.btnUpload).performClick();

        // Only the PAN field is set, so the passbook check stops the upload with a toast and the
        // screen stays open.
        assertEquals(documents.getString(R.string.please_upload_passbook), ShadowToast.getTextOfLatestToast());
        assertTrue(!documents.isFinishing());
    }
}
