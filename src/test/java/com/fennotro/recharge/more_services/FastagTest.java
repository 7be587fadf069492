package com.fennotro.recharge.more_services;

import static com.fennotro.recharge.RechargeTestAccess.nextIntent;
import static com.fennotro.recharge.RechargeTestAccess.pickOperator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

/** The FASTag recharge: the tag's details fetched for the vehicle number, the due amount paid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FastagTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Fastag openForm() throws Exception {
        Fastag form = Robolectric.buildActivity(Fastag.class,
                new Intent(RuntimeEnvironment.getApplication(), Fastag.class)).setup().get();
        pickOperator(form, "51");
        return form;
    }

    @Test
    public void tagIsFetchedAndRecharged() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        Fastag form = openForm();
        ((EditText) form.findViewById(R.id.txtVehicleRegistrationNumber)).setText("MH12AB1234");
        form.onViewInfoClick(null);

        Intent confirmIntent = nextIntent(form, FastagConfirm.class);
        FastagConfirm confirm = Robolectric.buildActivity(FastagConfirm.class, confirmIntent).setup().get();
        // The due amount of the tag fills the amount.
        assertEquals("500.00", ((EditText) confirm.findViewById(R.id.txtAmount)).getText().toString());

        JSONObject paid = RechargeTestAccess.confirm(confirm, "FasTag");
        assertEquals("MH12AB1234", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("500")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.recharge_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyVehicleNumberIsRefused() throws Exception {
        Fastag form = openForm();
        form.onViewInfoClick(null);
        EditText vehicle = form.findViewById(R.id.txtVehicleRegistrationNumber);
        assertEquals(form.getString(R.string.please_enter_vehicle_registration_number), vehicle.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
