package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestAccess.nextIntent;
import static com.fennotro.recharge.RechargeTestAccess.pickOperator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        Insurance form = Robolectric.buildActivity(Insurance.class,
                new Intent(RuntimeEnvironment.getApplication(), Insurance.class)).setup().get();
        pickOperator(form, "62");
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

        Intent confirmIntent = nextIntent(form, InsuranceConfirm.class);
        InsuranceConfirm confirm = Robolectric.buildActivity(InsuranceConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Insurance");
        assertEquals("LIC778899", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("2400")), RechargeTestSupport.balance());
        assertEquals(form.getString(R.string.payment_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyPolicyIdIsRefused() throws Exception {
        Insurance form = openForm();
        form.onViewInfoClick(null);
        EditText policy = form.findViewById(R.id.txtPolicyID);
        assertEquals(form.getString(R.string.please_enter_policy_id), policy.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
