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

/** The landline bill: STD code and number, confirmed and paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LandlineTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    private Landline openForm() throws Exception {
        Landline form = Robolectric.buildActivity(Landline.class,
                new Intent(RuntimeEnvironment.getApplication(), Landline.class)).setup().get();
        pickOperator(form, "63");
        ((EditText) form.findViewById(R.id.txtLandlineNumber)).setText("24567890");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("650");
        return form;
    }

    @Test
    public void billIsPaid() throws Exception {
        BigDecimal before = RechargeTestSupport.balance();
        Landline form = openForm();
        ((EditText) form.findViewById(R.id.txtSTDCode)).setText("020");
        form.findViewById(R.id.btnProceed).performClick();

        Intent confirmIntent = nextIntent(form, LandlineBillConfirm.class);
        LandlineBillConfirm confirm = Robolectric.buildActivity(LandlineBillConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Landline");
        assertEquals("02024567890", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("650")), RechargeTestSupport.balance());
        assertEquals(form.getString(R.string.bill_payment_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyStdCodeIsRefused() throws Exception {
        Landline form = openForm();
        form.findViewById(R.id.btnProceed).performClick();
        EditText stdCode = form.findViewById(R.id.txtSTDCode);
        assertEquals(form.getString(R.string.please_enter_std_code), stdCode.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
