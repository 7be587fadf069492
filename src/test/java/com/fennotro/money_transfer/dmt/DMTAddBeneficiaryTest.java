/*
 * Tests DMTAddBeneficiary as DMTBeneficiaries' add button would open it, with the seed sender's
 * mobile number as an extra. openWithBank waits for the bank list and picks the entry at position
 * 1, which fills the IFSC. One test verifies the account, which fills and locks the holder's name,
 * and then adds it; the other adds with no name and expects a field error. A finished add is
 * checked against the server's beneficiary list.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * DMTBeneficiaries' add button: the bank list, the account check that fills the holder's
 * name, and the add that returns to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DMTAddBeneficiaryTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /** The intent DMTBeneficiaries' add button builds, with HDFC Bank picked from the loaded list. */
    private DMTAddBeneficiary openWithBank() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DMTAddBeneficiary.class).putExtra("MobileNumber", DmtTestSupport.MOBILE);
        DMTAddBeneficiary activity = Robolectric.buildActivity(DMTAddBeneficiary.class, intent).setup().get();
        // Position 1 is picked below, so the wait needs more than one entry, not just a non-empty
        // adapter.
        DmtTestSupport.waitFor(() -> activity.bankAutoComplete.getAdapter() != null && activity.bankAutoComplete.getAdapter().getCount() > 1);
        activity.bankAutoComplete.setText(activity.bankAutoComplete.getAdapter().getItem(1).toString(), false);
        // The listener is called by hand with position 1, as a tap on that suggestion would be;
        // the text set just before matches the same entry.
        activity.bankAutoComplete.getOnItemClickListener().onItemClick(null, null, 1, 1);
        return activity;
    }

    @Test
    public void verifiedAccountIsAddedAndTheListReturns() throws Exception {
        DMTAddBeneficiary activity = openWithBank();
        // Choosing the bank fills the IFSC field.
        assertEquals("HDFC0000001", activity.ifscEditText.getText().toString());
        activity.accountNumberEditText.setText("50100012345678");
        activity.mobileEditText.setText("9000000005");

        activity.verifyButton.performClick();
        // The name field is disabled once the account check has answered, so that is the signal to
        // wait for; its text is then the holder's name from the server.
        DmtTestSupport.waitFor(() -> !activity.nameEditText.isEnabled());
        assertEquals("SUNIL PATIL", activity.nameEditText.getText().toString());

        activity.addButton.performClick();
        DmtTestSupport.waitFor(activity::isFinishing);
        // The screen finishes with RESULT_OK after a successful add.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        fields.put("mobile_number", DmtTestSupport.MOBILE);
        // The server's list is fetched again for the same mobile number, and the new entry is
        // expected last.
        JSONArray list = DmtTestSupport.post(com.fennotro.data.ApiUrls.GET_BENEFICIARIES, fields)
                .getJSONObject("beneficiary").getJSONArray("Beneficiary");
        assertEquals("SUNIL PATIL", list.getJSONObject(list.length() - 1).getString("BeneficiaryName"));
    }

    @Test
    public void emptyNameIsRefusedBeforeTheAdd() throws Exception {
        DMTAddBeneficiary activity = openWithBank();
        activity.accountNumberEditText.setText("50100012345678");
        activity.mobileEditText.setText("9000000005");

        activity.addButton.performClick();

        // Without a verify the name stays empty, so the add puts the beneficiary name error on the
        // field and the screen stays open.
        assertEquals(activity.getString(R.string.please_enter_beneficiary_name), activity.nameEditText.getError().toString());
        assertFalse(activity.isFinishing());
    }
}
