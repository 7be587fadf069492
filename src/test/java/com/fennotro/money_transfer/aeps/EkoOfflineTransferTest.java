/*
 * Covers Eko offline bank transfer. A transfer from a saved bank account debits the AEPS wallet
 * and then appears as processing in EkoOfflineBankTransferReport. An empty amount is refused. With
 * no saved bank, the screen sends the user to AddBank and lists the account saved there. open()
 * puts one bank directly into the account's bank store on the server before building the activity,
 * then picks it as a user would, so the tests that use it always start with one selectable bank.
 * The PIN and AddBank screens report back through receiveResult.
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

import androidx.appcompat.app.AlertDialog;

import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;
import com.fennotro.other_services.AddBank;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * Eko offline bank transfer (bank, amount, confirmation, PIN) takes the amount from the
 * AEPS wallet, and its report lists the request as pending. The banks are the retailer's own
 * accounts: with none saved the screen opens AddBank, and the account saved there is listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EkoOfflineTransferTest {

    @Before
    public void logIn() throws Exception {
        // The reset leaves the account with no saved banks, which the AddBank test relies on.
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
    }

    private EkoOfflineBankTransfer open() throws Exception {
        // Adds the bank directly to the list that backend.OtherHandlers.banks returns for the
        // logged-in account, so AddBank is skipped.
        backend.OtherHandlers.banks(AepsTestSupport.account()).put(new JSONObject().put("id", "1").put("bank_id", "1")
                .put("name", "State Bank of India").put("ac_holder_name", "Ravi Kumar").put("account_number", "30012345678")
                .put("ac_type", "1").put("ifsc", "SBIN0000001").put("branch", "Main").put("mobile_number", AepsTestSupport.MOBILE));
        EkoOfflineBankTransfer activity = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        AepsTestSupport.waitFor(() -> activity.bankNameInput.getAdapter() != null && activity.bankNameInput.getAdapter().getCount() > 0);
        // Setting the text alone is not a selection; the item click listener is called by hand at
        // position 0 so the activity takes the first bank as chosen.
        activity.bankNameInput.setText(activity.bankNameInput.getAdapter().getItem(0).toString(), false);
        activity.bankNameInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return activity;
    }

    @Test
    public void transferIsTakenFromTheAepsWalletAndReported() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();
        EkoOfflineBankTransfer activity = open();
        activity.amountInput.setText("250");

        activity.findViewById(R.id.btnTransfer).performClick();
        AepsTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());
        shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        // The activity finishes once the server accepts the request; waiting for that puts the
        // toast and balance checks after it.
        AepsTestSupport.waitFor(activity::isFinishing);

        assertEquals("Transfer request submitted", ShadowToast.getTextOfLatestToast());
        // A balance of 1000 before must read 750 afterwards.
        assertEquals(0, before.subtract(new BigDecimal("250")).compareTo(AepsTestSupport.aepsBalance()));

        // A new report activity reads the server, which holds only this test's request because of
        // the reset, hence the count of 1.
        EkoOfflineBankTransferReport report = Robolectric.buildActivity(EkoOfflineBankTransferReport.class).setup().get();
        ListView list = report.reportList;
        AepsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("250", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        // The processing string is what the report shows for a request that is still pending.
        assertEquals(report.getString(R.string.processing), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void withNoSavedBankAddBankOpensAndTheSavedBankIsListed() throws Exception {
        EkoOfflineBankTransfer activity = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        // With no bank saved, the activity starts AddBank for a result by itself, with no click.
        Intent addBank = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals(AddBank.class.getName(), addBank.getComponent().getClassName());

        AddBank form = Robolectric.buildActivity(AddBank.class, addBank).setup().get();
        AepsTestSupport.waitFor(() -> form.bankItems.size() > 0);
        // Item 1 of AddBank's bank list is chosen, and its name is expected back as HDFC Bank at
        // the end.
        form.bankNameInput.setText(form.bankNameInput.getAdapter().getItem(1).toString(), false);
        form.bankNameInput.getOnItemClickListener().onItemClick(null, null, 1, 1);
        form.accountHolderInput.setText("Ravi Kumar");
        form.accountNumberInput.setText("50100200300");
        form.accountTypeInput.setText(form.getString(R.string.saving), false);
        form.ifscInput.setText("HDFC0000001");
        form.branchInput.setText("Main");
        form.mobileInput.setText(AepsTestSupport.MOBILE);
        form.findViewById(R.id.btnAdd).performClick();
        AepsTestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // AddBank's result Intent goes back to the transfer screen, which reloads its banks; a
        // count of 1 shows that only the new account is listed.
        shadowOf(activity).receiveResult(addBank, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        AepsTestSupport.waitFor(() -> activity.bankNameInput.getAdapter().getCount() == 1);
        assertEquals("HDFC Bank", activity.bankNameInput.getAdapter().getItem(0).toString());
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        EkoOfflineBankTransfer activity = open();
        activity.amountInput.setText("");

        activity.findViewById(R.id.btnTransfer).performClick();

        assertEquals(activity.getString(R.string.please_enter_amount), activity.amountInput.getError().toString());
        // The screen stays open after the refusal.
        assertTrue(!activity.isFinishing());
    }
}
