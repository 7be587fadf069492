/*
 * Tests DMTMoneyTransfer opened with the seed beneficiary and sender in its intent, as
 * DMTBeneficiaries' select button would open it. open waits for the modes and picks the first,
 * which the receipt later shows as IMPS. A transfer goes through the charges request that reveals
 * the transfer button, then the confirmation dialog, then an EnterPIN result, and ends in a
 * started DMTReceipt. The wallet balance and the server's DMT records are read before and after to
 * check the debit and the new record. The other tests check the amount rules and an over-balance
 * refusal.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.fennotro.EnterPIN;
import com.fennotro.data.Beneficiary;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The common DMT transfer as DMTBeneficiaries' select button opens it: modes, charges,
 * confirmation, PIN, transfer, receipt; the wallet is debited and the transaction recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DMTMoneyTransferTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /** The intent DMTBeneficiaries' select button builds for the seed beneficiary. */
    private DMTMoneyTransfer open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DMTMoneyTransfer.class);
        intent.putExtra("Beneficiary", new Beneficiary(DmtTestSupport.BENEFICIARY_ID, "Meena Kumar", "123456789012", "Savings", "SBIN0000001", "State Bank of India"));
        intent.putExtra("MobileNumber", DmtTestSupport.MOBILE);
        ActivityController<DMTMoneyTransfer> controller = Robolectric.buildActivity(DMTMoneyTransfer.class, intent).setup();
        DMTMoneyTransfer activity = controller.get();
        // The modes arrive from OPERATORS; picking the first one stores its id in modeView.
        DmtTestSupport.waitFor(() -> activity.modeInput.getAdapter() != null && activity.modeInput.getAdapter().getCount() > 0);
        activity.modeInput.setText(activity.modeInput.getAdapter().getItem(0).toString(), false);
        // Called by hand with position 0, as a tap on the first mode would be; the text set just
        // before is that same mode.
        activity.modeInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return activity;
    }

    @Test
    public void transferDebitsTheWalletAndOpensTheReceipt() throws Exception {
        DMTMoneyTransfer activity = open();
        BigDecimal before = DmtTestSupport.dmtBalance();
        // The record count before the transfer, so the check afterwards can require exactly one
        // more DMT record.
        int transactions = DmtTestSupport.server().state.transactions(DmtTestSupport.account(), "DMT").size();

        activity.amountInput.setText("500");
        activity.viewChargesButton.performClick();
        // The transfer button stays hidden until the charges have come back, so its visibility is
        // the signal that they have.
        DmtTestSupport.waitFor(() -> activity.transferButton.getVisibility() == View.VISIBLE);
        // 1% of 500 is under the 10.00 minimum; with 18% GST the customer fee is 11.80.
        assertEquals("11.80", activity.ccfView.getText().toString());

        activity.transferButton.performClick();
        AlertDialog confirm = DmtTestSupport.waitForDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = DmtTestSupport.waitForStarted(activity, EnterPIN.class);
        assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());

        // EnterPIN answers RESULT_OK with Status true once the PIN is right.
        shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        Intent receipt = DmtTestSupport.waitForStarted(activity, DMTReceipt.class);

        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("500", receipt.getStringExtra("SuccessAmount"));
        assertEquals("Meena Kumar", receipt.getStringExtra("BeneficiaryName"));
        assertEquals("IMPS", receipt.getStringExtra("Mode"));
        // The wallet pays the amount and the customer fee together: 500 + 11.80 = 511.80.
        assertEquals(0, before.subtract(new BigDecimal("511.80")).compareTo(DmtTestSupport.dmtBalance()));
        List<JSONObject> recorded = DmtTestSupport.server().state.transactions(DmtTestSupport.account(), "DMT");
        assertEquals(transactions + 1, recorded.size());
        // Position 0 is this transfer, so the server lists the newest record first, and its txn_id
        // must equal the receipt's RequestID.
        assertEquals(receipt.getStringExtra("RequestID"), recorded.get(0).getString("txn_id"));
        // The transfer screen finishes once the receipt has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyAmountIsRefusedBeforeAnyRequest() throws Exception {
        DMTMoneyTransfer activity = open();

        activity.amountInput.setText("");
        activity.viewChargesButton.performClick();

        // An empty amount stops at a field error, and the transfer button is still GONE because it
        // never became visible.
        assertEquals(activity.getString(R.string.please_enter_amount), activity.amountInput.getError().toString());
        assertEquals(View.GONE, activity.transferButton.getVisibility());
    }

    @Test
    public void changingTheAmountHidesTheTransferButtonAgain() throws Exception {
        DMTMoneyTransfer activity = open();
        activity.amountInput.setText("200");
        activity.viewChargesButton.performClick();
        DmtTestSupport.waitFor(() -> activity.transferButton.getVisibility() == View.VISIBLE);

        // Editing the amount after the charges were shown hides the button and clears the fee, so
        // charges worked out for an old amount cannot be used for a new one.
        activity.amountInput.setText("300");

        assertEquals(View.GONE, activity.transferButton.getVisibility());
        assertEquals("", activity.ccfView.getText().toString());
    }

    @Test
    public void transferOverTheBalanceShowsTheServerMessageAndNoReceipt() throws Exception {
        DMTMoneyTransfer activity = open();
        BigDecimal before = DmtTestSupport.dmtBalance();
        // The amount is 1000 over the current balance, so the server must refuse the transfer.
        activity.amountInput.setText(before.add(new BigDecimal("1000")).toPlainString());
        activity.viewChargesButton.performClick();
        DmtTestSupport.waitFor(() -> activity.transferButton.getVisibility() == View.VISIBLE);
        activity.transferButton.performClick();
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = DmtTestSupport.waitForStarted(activity, EnterPIN.class);

        shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        // The server's message arrives as a toast; waiting for its exact text keeps the checks
        // from running before the reply.
        DmtTestSupport.waitFor(() -> "Insufficient wallet balance".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // No receipt is started and the balance is unchanged, so nothing was debited.
        assertNull(DmtTestSupport.started(activity, DMTReceipt.class));
        assertEquals(0, before.compareTo(DmtTestSupport.dmtBalance()));
    }
}
