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

/** A Google Play recharge code bought for a WhatsApp number, paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GooglePlayStoreTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private GooglePlayStore openForm() throws Exception {
        GooglePlayStore form = Robolectric.buildActivity(GooglePlayStore.class,
                new Intent(RuntimeEnvironment.getApplication(), GooglePlayStore.class)).setup().get();
        pickOperator(form, "66");
        return form;
    }

    @Test
    public void codeIsBought() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        GooglePlayStore form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("100");
        form.findViewById(R.id.btnProceed).performClick();

        Intent confirmIntent = nextIntent(form, GooglePlayStoreConfirm.class);
        GooglePlayStoreConfirm confirm = Robolectric.buildActivity(GooglePlayStoreConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Google Play");
        assertEquals("9876500001", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("100")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.recharge_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        GooglePlayStore form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        form.findViewById(R.id.btnProceed).performClick();
        EditText field = form.findViewById(R.id.txtAmount);
        assertEquals(form.getString(R.string.please_enter_coupon_amount), field.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
