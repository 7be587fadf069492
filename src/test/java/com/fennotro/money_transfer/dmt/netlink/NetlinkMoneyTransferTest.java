/*
 * Covers the Netlink transfer path: sender check, beneficiary list, select, charges, confirmation,
 * PIN and receipt, while watching the DMT wallet balance. The PIN screen is never driven; the test
 * returns its result directly with Status true. A second test builds the transfer screen straight
 * from an intent to show that a zero amount is refused before any charges request.
 */
package com.fennotro.money_transfer.dmt.netlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DmtTestSupport;

import java.math.BigDecimal;

import com.fennotro.EnterPIN;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Netlink's sender check, beneficiary list and transfer (charges, confirmation, PIN,
 * receipt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetlinkMoneyTransferTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    @Test
    public void senderCheckListsTheBeneficiariesAndTheTransferOpensTheReceipt() throws Exception {
        NetlinkMobileVerification check = Robolectric.buildActivity(NetlinkMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        // The seeded sender is known, so the check opens the beneficiary list rather than
        // registration.
        Intent listIntent = DmtTestSupport.waitForStarted(check);
        assertEquals(NetlinkBeneficiaries.class.getName(), listIntent.getComponent().getClassName());

        NetlinkBeneficiaries list = Robolectric.buildActivity(NetlinkBeneficiaries.class, listIntent).setup().get();
        DmtTestSupport.waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() > 0);
        View row = list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList);
        // The select button of the first row opens the transfer screen for that beneficiary.
        row.findViewById(in.srplus.R.id.btnSelect).performClick();
        Intent transferIntent = DmtTestSupport.waitForStarted(list, NetlinkMoneyTransfer.class);

        NetlinkMoneyTransfer transfer = Robolectric.buildActivity(NetlinkMoneyTransfer.class, transferIntent).setup().get();
        transfer.amountInput.setText("250");
        transfer.viewChargesButton.performClick();
        // The transfer button only becomes visible after the charges have loaded, so this wait
        // also waits for the charges request.
        DmtTestSupport.waitFor(() -> transfer.transferButton.getVisibility() == View.VISIBLE);
        // The balance is read just before the transfer so that the later difference counts only
        // this debit.
        BigDecimal before = DmtTestSupport.dmtBalance();
        transfer.transferButton.performClick();
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = DmtTestSupport.waitForStarted(transfer, EnterPIN.class);
        // Stands in for a successful PIN entry: RESULT_OK with Status true lets the transfer
        // proceed to the server.
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        Intent receipt = DmtTestSupport.waitForStarted(transfer, DMTReceipt.class);

        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("250", receipt.getStringExtra("Amount"));
        // The wallet must drop by exactly 261.80 for the 250 sent, which is 11.80 on top of the
        // amount. compareTo ignores the scale, so 261.8 and 261.80 count as equal.
        assertEquals(0, before.subtract(new BigDecimal("261.80")).compareTo(DmtTestSupport.dmtBalance()));
    }

    @Test
    public void zeroAmountIsRefusedBeforeTheCharges() throws Exception {
        // Builds the intent the list would send, with the mobile number and a serializable
        // beneficiary, so the test skips the sender check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetlinkMoneyTransfer.class)
                .putExtra("MobileNumber", DmtTestSupport.MOBILE)
                .putExtra("Beneficiary", new com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary("Meena Kumar", "",
                        "State Bank of India", "123456789012", "SBIN0000001", DmtTestSupport.BENEFICIARY_ID, DmtTestSupport.MOBILE));
        NetlinkMoneyTransfer transfer = Robolectric.buildActivity(NetlinkMoneyTransfer.class, intent).setup().get();
        transfer.amountInput.setText("0");

        transfer.viewChargesButton.performClick();

        // The error is asserted right after the click with no wait, so the zero check runs
        // synchronously before any charges request.
        assertEquals(transfer.getString(in.srplus.R.string.please_enter_amount), transfer.amountInput.getError().toString());
    }
}
