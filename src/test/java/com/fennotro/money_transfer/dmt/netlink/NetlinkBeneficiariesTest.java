/*
 * Opens the seeded sender's beneficiary list through the Netlink sender check and deletes its only
 * row through the row's delete button and the confirmation dialog. It then waits until the
 * reloaded adapter is empty.
 */
package com.fennotro.money_transfer.dmt.netlink;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.DmtTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * NetlinkBeneficiaries as the sender check opens it: a row's delete button, once confirmed,
 * removes the beneficiary and the list reloads without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetlinkBeneficiariesTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    @Test
    public void confirmedDeleteLeavesTheReloadedList() throws Exception {
        NetlinkMobileVerification check = Robolectric.buildActivity(NetlinkMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        NetlinkBeneficiaries list = Robolectric.buildActivity(NetlinkBeneficiaries.class, DmtTestSupport.waitForStarted(check)).setup().get();
        // The seed holds exactly one beneficiary, so an empty list later proves that this row was
        // removed.
        DmtTestSupport.waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1);

        // getView with a null convertView inflates a fresh row bound to position 0. Clicking its
        // delete button runs the adapter's own handler.
        list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnDelete).performClick();
        // Nothing is removed until the positive button of the confirmation is pressed.
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        DmtTestSupport.waitFor(() -> list.beneficiaryList.getAdapter().getCount() == 0);
    }
}
