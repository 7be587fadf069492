/*
 * Checks the Eko customer check both ways. A known customer opens EkoRecipients with its name and
 * the amount used against its limit, and the list then loads the customer's recipients. An unknown
 * number goes to registration with the number passed along. The first test records an earlier DMT
 * transfer of 1500 in the backend before the check, so the used-limit figures come from the
 * backend's records.
 */
package com.fennotro.money_transfer.dmt.eko;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fennotro.money_transfer.dmt.DmtTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Eko's customer check opens the recipients of a known customer with its limits, and the
 * recipient list shows the customer's recipients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EkoMobileVerificationTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    @Test
    public void knownCustomerOpensItsRecipients() throws Exception {
        // An earlier transfer of the customer counts against its limit.
        DmtTestSupport.server().state.record(DmtTestSupport.account(), backend.TransferHandlers.DMT, new java.math.BigDecimal("1500"),
                "1", new org.json.JSONObject().put("sender", DmtTestSupport.MOBILE));
        // Built only after the transfer is recorded, so the check's reply includes it.
        EkoMobileVerification check = Robolectric.buildActivity(EkoMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        // The first start after the check's reply, whichever screen that is.
        Intent recipientsIntent = DmtTestSupport.waitForStarted(check);

        assertEquals(EkoRecipients.class.getName(), recipientsIntent.getComponent().getClassName());
        assertEquals("Ravi Kumar", recipientsIntent.getStringExtra("name"));
        // The used limit is passed as text, and matches the amount recorded above.
        assertEquals("1500", recipientsIntent.getStringExtra("used_limit"));
        EkoRecipients recipients = Robolectric.buildActivity(EkoRecipients.class, recipientsIntent).setup().get();
        // The count view is filled from the intent at setup, with no reply needed, and shows 6%
        // for the 1500 used.
        assertEquals("6%", recipients.countView.getText().toString());
        // The recipient list comes from a separate reply, so the test waits for rows before
        // reading the first one.
        DmtTestSupport.waitFor(() -> recipients.beneficiaryListView.getAdapter() != null && recipients.beneficiaryListView.getAdapter().getCount() > 0);
        assertEquals("Meena Kumar", ((com.fennotro.money_transfer.dmt.eko.data.EkoRecipient) recipients.beneficiaryListView.getAdapter().getItem(0)).getRecipient_name());
    }

    @Test
    public void unknownCustomerGoesToRegistration() throws Exception {
        EkoMobileVerification check = Robolectric.buildActivity(EkoMobileVerification.class).setup().get();
        // Not a seed customer, so the check sends it to registration.
        check.mobileInput.setText("9123400021");
        check.onBooleanResult(true);
        Intent next = DmtTestSupport.waitForStarted(check);

        assertEquals(EkoCustomerRegistration.class.getName(), next.getComponent().getClassName());
        assertEquals("9123400021", next.getStringExtra("MobileNumber"));
    }
}
