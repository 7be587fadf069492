/*
 * Checks the settlement beneficiary screens under Robolectric against a reset test server. openAdd
 * follows the list's add button to the started TeldevikAEPSAddBeneficiary, waits for its bank
 * suggestions and chooses the first, leaving only the account fields to the tests. A valid add
 * finishes the add screen, and its result is passed back to the list, which must then show the new
 * row. A short IFSC is stopped on the add screen itself.
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * Teldevik settlement beneficiaries: the add button opens TeldevikAEPSAddBeneficiary,
 * the bank is picked from the suggestions, and the list then shows the new account waiting for
 * its documents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeldevikBeneficiaryTest {

    @Before
    public void logIn() throws Exception {
        // Resetting before login means each test starts with no beneficiaries, which the first
        // test relies on when it waits for exactly one row after its add.
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
    }

    private TeldevikAEPSAddBeneficiary openAdd(TeldevikAEPSBeneficiaries list) throws Exception {
        list.findViewById(R.id.fabAdd).performClick();
        Intent intent = AepsTestSupport.waitForStartedForResult(list);
        TeldevikAEPSAddBeneficiary add = Robolectric.buildActivity(TeldevikAEPSAddBeneficiary.class, intent).setup().get();
        // The suggestions arrive asynchronously, so the wait is for a non-empty adapter before
        // item 0 is read.
        AepsTestSupport.waitFor(() -> add.bankInput.getAdapter() != null && add.bankInput.getAdapter().getCount() > 0);
        // setText with false fills the field without filtering the dropdown. The item click
        // listener is then called by hand with position 0, as a tap on the first suggestion would
        // be; with a null parent and view, the listener receives only the position.
        add.bankInput.setText(add.bankInput.getAdapter().getItem(0).toString(), false);
        add.bankInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return add;
    }

    @Test
    public void addedBeneficiaryIsListedWaitingForDocuments() throws Exception {
        TeldevikAEPSBeneficiaries list = Robolectric.buildActivity(TeldevikAEPSBeneficiaries.class).setup().get();
        TeldevikAEPSAddBeneficiary add = openAdd(list);
        add.accountNumber.setText("30112345678");
        add.ifscCode.setText("SBIN0000001");
        add.beneficiaryName.setText("Ravi Kumar");

        add.findViewById(R.id.btnAdd).performClick();
        // The add request completes asynchronously, so the test waits until the screen finishes,
        // which marks a successful add.
        AepsTestSupport.waitFor(add::isFinishing);
        // The add screen's result is handed to the list against an intent naming the add screen,
        // after which the list is expected to show the new beneficiary.
        shadowOf(list).receiveResult(new Intent(list, TeldevikAEPSAddBeneficiary.class), Activity.RESULT_OK, shadowOf(add).getResultIntent());

        ListView listView = list.findViewById(R.id.lvBeneficiaries);
        AepsTestSupport.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("30112345678", ((TextView) row.findViewById(R.id.tvAccountNumber)).getText().toString());
        // A visible upload button marks a beneficiary whose documents are still missing.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnUploadDocuments).getVisibility());
    }

    @Test
    public void shortIfscIsRefused() throws Exception {
        TeldevikAEPSBeneficiaries list = Robolectric.buildActivity(TeldevikAEPSBeneficiaries.class).setup().get();
        TeldevikAEPSAddBeneficiary add = openAdd(list);
        add.accountNumber.setText("30112345678");
        add.ifscCode.setText("SBIN");
        add.beneficiaryName.setText("Ravi Kumar");

        add.findViewById(R.id.btnAdd).performClick();

        // A four-character IFSC puts an error on the field, and the screen does not finish.
        assertTrue(add.ifscCode.getError() != null);
        assertTrue(!add.isFinishing());
    }
}
