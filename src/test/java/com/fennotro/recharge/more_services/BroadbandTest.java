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

/** The broadband bill: fetched for the customer id (View info), confirmed, paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BroadbandTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Broadband openForm() throws Exception {
        Broadband form = Robolectric.buildActivity(Broadband.class,
                new Intent(RuntimeEnvironment.getApplication(), Broadband.class)).setup().get();
        pickOperator(form, "61");
        ((EditText) form.findViewById(R.id.txtBroadbandNumber)).setText("BB1001");
        return form;
    }

    @Test
    public void billIsFetchedAndPaid() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        Broadband form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876543210");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("589");
        form.onViewInfoClick(null);

        Intent confirmIntent = nextIntent(form, BroadbandConfirm.class);
        assertEquals("589.00", confirmIntent.getStringExtra("BillAmount"));
        BroadbandConfirm confirm = Robolectric.buildActivity(BroadbandConfirm.class, confirmIntent).setup().get();
        assertEquals("Ravi Kumar", ((TextView) confirm.findViewById(R.id.tvCustomerName)).getText().toString());

        JSONObject paid = RechargeTestAccess.confirm(confirm, "Broadband");
        assertEquals("BB1001", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("589")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.recharge_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void shortMobileNumberIsRefused() throws Exception {
        Broadband form = openForm();
        EditText mobile = form.findViewById(R.id.txtMobileNumber);
        mobile.setText("98765");
        form.onViewInfoClick(null);
        assertEquals(form.getString(R.string.please_enter_valid_mobile_number), mobile.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void unknownCustomerGetsTheServersMessage() throws Exception {
        Broadband form = openForm();
        ((EditText) form.findViewById(R.id.txtBroadbandNumber)).setText("BB9999");
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876543210");
        form.onViewInfoClick(null);
        RechargeTestAccess.waitFor(() -> "No bill found".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
