/*
 * Opens TeldevikBeneficiaries with the extras the mobile check would pass for the seeded remitter
 * and waits for its first load. It then adds a beneficiary through TeldevikAddBeneficiary and
 * hands the result back. The new row's select button must open TeldevikMoneyTransfer with that
 * beneficiary and the remitter's number. A second test shows that the add screen refuses a bank
 * name that was typed rather than chosen from its list.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.dmt.DmtTestSupport;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * TeldevikBeneficiaries as TeldevikMobileVerification opens it: the remitter's list, add
 * beneficiary and back to the list, and select opening the transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeldevikBeneficiariesTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /** The intent TeldevikMobileVerification builds for the seed remitter. */
    private TeldevikBeneficiaries open() throws Exception {
        // fname, lname, mobile and limit are the extras the list reads. The limit is passed as a
        // string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeldevikBeneficiaries.class)
                .putExtra("fname", "Ravi").putExtra("lname", "Kumar").putExtra("mobile", DmtTestSupport.MOBILE).putExtra("limit", "25000.00");
        TeldevikBeneficiaries activity = Robolectric.buildActivity(TeldevikBeneficiaries.class, intent).setup().get();
        // The helper returns only once the adapter exists and holds at least one row, so the
        // callers can count and index rows at once.
        DmtTestSupport.waitFor(() -> activity.beneficiariesList.getAdapter() != null && activity.beneficiariesList.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void addedBeneficiaryJoinsTheListAndSelectOpensTheTransfer() throws Exception {
        TeldevikBeneficiaries list = open();
        // The count is taken after the first load, so before + 1 later means exactly one added
        // row.
        int before = list.beneficiariesList.getAdapter().getCount();

        list.addButton.performClick();
        Intent addIntent = DmtTestSupport.waitForStarted(list, TeldevikAddBeneficiary.class);
        TeldevikAddBeneficiary add = Robolectric.buildActivity(TeldevikAddBeneficiary.class, addIntent).setup().get();
        // More than two banks must be loaded before index 2 can be picked.
        DmtTestSupport.waitFor(() -> add.bankInput.getAdapter() != null && add.bankInput.getAdapter().getCount() > 2);
        // With filtering off, the text is shown without narrowing the dropdown. The item listener
        // is then called with position 2, because only that call records the bank choice.
        add.bankInput.setText(add.bankInput.getAdapter().getItem(2).toString(), false);
        add.bankInput.getOnItemClickListener().onItemClick(null, null, 2, 2);
        add.beneficiaryName.setText("Asha Patil");
        add.ifscCode.setText("ICIC0000001");
        add.accountNumber.setText("30211122233");
        add.onAddClick(null);
        DmtTestSupport.waitFor(add::isFinishing);
        // The add screen finishes with RESULT_OK once the server accepts the beneficiary.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The list reloads only when it receives this result, and the test has to deliver it by
        // hand.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        DmtTestSupport.waitFor(() -> list.beneficiariesList.getAdapter().getCount() == before + 1);
        // The new row is expected last, at index before, as the reload appends it after the
        // existing rows.
        View row = list.beneficiariesList.getAdapter().getView(before, null, list.beneficiariesList);
        row.findViewById(R.id.btnSelect).performClick();
        Intent transfer = DmtTestSupport.waitForStarted(list, TeldevikMoneyTransfer.class);

        // The transfer intent carries the chosen beneficiary as a serializable TeldevikBeneficiary
        // along with the remitter's number.
        assertEquals("Asha Patil", ((TeldevikBeneficiary) transfer.getSerializableExtra("Beneficiary")).getName());
        assertEquals(DmtTestSupport.MOBILE, transfer.getStringExtra("MobileNumber"));
    }

    @Test
    public void bankNotPickedFromTheListIsRefused() throws Exception {
        // The add screen needs only the remitter's number, so it is opened directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeldevikAddBeneficiary.class).putExtra("MobileNumber", DmtTestSupport.MOBILE);
        TeldevikAddBeneficiary add = Robolectric.buildActivity(TeldevikAddBeneficiary.class, intent).setup().get();
        add.beneficiaryName.setText("Asha Patil");
        // Text typed without an item click leaves no bank chosen, even though the field is not
        // empty.
        add.bankInput.setText("Some Bank");
        add.ifscCode.setText("ICIC0000001");
        add.accountNumber.setText("30211122233");

        add.onAddClick(null);

        // The refusal sets an error on the bank field and is checked right away, so it happens
        // before any request.
        assertEquals(add.getString(R.string.please_enter_valid_bank), add.bankInput.getError().toString());
    }
}
