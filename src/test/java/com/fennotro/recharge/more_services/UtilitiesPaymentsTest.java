/*
 * Robolectric tests for the utility payment form, opened with operator code "68" after a login.
 * The success path types a flat identifier and an amount, taps proceed, and lets payAndCheck work
 * on the confirm screen that openNext returns. That check expects the identifier as the shown
 * number and the recharge-submitted message. The refusal path skips the identifier and expects the
 * generic number message on that field.
 */
package com.fennotro.recharge.more_services;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestAccess.openNext;
import static com.fennotro.recharge.RechargeTestAccess.openWithOperator;
import static com.fennotro.recharge.RechargeTestAccess.payAndCheck;

import android.widget.EditText;

import com.fennotro.recharge.RechargeTestAccess;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        return openWithOperator(UtilitiesPayments.class, "68");
    }

    @Test
    public void utilityIsPaid() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        // The identifier holds letters and a hyphen, so the number field here accepts more than
        // digits.
        UtilitiesPayments form = openForm();
        ((EditText) form.findViewById(R.id.txtNumber)).setText("FLAT-B204");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("1200");
        form.findViewById(R.id.btnProceed).performClick();

        payAndCheck(form, openNext(form, UtilitiesPaymentsConfirm.class), "Utilities Payments", "FLAT-B204", before, "1200", R.string.recharge_request_submitted);
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        UtilitiesPayments form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("1200");
        // Only the amount is set, so the empty number field is what the refusal must point at.
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtNumber, R.string.please_enter_number);
    }
}
