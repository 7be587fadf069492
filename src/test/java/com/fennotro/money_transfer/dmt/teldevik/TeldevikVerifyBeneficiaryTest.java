/*
 * Opens the seeded remitter's list, presses the first row's verify button and fills the remitter's
 * details on TeldevikVerifyBeneficiary. After verify, a dialog shows the bank's account holder in
 * upper case. Pressing its OK button finishes the screen with RESULT_OK, which is the result the
 * list receives.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.DmtTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * TeldevikBeneficiaries' verify button: the remitter's details, the bank's account holder
 * shown, and the verified result handed back to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeldevikVerifyBeneficiaryTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    @Test
    public void verifiedAccountShowsItsHolderAndReturnsToTheList() throws Exception {
        // These are the extras TeldevikMobileVerification would pass for the seeded remitter.
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), TeldevikBeneficiaries.class)
                .putExtra("fname", "Ravi").putExtra("lname", "Kumar").putExtra("mobile", DmtTestSupport.MOBILE).putExtra("limit", "25000.00");
        TeldevikBeneficiaries list = Robolectric.buildActivity(TeldevikBeneficiaries.class, listIntent).setup().get();
        DmtTestSupport.waitFor(() -> list.beneficiariesList.getAdapter() != null && list.beneficiariesList.getAdapter().getCount() > 0);
        // The row comes from getView with no recycled view, and its verify button starts the
        // verify screen for that beneficiary.
        list.beneficiariesList.getAdapter().getView(0, null, list.beneficiariesList).findViewById(R.id.btnVerify).performClick();
        TeldevikVerifyBeneficiary verify = Robolectric.buildActivity(TeldevikVerifyBeneficiary.class,
                DmtTestSupport.waitForStarted(list, TeldevikVerifyBeneficiary.class)).setup().get();
        // Birth date, address and pincode are the remitter's details that verification sends
        // along.
        verify.birthDate.setText("05/03/1990");
        verify.address.setText("14 Hill View, Pune");
        verify.pincode.setText("411001");

        verify.onVerifyClick(null);
        // The dialog appears only after the server answers, hence the wait.
        AlertDialog dialog = DmtTestSupport.waitForDialog();
        assertEquals("MEENA KUMAR", ((TextView) dialog.findViewById(R.id.tvAccountHolderName)).getText().toString());
        ((Button) dialog.findViewById(R.id.btnOK)).performClick();

        // Both are checked right after OK, so closing with RESULT_OK happens within the click.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals(true, verify.isFinishing());
    }
}
