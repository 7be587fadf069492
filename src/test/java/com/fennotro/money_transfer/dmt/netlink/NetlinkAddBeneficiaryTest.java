/*
 * Walks the seeded sender from the sender check to its beneficiary list and through the add
 * screen. Choosing a bank, verifying the account and adding it all come before the result is
 * handed back to the list. Robolectric does not deliver activity results by itself, so the test
 * passes the add screen's result to the list and waits for the reload. That reload is what grows
 * the list by one.
 */
package com.fennotro.money_transfer.dmt.netlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.fennotro.money_transfer.dmt.DmtTestSupport;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * NetlinkBeneficiaries' add button: the bank list, the account check that fills the holder's
 * name, and the add that returns to the reloaded list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetlinkAddBeneficiaryTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    @Test
    public void verifiedAccountIsAddedAndJoinsTheReloadedList() throws Exception {
        NetlinkMobileVerification check = Robolectric.buildActivity(NetlinkMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        // The list is built from the intent the check started, so it carries the sender the check
        // resolved.
        NetlinkBeneficiaries list = Robolectric.buildActivity(NetlinkBeneficiaries.class, DmtTestSupport.waitForStarted(check)).setup().get();
        DmtTestSupport.waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() > 0);
        // The count is taken once the first load is done, so the later comparison measures only
        // the new row.
        int before = list.beneficiaryList.getAdapter().getCount();
        list.addButton.performClick();
        Intent addIntent = DmtTestSupport.waitForStarted(list, NetlinkAddBeneficiary.class);
        NetlinkAddBeneficiary add = Robolectric.buildActivity(NetlinkAddBeneficiary.class, addIntent).setup().get();
        // Waiting for more than two banks guarantees that index 2 exists below.
        DmtTestSupport.waitFor(() -> add.beneficiaryBank.getAdapter() != null && add.beneficiaryBank.getAdapter().getCount() > 2);
        // Passing false as setText's filter flag keeps the dropdown from filtering. Setting the
        // text alone does not fire the item listener, so the next line calls it with position 2 to
        // record the chosen bank.
        add.beneficiaryBank.setText(add.beneficiaryBank.getAdapter().getItem(2).toString(), false);
        add.beneficiaryBank.getOnItemClickListener().onItemClick(null, null, 2, 2);
        add.beneficiaryName.setText("Asha");
        add.iFSCCode.setText("ICIC0000001");
        add.accountNumber.setText("30211122233");

        // Verify shows a dialog, and its OK button copies the bank's account holder into the name
        // field.
        add.onVerifyClick(null);
        ((Button) DmtTestSupport.waitForDialog().findViewById(R.id.btnOK)).performClick();
        // The typed short name is replaced by the holder name in upper case, as returned by the
        // verification.
        assertEquals("ASHA PATIL", add.beneficiaryName.getText().toString());
        add.onAddClick(null);
        DmtTestSupport.waitFor(add::isFinishing);
        // This hands the finished add screen's result code and intent to the list, as the platform
        // would. The list's reload depends on receiving it.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        DmtTestSupport.waitFor(() -> list.beneficiaryList.getAdapter().getCount() == before + 1);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
