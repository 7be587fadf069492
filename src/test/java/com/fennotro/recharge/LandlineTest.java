/*
 * Checks the landline bill form. Each test logs in, opens the form with operator 63 picked, and
 * fills the number and amount. From there the bill is either paid through LandlineBillConfirm with
 * the wallet debited, or refused because the STD code is empty.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestAccess.openNext;
import static com.fennotro.recharge.RechargeTestAccess.openWithOperator;
import static com.fennotro.recharge.RechargeTestAccess.payAndCheck;

import android.widget.EditText;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    /**
     * Leaves the STD code blank so each test decides it; the empty-code test relies on this.
     */
    private Landline openForm() throws Exception {
        Landline form = openWithOperator(Landline.class, "63");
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

        // The paid number is the STD code followed by the number, "020" + "24567890" =
        // "02024567890", and the balance must drop by exactly 650.
        payAndCheck(form, openNext(form, LandlineBillConfirm.class), "Landline", "02024567890", before, "650", R.string.bill_payment_request_submitted);
    }

    @Test
    public void emptyStdCodeIsRefused() throws Exception {
        Landline form = openForm();
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtSTDCode, R.string.please_enter_std_code);
    }
}
