package com.fennotro.money_transfer.matm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fennotro.money_transfer.aeps.AepsTestSupport;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.teldevik.microatmlib.activities.HostActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * Micro-ATM cash withdrawal from MATMMenu: the partner credentials from MATM_REQUEST start
 * the micro-ATM device stand-in (HostActivity), whose answer opens MATMReceipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MicroAtmTest {

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        HostActivity.cardBalance = new BigDecimal("10000.00");
        // The card reader is reached over Bluetooth (runtime permissions from Android 12).
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
    }

    private MATMActivity open(int menuItem) {
        MATMMenu menu = Robolectric.buildActivity(MATMMenu.class).setup().get();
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
        Intent hostIntent = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals(hostIntent.toString(), HostActivity.class.getName(), hostIntent.getComponent() == null ? null : hostIntent.getComponent().getClassName());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, hostIntent).setup().get();
        shadowOf(activity).receiveResult(hostIntent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
    }

    @Test
    public void cashWithdrawalOpensTheReceipt() throws Exception {
        MATMActivity activity = open(R.id.cashWithdrawalFrame);
        activity.amountInput.setText("1500");

        activity.findViewById(R.id.btnProceed).performClick();
        answerDevice(activity);
        Intent receipt = AepsTestSupport.waitForStarted(activity);

        assertEquals(MATMReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("CW", receipt.getStringExtra("SERVICE"));
        assertEquals("1500.00", receipt.getStringExtra("TransAmount"));
        assertEquals("8500.00", receipt.getStringExtra("BalAmount"));
        assertTrue(activity.isFinishing());

        MATMReceipt screen = Robolectric.buildActivity(MATMReceipt.class, receipt).setup().get();
        assertEquals(screen.getString(R.string.cash_withdrawal), ((TextView) screen.findViewById(R.id.tvService)).getText().toString());
        assertEquals(screen.getString(R.string.success), ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void withdrawalOverTheCardBalanceOpensNoReceipt() throws Exception {
        MATMActivity activity = open(R.id.cashWithdrawalFrame);
        activity.amountInput.setText("15000");

        activity.findViewById(R.id.btnProceed).performClick();
        answerDevice(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity())
            assertTrue(!MATMReceipt.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("Insufficient balance", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyRemarkIsRefusedBeforeTheDeviceStarts() throws Exception {
        MATMActivity activity = open(R.id.balanceEnquiryFrame);
        activity.remarkInput.setText("");

        activity.findViewById(R.id.btnProceed).performClick();

        assertEquals(activity.getString(R.string.please_enter_remark), activity.remarkInput.getError().toString());
        assertNull(AepsTestSupport.nextStartedForResult(activity));
    }
}
