/*
 * Tests Insurance opened from the home tile. openForm picks operator 62 and fills the birth date
 * and an amount of 2400. Each test then sets or leaves blank the policy id and calls
 * onViewInfoClick. payAndCheck drives InsuranceConfirm, started by openNext, and checks the
 * Insurance transaction, the 2400 debit and the submitted-request message. A blank policy id is
 * refused.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestAccess.openNext;
import static com.fennotro.recharge.RechargeTestAccess.payAndCheck;

import android.widget.EditText;

import com.fennotro.HomeActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The insurance premium: the policy checked (View info), confirmed and paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InsuranceTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    private Insurance openForm() throws Exception {
        // the home's insurance tile (the seed turns the service on)
        HomeActivity home = RechargeTestAccess.home();
        // The launch intent comes from tapping the insurance tile text on the home screen, so the
        // tile must be present.
        Insurance form = Robolectric.buildActivity(Insurance.class, RechargeTestAccess.tapText(home, home.getString(R.string.insurance))).setup().get();
        RechargeTestAccess.pickOperator(form, "62");
        ((EditText) form.findViewById(R.id.txtBirthDate)).setText("05/03/1990");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("2400");
        return form;
    }

    @Test
    public void premiumIsPaid() throws Exception {
        BigDecimal before = RechargeTestSupport.balance();
        Insurance form = openForm();
        ((EditText) form.findViewById(R.id.txtPolicyID)).setText("LIC778899");
        form.onViewInfoClick(null);

        // The balance taken before the form opened is what the 2400 debit is measured from.
        payAndCheck(form, openNext(form, InsuranceConfirm.class), "Insurance", "LIC778899", before, "2400", R.string.payment_request_submitted);
    }

    @Test
    public void emptyPolicyIdIsRefused() throws Exception {
        Insurance form = openForm();
        form.onViewInfoClick(null);
        // onViewInfoClick ran with no policy id, so the error must sit on that field.
        assertRefused(form, R.id.txtPolicyID, R.string.please_enter_policy_id);
    }
}
