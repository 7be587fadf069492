/*
 * Opens the seed remitter's beneficiary list through the remitter check, which
 * openFromRemitterCheck does for both tests. One test makes a transfer first and reads the limit
 * usage the list header shows. The other deletes the only row through its confirmation dialog,
 * where no OTP is involved, and waits for the reload to empty the list.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import static org.junit.Assert.assertEquals;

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
 * INSTPayBeneficiaries as the remitter check opens it: a row's delete button, once confirmed,
 * removes the beneficiary and the list reloads without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class INSTPayBeneficiariesTest {

    @Before
    public void logIn() throws Exception {
        // Logs in before each test, since both the transfer and the list use the logged-in account
        // on the test server.
        DmtTestSupport.login();
    }

    /** The seed remitter's list, as the remitter check opens it. */
    private INSTPayBeneficiaries openFromRemitterCheck() throws Exception {
        INSTPayMobileVerification check = Robolectric.buildActivity(INSTPayMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.termsCheckBox.setChecked(true);
        check.onBooleanResult(true);
        INSTPayBeneficiaries list = Robolectric.buildActivity(INSTPayBeneficiaries.class, DmtTestSupport.waitForStarted(check)).setup().get();
        // The seed remitter must have exactly one beneficiary, so the delete test can wait for a
        // count of zero.
        DmtTestSupport.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void usedShareOfTheLimitIsShown() throws Exception {
        // Runs before the list opens, so the list's first load already includes this 1000.
        DmtTestSupport.transfer("1000");
        INSTPayBeneficiaries list = openFromRemitterCheck();

        // The header shows the used amount as sent and the share of the limit as a whole percent.
        assertEquals("1000", list.utilizedText.getText().toString());
        assertEquals("4%", list.countText.getText().toString());
    }

    @Test
    public void confirmedDeleteLeavesTheReloadedList() throws Exception {
        INSTPayBeneficiaries list = openFromRemitterCheck();

        list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.btnDelete).performClick();
        // The delete is confirmed by the dialog's positive button alone. After that, only the
        // reload is awaited.
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        DmtTestSupport.waitFor(() -> list.listView.getAdapter().getCount() == 0);
    }
}
