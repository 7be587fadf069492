/*
 * Tests TeldevikMoneyTransfer as the first select button of the seeded list opens it. The
 * openWithCharges helper sets the mode and amount, loads the charges and fills the remitter's
 * details, leaving only the pincode and the transfer to each test. A successful transfer passes a
 * confirmation dialog and a simulated PIN result, then opens the receipt. The wallet must fall by
 * the amount plus the charges shown. Changing the mode hides the transfer section again, and a
 * five-digit pincode stops the flow before the PIN screen.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DmtTestSupport;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * Teldevik's transfer as TeldevikBeneficiaries' select button opens it: mode, charges, the
 * remitter's details, confirmation, PIN, transfer and receipt; a short pincode stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeldevikMoneyTransferTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /** The seed remitter's list (as TeldevikMobileVerification opens it), its first select button, IMPS, an amount and its charges. */
    private TeldevikMoneyTransfer openWithCharges(String amount) throws Exception {
        // These are the same extras TeldevikMobileVerification would pass for the seeded remitter.
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), TeldevikBeneficiaries.class)
                .putExtra("fname", "Ravi").putExtra("lname", "Kumar").putExtra("mobile", DmtTestSupport.MOBILE).putExtra("limit", "25000.00");
        TeldevikBeneficiaries list = Robolectric.buildActivity(TeldevikBeneficiaries.class, listIntent).setup().get();
        DmtTestSupport.waitFor(() -> list.beneficiariesList.getAdapter() != null && list.beneficiariesList.getAdapter().getCount() > 0);
        list.beneficiariesList.getAdapter().getView(0, null, list.beneficiariesList).findViewById(R.id.btnSelect).performClick();
        TeldevikMoneyTransfer transfer = Robolectric.buildActivity(TeldevikMoneyTransfer.class, DmtTestSupport.waitForStarted(list, TeldevikMoneyTransfer.class)).setup().get();

        // With filtering off, the mode text is set without narrowing the dropdown. IMPS is chosen
        // before asking for charges, since a change of mode resets them.
        transfer.modeInput.setText(transfer.getString(R.string.imps), false);
        transfer.amountInput.setText(amount);
        transfer.viewChargesButton.performClick();
        // transferLayout only appears once the charges have loaded. Birth date, address and remark
        // are in that layout, so they are filled only after the wait.
        DmtTestSupport.waitFor(() -> transfer.transferLayout.getVisibility() == View.VISIBLE);
        transfer.birthDateInput.setText("05/03/1990");
        transfer.addressInput.setText("14 Hill View, Pune");
        transfer.remarkInput.setText("fees");
        return transfer;
    }

    @Test
    public void transferDebitsTheWalletAndOpensTheReceipt() throws Exception {
        TeldevikMoneyTransfer transfer = openWithCharges("700");
        // Six digits pass the pincode check. shortPincodeIsRefusedBeforeThePin shows five being
        // refused.
        transfer.pincodeInput.setText("411001");
        // Read just before the transfer, so the later difference counts only this debit.
        BigDecimal before = DmtTestSupport.dmtBalance();

        transfer.transferButton.performClick();
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = DmtTestSupport.waitForStarted(transfer, EnterPIN.class);
        // Stands in for the PIN screen: RESULT_OK with Status true lets the transfer go ahead.
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        Intent receipt = DmtTestSupport.waitForStarted(transfer, DMTReceipt.class);

        assertEquals("700", receipt.getStringExtra("Amount"));
        assertEquals(transfer.getString(R.string.success), receipt.getStringExtra("Status"));
        // The charges are read back from the screen, so the test does not fix their amount. For
        // example, with charges of 10 the balance must fall by 710.
        BigDecimal charges = new BigDecimal(transfer.chargesText.getText().toString());
        assertEquals(0, before.subtract(new BigDecimal("700")).subtract(charges).compareTo(DmtTestSupport.dmtBalance()));
    }

    @Test
    public void changingTheModeAsksForItsChargesAgain() throws Exception {
        TeldevikMoneyTransfer transfer = openWithCharges("700");

        // Picking NEFT after IMPS invalidates the charges that were loaded.
        transfer.modeInput.setText(transfer.getString(R.string.neft), false);

        // The transfer section hides and the charges button returns, so a transfer cannot go ahead
        // with the charges of another mode.
        assertEquals(View.GONE, transfer.transferLayout.getVisibility());
        assertEquals(View.VISIBLE, transfer.viewChargesButton.getVisibility());
    }

    @Test
    public void shortPincodeIsRefusedBeforeThePin() throws Exception {
        TeldevikMoneyTransfer transfer = openWithCharges("700");
        // Five digits, one short of the six the check needs.
        transfer.pincodeInput.setText("41100");

        transfer.transferButton.performClick();

        assertEquals(transfer.getString(R.string.please_enter_valid_pincode), transfer.pincodeInput.getError().toString());
        // No EnterPIN intent was started, so the pincode check runs before the PIN is asked for.
        assertNull(DmtTestSupport.started(transfer, EnterPIN.class));
    }
}
