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

/** A gift voucher bought for a WhatsApp number, paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftVouchersTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private GiftVouchers openForm() throws Exception {
        GiftVouchers form = Robolectric.buildActivity(GiftVouchers.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftVouchers.class)).setup().get();
        pickOperator(form, "67");
        return form;
    }

    @Test
    public void voucherIsBought() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        GiftVouchers form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("500");
        form.findViewById(R.id.btnProceed).performClick();

        Intent confirmIntent = nextIntent(form, GiftVouchersConfirm.class);
        GiftVouchersConfirm confirm = Robolectric.buildActivity(GiftVouchersConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Gift Vouchers");
        assertEquals("9876500001", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("500")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.recharge_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void shortWhatsappNumberIsRefused() throws Exception {
        GiftVouchers form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("98765");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("500");
        form.findViewById(R.id.btnProceed).performClick();
        EditText field = form.findViewById(R.id.txtMobileNumber);
        assertEquals(form.getString(R.string.please_enter_valid_whatsapp_number), field.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
