/*
 * Drives the Eko add-recipient flow from the customer check. The check opens the recipient list,
 * the add button opens the add screen, and a bank is picked once the bank list reply has come. A
 * valid entry finishes the add screen with a result that the test hands back to the list by hand,
 * and the list reloads with one more row. A nine-digit recipient mobile is refused with an error
 * on its field. openAdd returns the list and the add intent through one-element arrays, because
 * the first test needs both.
 */
package com.fennotro.money_transfer.dmt.eko;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennotro.money_transfer.dmt.DmtTestSupport;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * EkoRecipients' add button: the bank list, the new recipient added and the list reloaded;
 * a short recipient mobile number is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EkoAddRecipientTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /** The customer check's recipient list and its add button; the add screen once its banks came. */
    private EkoAddRecipient openAdd(EkoRecipients[] list, Intent[] addIntent) throws Exception {
        // The seed sender is a known customer, so the check opens its recipients.
        EkoMobileVerification check = Robolectric.buildActivity(EkoMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        EkoRecipients recipients = Robolectric.buildActivity(EkoRecipients.class, DmtTestSupport.waitForStarted(check)).setup().get();
        // Waits until the list reply has filled the list, so its button and count are valid.
        DmtTestSupport.waitFor(() -> recipients.beneficiaryListView.getAdapter() != null && recipients.beneficiaryListView.getAdapter().getCount() > 0);
        recipients.addButton.performClick();
        // Keeps the add intent, because receiveResult later must be given the same intent the list
        // started.
        addIntent[0] = DmtTestSupport.waitForStarted(recipients, EkoAddRecipient.class);
        list[0] = recipients;
        EkoAddRecipient add = Robolectric.buildActivity(EkoAddRecipient.class, addIntent[0]).setup().get();
        DmtTestSupport.waitFor(() -> add.beneficiaryBank.getAdapter() != null && add.beneficiaryBank.getAdapter().getCount() > 0);
        // Passing false sets the text without filtering the dropdown. The item listener is then
        // called by hand with position 0, as a tap on the first bank would.
        add.beneficiaryBank.setText(add.beneficiaryBank.getAdapter().getItem(0).toString(), false);
        add.beneficiaryBank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking the bank fills the first letters of its IFSC.
        add.ifscCode.append("0001234");
        add.beneficiaryName.setText("Sunil Jadhav");
        add.accountNumber.setText("50100022233");
        return add;
    }

    @Test
    public void addedRecipientJoinsTheReloadedList() throws Exception {
        EkoRecipients[] list = new EkoRecipients[1];
        Intent[] addIntent = new Intent[1];
        EkoAddRecipient add = openAdd(list, addIntent);
        // Counted before adding, so the reload can be checked for exactly one extra row.
        int before = list[0].beneficiaryListView.getAdapter().getCount();
        add.beneficiaryMobile.setText("9123400051");

        add.onAddClick(null);
        DmtTestSupport.waitFor(add::isFinishing);
        // Robolectric does not route a finished activity's result back to its caller, so the list
        // gets the add screen's code and data here.
        shadowOf(list[0]).receiveResult(addIntent[0], shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        DmtTestSupport.waitFor(() -> list[0].beneficiaryListView.getAdapter().getCount() == before + 1);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        boolean found = false;
        // The reloaded list has before + 1 rows, indexes 0 to before, and the new name may be at
        // any of them.
        for (int i = 0; i <= before; i++)
            found |= "Sunil Jadhav".equals(((EkoRecipient) list[0].beneficiaryListView.getAdapter().getItem(i)).getRecipient_name());
        assertEquals(true, found);
    }

    @Test
    public void shortRecipientMobileIsRefused() throws Exception {
        EkoAddRecipient add = openAdd(new EkoRecipients[1], new Intent[1]);
        // Nine digits, so validation refuses it and sets an error on the field.
        add.beneficiaryMobile.setText("912340005");

        add.onAddClick(null);

        assertEquals(add.getString(R.string.please_enter_valid_beneficiary_mobile_number), add.beneficiaryMobile.getError().toString());
    }
}
