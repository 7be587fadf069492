/*
 * Robolectric tests for the water bill form, opened with operator code "41" after a login. A
 * filled consumer id and amount are tapped through to the confirm screen. payAndCheck then checks
 * it against the balance from before, the amount "340" and the bill-payment-submitted message. An
 * empty consumer id must be refused on that field with the consumer id message.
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

/** A water bill paid for the consumer id from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WaterTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Water openForm() throws Exception {
        return openWithOperator(Water.class, "41");
    }

    @Test
    public void billIsPaid() throws Exception {
        // Read before opening the form so the later check starts from the wallet as it stood
        // before this bill.
        BigDecimal before = RechargeTestAccess.balance();
        Water form = openForm();
        ((EditText) form.findViewById(R.id.txtConsumerID)).setText("PWW556677");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("340");
        form.findViewById(R.id.btnProceed).performClick();

        payAndCheck(form, openNext(form, WaterConfirm.class), "Water", "PWW556677", before, "340", R.string.bill_payment_request_submitted);
    }

    @Test
    public void emptyConsumerIdIsRefused() throws Exception {
        Water form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("340");
        // Without a consumer id the tap must not move on; assertRefused looks for the message on
        // txtConsumerID.
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtConsumerID, R.string.please_enter_consumer_id);
    }
}
