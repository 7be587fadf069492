/*
 * Tests the AEPS beneficiary list. Before each test the backend is reset and the retailer logged
 * in, so the list starts empty and a single row proves the add. openAdd presses the list's add
 * button and builds AEPSAddBeneficiary from the intent started for a result. It then waits for the
 * bank list and fills every field except the IFSC, which each test sets itself. The add screen's
 * result is handed back with Robolectric's receiveResult, as the system would on return. The Eko
 * screen is built on its own and checked through a freshly built list.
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

import com.fennotro.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The AEPS wallet's beneficiaries: the add button opens AEPSAddBeneficiary, whose bank account
 * the list then shows; the Eko add screen (EkoAEPSAddBeneficiary, which hands its result to the
 * same list) adds one from Eko's bank list; a short IFSC is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AepsBeneficiaryTest {
    private AEPSBeneficiaries list;

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        list = Robolectric.buildActivity(AEPSBeneficiaries.class).setup().get();
    }

    /**
     * started is a one-element array used as an out parameter, because the caller needs the intent
     * later to deliver the result to the list.
     */
    private AEPSAddBeneficiary openAdd(Intent[] started) throws Exception {
        list.findViewById(R.id.fabAdd).performClick();
        started[0] = AepsTestSupport.waitForStartedForResult(list);
        AEPSAddBeneficiary add = Robolectric.buildActivity(AEPSAddBeneficiary.class, started[0]).setup().get();
        // The bank names arrive from a reply, so the adapter is waited for before an item is
        // picked.
        AepsTestSupport.waitFor(() -> add.bankNameInput.getAdapter() != null && add.bankNameInput.getAdapter().getCount() > 0);
        // Passing false sets the text without filtering the dropdown. The item click is then fired
        // by hand because setting the text alone does not select a bank in the screen.
        add.bankNameInput.setText(add.bankNameInput.getAdapter().getItem(0).toString(), false);
        add.bankNameInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        add.beneficiaryNameInput.setText("Ravi Kumar");
        add.accountNumberInput.setText("30112345678");
        return add;
    }

    /** The list's only row once the list has loaded again with it. */
    private View listedRow() throws Exception {
        ListView listView = list.beneficiaryList;
        AepsTestSupport.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        // getView builds the row the adapter would display, so its text views can be read without
        // a full layout pass.
        return listView.getAdapter().getView(0, null, listView);
    }

    @Test
    public void addedBankAccountIsListed() throws Exception {
        Intent[] started = new Intent[1];
        AEPSAddBeneficiary add = openAdd(started);
        add.ifscCodeInput.setText("SBIN0000001");

        add.findViewById(R.id.btnAdd).performClick();
        AepsTestSupport.waitFor(add::isFinishing);
        // Delivering add's result intent under the original start's request code is what makes the
        // list load again.
        shadowOf(list).receiveResult(started[0], Activity.RESULT_OK, shadowOf(add).getResultIntent());

        View row = listedRow();
        assertEquals("30112345678", ((TextView) row.findViewById(R.id.tvAccountNumber)).getText().toString());
    }

    @Test
    public void ekoAddedBeneficiaryIsListed() throws Exception {
        EkoAEPSAddBeneficiary add = Robolectric.buildActivity(EkoAEPSAddBeneficiary.class).setup().get();
        AepsTestSupport.waitFor(() -> add.bankNameInput.getAdapter() != null && add.bankNameInput.getAdapter().getCount() > 0);
        add.beneficiaryNameInput.setText("Ravi Kumar");
        // Index 1 is used here, and the same position is passed to the item click listener so the
        // chosen text and the selected bank agree.
        add.bankNameInput.setText(add.bankNameInput.getAdapter().getItem(1).toString(), false);
        add.bankNameInput.getOnItemClickListener().onItemClick(null, null, 1, 1);
        add.ifscCodeInput.setText("HDFC0000001");
        add.accountNumberInput.setText("50100200300");

        add.findViewById(R.id.btnAdd).performClick();
        AepsTestSupport.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The Eko screen was not opened from the list, so a new list is built. Its load must show
        // the beneficiary the backend saved.
        list = Robolectric.buildActivity(AEPSBeneficiaries.class).setup().get();

        View row = listedRow();
        assertEquals("50100200300", ((TextView) row.findViewById(R.id.tvAccountNumber)).getText().toString());
    }

    @Test
    public void shortIfscIsRefused() throws Exception {
        AEPSAddBeneficiary add = openAdd(new Intent[1]);
        // Six characters, against the eleven an IFSC code has.
        add.ifscCodeInput.setText("SBIN00");

        add.findViewById(R.id.btnAdd).performClick();

        assertEquals(add.getString(R.string.please_enter_valid_ifsc_code), add.ifscCodeInput.getError().toString());
        // The screen must stay open so the user can correct the field.
        assertTrue(!add.isFinishing());
    }
}
