/*
 * Drives the micro-ATM screens end to end under Robolectric against the server that
 * AepsTestSupport.server() returns. Each test resets that server, logs in and sets the card
 * balance; open() then builds MATMMenu from tile(0), clicks a menu item and fills MATMActivity.
 * Pressing proceed starts HostActivity for a result, and answerDevice() runs it and hands its
 * answer back. The screen then either starts MATMReceipt or shows a toast, and the tests check the
 * started intents, the receipt screen, the stored transactions and the AEPS balance. The history
 * test also reaches MATMTransactionHistory through tile(1).
 */
package com.fennotro.money_transfer.matm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.money_transfer.aeps.AepsTestSupport;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.teldevik.microatmlib.activities.HostActivity;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * Micro-ATM cash withdrawal from MATMMenu: the partner credentials from MATM_REQUEST start
 * the micro-ATM device stand-in (HostActivity), whose answer opens MATMReceipt and which tells
 * the backend, crediting the AEPS wallet. The history lists the micro-ATM transactions; a row's
 * details open the receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MicroAtmTest {

    @Before
    public void logIn() throws Exception {
        // Server state is cleared before logging in, so balances and the transaction list start
        // fresh. The history test relies on there being exactly one micro-ATM transaction
        // afterwards.
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        // cardBalance is static, so it is set for every test rather than carried over from an
        // earlier one. From 10000.00, a 1500 withdrawal leaves the expected 8500.00, and 15000 is
        // more than the card holds.
        HostActivity.cardBalance = new BigDecimal("10000.00");
        // The card reader is reached over Bluetooth (runtime permissions from Android 12).
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** A tile of the micro-ATM section of MoneyTransferAEPS3 (0 micro-ATM, 1 history): the screen it starts. */
    private static Intent tile(int index) {
        // serviceStatuses is a static list shared by all tests in the run, so it is cleared before
        // both micro-ATM entries are added as enabled, and the menu is built only after that.
        com.fennotro.HomeActivity.serviceStatuses.clear();
        com.fennotro.HomeActivity.serviceStatuses.add(new com.fennotro.data.ServiceStatus("Micro ATM", true, "15"));
        com.fennotro.HomeActivity.serviceStatuses.add(new com.fennotro.data.ServiceStatus("MATM", true, "15"));
        com.fennotro.money_transfer.MoneyTransferAEPS3 menu = Robolectric.buildActivity(com.fennotro.money_transfer.MoneyTransferAEPS3.class).setup().get();
        ((android.view.ViewGroup) menu.findViewById(R.id.glMATM)).getChildAt(index).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    private MATMActivity open(int menuItem) {
        MATMMenu menu = Robolectric.buildActivity(MATMMenu.class, tile(0)).setup().get();
        menu.findViewById(menuItem).performClick();
        MATMActivity activity = Robolectric.buildActivity(MATMActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        activity.latitude = 18.52;
        activity.longitude = 73.85;
        activity.mobileNumberInput.setText(AepsTestSupport.CUSTOMER_MOBILE);
        activity.remarkInput.setText("cash");
        activity.deviceChipGroup.check(R.id.chip1);
        activity.termsCheckBox.setChecked(true);
        return activity;
    }

    /** Runs the device stand-in on the intent the screen started and hands its answer back. */
    private void answerDevice(MATMActivity activity) throws Exception {
        // Waits for the screen's start-for-result call. If the target is not HostActivity, the
        // assertion message shows the whole intent, and a missing component compares as null
        // instead of throwing.
        Intent hostIntent = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals(hostIntent.toString(), HostActivity.class.getName(), hostIntent.getComponent() == null ? null : hostIntent.getComponent().getClassName());
        // Building HostActivity with setup() runs its creation. Its result code and result intent
        // are then read from its shadow and delivered to the screen through receiveResult, as
        // onActivityResult would get them.
        HostActivity host = Robolectric.buildActivity(HostActivity.class, hostIntent).setup().get();
        shadowOf(activity).receiveResult(hostIntent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
    }

    @Test
    public void cashWithdrawalOpensTheReceipt() throws Exception {
        // The AEPS balance is read before the withdrawal so the credit can be checked as a
        // difference at the end, where compareTo is used so that a different scale still counts as
        // equal.
        BigDecimal before = AepsTestSupport.aepsBalance();
        MATMActivity activity = open(R.id.cashWithdrawalFrame);
        activity.amountInput.setText("1500");

        activity.findViewById(R.id.btnProceed).performClick();
        answerDevice(activity);
        Intent receipt = AepsTestSupport.waitForStarted(activity);

        assertEquals(MATMReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("CW", receipt.getStringExtra("SERVICE"));
        assertEquals("1500.00", receipt.getStringExtra("TransAmount"));
        // Withdrawing 1500 from the 10000.00 card balance leaves 8500.00; both amounts come
        // formatted with two decimals.
        assertEquals("8500.00", receipt.getStringExtra("BalAmount"));
        assertTrue(activity.isFinishing());

        // The receipt screen is built from the exact intent the withdrawal started, to check that
        // it renders the CW service, the success status and a non-empty date.
        MATMReceipt screen = Robolectric.buildActivity(MATMReceipt.class, receipt).setup().get();
        assertEquals(screen.getString(R.string.cash_withdrawal), ((TextView) screen.findViewById(R.id.tvService)).getText().toString());
        assertEquals(screen.getString(R.string.success), ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
        assertTrue(!((TextView) screen.findViewById(R.id.tvTransactionDate)).getText().toString().isEmpty());
        // The device told the backend: the AEPS wallet is credited.
        assertEquals(0, before.add(new BigDecimal("1500")).compareTo(AepsTestSupport.aepsBalance()));
    }

    @Test
    public void withdrawalOverTheCardBalanceOpensNoReceipt() throws Exception {
        // 15000 is above the 10000.00 card balance set in logIn, so the flow ends after the device
        // answers, with no receipt.
        MATMActivity activity = open(R.id.cashWithdrawalFrame);
        activity.amountInput.setText("15000");

        activity.findViewById(R.id.btnProceed).performClick();
        answerDevice(activity);
        // Idling the main looper runs anything the screen posted while handling the device's
        // answer, so a late receipt start or the toast is in place before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Every started intent is drained in turn, since the screen may start others; none of them
        // may be the receipt.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity())
            assertTrue(!MATMReceipt.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("Insufficient balance", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsTheTransactionAndItsDetailsOpenTheReceipt() throws Exception {
        // A withdrawal at the card reader, which the device tells the backend.
        MATMActivity activity = open(R.id.cashWithdrawalFrame);
        activity.amountInput.setText("700");
        activity.findViewById(R.id.btnProceed).performClick();
        answerDevice(activity);
        // The bank RRN from the live receipt is kept to compare with the receipt reopened from the
        // history.
        String rrn = AepsTestSupport.waitForStarted(activity).getStringExtra("BankRrn");
        // The first MATM transaction the server stored for this account supplies the id that the
        // history row must show.
        JSONObject txn = AepsTestSupport.server().state.transactions(AepsTestSupport.account(), backend.AepsHandlers.MATM).get(0);

        MATMTransactionHistory history = Robolectric.buildActivity(MATMTransactionHistory.class, tile(1)).setup().get();
        ListView list = history.lvTransactionList;
        // The history fills its adapter after setup, so the test waits until it holds exactly the
        // one transaction.
        AepsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row. That row is not attached to the
        // list, so clicking it relies on a click handler set on the row view itself.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(txn.getString("txn_id"), ((TextView) row.findViewById(R.id.tvTransactionID)).getText().toString());

        row.performClick();
        MATMTransactionHistoryDetails details = Robolectric.buildActivity(MATMTransactionHistoryDetails.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // The receipt opened from the details must carry the same service, amount and RRN as the
        // one the live withdrawal produced.
        details.findViewById(R.id.btnReceipt).performClick();
        Intent receipt = shadowOf(details).getNextStartedActivity();

        assertEquals(MATMReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("CW", receipt.getStringExtra("SERVICE"));
        assertEquals("700.00", receipt.getStringExtra("TransAmount"));
        assertEquals(rrn, receipt.getStringExtra("BankRrn"));
    }

    @Test
    public void emptyRemarkIsRefusedBeforeTheDeviceStarts() throws Exception {
        // The form from open() is complete except for the remark, which is cleared here.
        MATMActivity activity = open(R.id.balanceEnquiryFrame);
        activity.remarkInput.setText("");

        activity.findViewById(R.id.btnProceed).performClick();

        assertEquals(activity.getString(R.string.please_enter_remark), activity.remarkInput.getError().toString());
        // A null next start-for-result intent shows that validation stopped the flow before
        // HostActivity was launched.
        assertNull(AepsTestSupport.nextStartedForResult(activity));
    }
}
