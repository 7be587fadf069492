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

/** A metro card recharged from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetroTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Metro openForm() throws Exception {
        Metro form = Robolectric.buildActivity(Metro.class,
                new Intent(RuntimeEnvironment.getApplication(), Metro.class)).setup().get();
        pickOperator(form, "65");
        return form;
    }

    @Test
    public void cardIsRecharged() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        Metro form = openForm();
        ((EditText) form.findViewById(R.id.txtNumber)).setText("PMC778899");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("200");
        form.findViewById(R.id.btnProceed).performClick();

        Intent confirmIntent = nextIntent(form, MetroConfirm.class);
        MetroConfirm confirm = Robolectric.buildActivity(MetroConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Metro");
        assertEquals("PMC778899", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("200")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.recharge_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyCardNumberIsRefused() throws Exception {
        Metro form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("200");
        form.findViewById(R.id.btnProceed).performClick();
        EditText field = form.findViewById(R.id.txtNumber);
        assertEquals(form.getString(R.string.please_enter_card_number), field.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
