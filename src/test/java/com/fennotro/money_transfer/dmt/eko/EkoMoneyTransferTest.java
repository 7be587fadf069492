/*
 * Runs an Eko transfer from the recipient list's select button through charges, confirmation, PIN
 * and receipt, against the test backend. With the location permission granted, the screen
 * registers a fused location callback; the test delivers a fix through it before the transfer can
 * go ahead. The mode pick and the amount enable the charges request, whose reply shows the
 * transfer button. The PIN screen's result is handed back by hand, and the backend's balance and
 * records are then compared with the receipt. Without a fix, the transfer click shows the location
 * dialog and starts no PIN screen.
 */
package com.fennotro.money_transfer.dmt.eko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DmtTestSupport;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * Eko's transfer as EkoRecipients' select button opens it: the location fix the screen asks
 * for, mode, charges, confirmation, PIN, transfer and receipt; without a fix it asks for
 * location and goes no further.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EkoMoneyTransferTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /** The customer check, the recipient list and its select button, as the user goes. */
    private EkoMoneyTransfer open() throws Exception {
        EkoMobileVerification check = Robolectric.buildActivity(EkoMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        EkoRecipients recipients = Robolectric.buildActivity(EkoRecipients.class, DmtTestSupport.waitForStarted(check)).setup().get();
        DmtTestSupport.waitFor(() -> recipients.beneficiaryListView.getAdapter() != null && recipients.beneficiaryListView.getAdapter().getCount() > 0);
        // getView builds the first row, and its select button is clicked, as a tap on that row's
        // button would.
        recipients.beneficiaryListView.getAdapter().getView(0, null, recipients.beneficiaryListView).findViewById(R.id.btnSelect).performClick();
        // Waits for the transfer screen in particular, dropping any other start the list recorded.
        return Robolectric.buildActivity(EkoMoneyTransfer.class, DmtTestSupport.waitForStarted(recipients, EkoMoneyTransfer.class)).setup().get();
    }

    /** Picks IMPS (id "1") as the mode list's click does. */
    private static void pickImps(EkoMoneyTransfer transfer) {
        // Sets the text without filtering, then calls the item listener with position 0 so the
        // screen records the mode.
        transfer.modeInput.setText(transfer.modeInput.getAdapter().getItem(0).toString(), false);
        transfer.modeInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void transferWithALocationFixDebitsTheWalletAndOpensTheReceipt() throws Exception {
        // Granted before the screen is built, so its setup starts the location updates and
        // registers locationCallback.
        DmtTestSupport.grantLocation();
        EkoMoneyTransfer transfer = open();
        // With the permission granted the screen asks the fused client for updates; the fix
        // arrives through the callback it registered.
        DmtTestSupport.deliverLocation(transfer.locationCallback);
        // Read after the fix but before the transfer, so the difference below covers this transfer
        // only.
        BigDecimal before = DmtTestSupport.dmtBalance();

        pickImps(transfer);
        transfer.amountInput.setText("300");
        transfer.viewChargesButton.performClick();
        // The transfer button becomes visible only once the charges reply has come.
        DmtTestSupport.waitFor(() -> transfer.transferButton.getVisibility() == View.VISIBLE);
        transfer.transferButton.performClick();
        // The positive button of the confirmation dialog sends the user on to the PIN screen.
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = DmtTestSupport.waitForStarted(transfer, EnterPIN.class);
        // Robolectric does not return results by itself, so a successful PIN result with Status
        // true is handed to the transfer screen.
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        Intent receiptIntent = DmtTestSupport.waitForStarted(transfer, DMTReceipt.class);

        // The charges shown on screen after the charges reply, which the wallet is also debited.
        BigDecimal charges = new BigDecimal(transfer.ccfText.getText().toString());
        // compareTo ignores the scale, so "300.00" and "300" compare equal where equals would not.
        // For example, 1000 − 300 − 5 must equal the balance after the transfer.
        assertEquals(0, before.subtract(new BigDecimal("300")).subtract(charges).compareTo(DmtTestSupport.dmtBalance()));
        List<JSONObject> recorded = DmtTestSupport.server().state.transactions(DmtTestSupport.account(), "DMT");
        // The receipt's RequestID must be the txn_id of the first DMT record the backend returns
        // for the account.
        assertEquals(receiptIntent.getStringExtra("RequestID"), recorded.get(0).getString("txn_id"));
        DMTReceipt receipt = Robolectric.buildActivity(DMTReceipt.class, receiptIntent).setup().get();
        assertEquals("300", receipt.successAmountText.getText().toString());
    }

    @Test
    public void transferWithoutALocationFixAsksForLocationAndOpensNoPin() throws Exception {
        // No grantLocation here, so no updates start and no fix ever arrives.
        EkoMoneyTransfer transfer = open();
        pickImps(transfer);
        transfer.amountInput.setText("300");

        // Called directly; without a fix the screen stops at the location dialog.
        transfer.onTransferClick(null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(transfer.getString(R.string.location_is_required_for_this_transaction),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // started() drains the recorded starts and finds no PIN screen among them.
        assertNull(DmtTestSupport.started(transfer, EnterPIN.class));
    }
}
