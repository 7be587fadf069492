/*
 * Robolectric tests for the metro card form, opened with operator code "65" after a login. One
 * test fills the card number and amount, taps proceed, and gives the confirm screen to payAndCheck
 * together with the balance read beforehand. The other leaves the card number empty and expects
 * assertRefused to find the card-number message on that field.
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

/** A metro card recharged from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetroTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Metro openForm() throws Exception {
        return openWithOperator(Metro.class, "65");
    }

    @Test
    public void cardIsRecharged() throws Exception {
        // Read first so payAndCheck can compare the wallet against the state before the card
        // number and amount were typed.
        BigDecimal before = RechargeTestAccess.balance();
        Metro form = openForm();
        ((EditText) form.findViewById(R.id.txtNumber)).setText("PMC778899");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("200");
        form.findViewById(R.id.btnProceed).performClick();

        payAndCheck(form, openNext(form, MetroConfirm.class), "Metro", "PMC778899", before, "200", R.string.recharge_request_submitted);
    }

    @Test
    public void emptyCardNumberIsRefused() throws Exception {
        Metro form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("200");
        // With only the amount typed, the tap must be stopped on the card number field.
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtNumber, R.string.please_enter_card_number);
    }
}
