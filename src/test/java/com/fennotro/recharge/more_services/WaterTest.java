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

/** A water bill paid for the consumer id from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WaterTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Water openForm() throws Exception {
        Water form = Robolectric.buildActivity(Water.class,
                new Intent(RuntimeEnvironment.getApplication(), Water.class)).setup().get();
        pickOperator(form, "41");
        return form;
    }

    @Test
    public void billIsPaid() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        Water form = openForm();
        ((EditText) form.findViewById(R.id.txtConsumerID)).setText("PWW556677");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("340");
        form.findViewById(R.id.btnProceed).performClick();

        Intent confirmIntent = nextIntent(form, WaterConfirm.class);
        WaterConfirm confirm = Robolectric.buildActivity(WaterConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Water");
        assertEquals("PWW556677", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("340")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.bill_payment_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyConsumerIdIsRefused() throws Exception {
        Water form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("340");
        form.findViewById(R.id.btnProceed).performClick();
        EditText field = form.findViewById(R.id.txtConsumerID);
        assertEquals(form.getString(R.string.please_enter_consumer_id), field.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
