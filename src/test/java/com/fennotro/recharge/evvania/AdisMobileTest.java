package com.fennotro.recharge.evvania;

import static com.fennotro.recharge.RechargeTestAccess.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fennotro.recharge.MobileRechargeConfirm;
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

/** The Adis prepaid form as the operator list opens it: the recharge confirmed, paid, reported as submitted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdisMobileTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private AdisMobileActivity openForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdisMobileActivity.class);
        intent.putExtra("ServiceType", "Prepaid-Mobile");
        intent.putExtra("OperatorID", "1");
        intent.putExtra("OperatorName", "Airtel");
        AdisMobileActivity form = Robolectric.buildActivity(AdisMobileActivity.class, intent).setup().get();
        RechargeTestAccess.waitFor(() -> form.circles.size() > 0);
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        RechargeTestAccess.waitFor(() -> form.circleIdText.getText().toString().equals("1"));
        return form;
    }

    @Test
    public void rechargeIsPaidAndSubmitted() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        AdisMobileActivity form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("199");
        form.onProceedRechargeClick(null);

        Intent confirmIntent = nextIntent(form, MobileRechargeConfirm.class);
        MobileRechargeConfirm confirm = Robolectric.buildActivity(MobileRechargeConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Mobile");
        assertEquals("9876500001", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("199")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.recharge_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        AdisMobileActivity form = openForm();
        form.onProceedRechargeClick(null);
        EditText amount = form.findViewById(R.id.txtAmount);
        assertEquals(form.getString(R.string.please_enter_amount), amount.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
