package com.fennotro.recharge.more_services;

import static com.fennotro.recharge.RechargeTestAccess.nextIntent;
import static com.fennotro.recharge.RechargeTestAccess.pickOperator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fennotro.recharge.RechargeTestAccess;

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

/** A utility payment (society maintenance) paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilitiesPaymentsTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private UtilitiesPayments openForm() throws Exception {
        UtilitiesPayments form = Robolectric.buildActivity(UtilitiesPayments.class,
                new Intent(RuntimeEnvironment.getApplication(), UtilitiesPayments.class)).setup().get();
        pickOperator(form, "68");
        return form;
    }

    @Test
    public void utilityIsPaid() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        UtilitiesPayments form = openForm();
        ((EditText) form.findViewById(R.id.txtNumber)).setText("FLAT-B204");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("1200");
        form.findViewById(R.id.btnProceed).performClick();

        Intent confirmIntent = nextIntent(form, UtilitiesPaymentsConfirm.class);
        UtilitiesPaymentsConfirm confirm = Robolectric.buildActivity(UtilitiesPaymentsConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Utilities");
        assertEquals("FLAT-B204", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("1200")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.recharge_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        UtilitiesPayments form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("1200");
        form.findViewById(R.id.btnProceed).performClick();
        EditText field = form.findViewById(R.id.txtNumber);
        assertEquals(form.getString(R.string.please_enter_number), field.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
