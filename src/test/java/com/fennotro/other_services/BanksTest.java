/*
 * Tests adding a bank account for a logged-in retailer. setUp opens CustomerBanks, clicks its add
 * button, builds AddBank from the started intent and fills every field except the IFSC code; each
 * test then sets that code and submits. On success, AddBank's result is fed back into
 * CustomerBanks, and both its list and the separate BankDetails screen must show the new account.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/**
 * The retailer's banks: from the bank list, a new account is added (the bank picked from the
 * stand-in's list), then the list and the bank details show it. A short IFSC code is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class BanksTest {
    /**
     * These are kept from setUp for the test: the list screen that receives the result, the intent
     * that result answers, and the form.
     */
    private CustomerBanks banks;
    private Intent toAdd;
    private AddBank add;

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
        banks = Robolectric.buildActivity(CustomerBanks.class).setup().get();
        waitFor(() -> banks.bankList.getAdapter() != null);
        banks.addButton.performClick();
        toAdd = waitForStarted(banks);
        add = Robolectric.buildActivity(AddBank.class, toAdd).setup().get();
        // The bank list loads after setup; more than one item is needed so that position 1, used
        // below, exists.
        waitFor(() -> add.bankItems.size() > 1);
        // the bank picked from the list (HDFC Bank, the second)
        add.bankNameInput.setText("HDFC Bank", false);
        // setText with filtering off does not fire the item listener, so the listener is called
        // directly with position 1 to select the bank as a tap would.
        add.bankNameInput.getOnItemClickListener().onItemClick(null, null, 1, 1);
        add.accountHolderInput.setText("RAVI KUMAR");
        add.accountNumberInput.setText("50100012345678");
        add.accountTypeInput.setText(add.getString(R.string.saving), false);
        add.branchInput.setText("Shivajinagar");
        add.mobileInput.setText("9876543210");
    }

    @Test
    public void addsABankThatTheListsShow() throws Exception {
        // An 11-character code passes the form check; the other test uses 10 characters.
        add.ifscInput.setText("HDFC0001234");
        add.addButton.performClick();
        waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.bank_added_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // receiveResult delivers AddBank's result to CustomerBanks under the original intent,
        // after which the list is awaited until it holds one row.
        shadowOf(banks).receiveResult(toAdd, android.app.Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(() -> banks.bankList.getAdapter() != null && banks.bankList.getAdapter().getCount() == 1);
        String row = texts(banks.bankList.getAdapter().getView(0, null, banks.bankList)).toString();
        assertTrue(row, row.contains("HDFC Bank"));
        assertTrue(row, row.contains("50100012345678"));

        // BankDetails loads the banks on its own, so its list is awaited separately and must show
        // the IFSC code.
        BankDetails details = Robolectric.buildActivity(BankDetails.class).setup().get();
        waitFor(() -> details.bankListView.getVisibility() == View.VISIBLE && details.bankListView.getAdapter() != null
                && details.bankListView.getAdapter().getCount() == 1);
        String detailsRow = texts(details.bankListView.getAdapter().getView(0, null, details.bankListView)).toString();
        assertTrue(detailsRow, detailsRow.contains("HDFC0001234"));
    }

    @Test
    public void aShortIfscCodeIsAskedFor() throws Exception {
        // Ten characters is one short of the accepted length, so the form shows an error and stays
        // open.
        add.ifscInput.setText("HDFC000123");
        add.addButton.performClick();
        settle();

        assertEquals(add.getString(R.string.please_enter_valid_ifsc_code), add.ifscInput.getError().toString());
        assertFalse(add.isFinishing());
    }
}
