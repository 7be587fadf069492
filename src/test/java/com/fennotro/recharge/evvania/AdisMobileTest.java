/*
 * Runs the Adis prepaid form from number entry to a paid recharge. openForm enters a number and
 * waits for the server's circle lookup to fill the circle id. The tests then either pay through
 * MobileRechargeConfirm and check the transaction, balance and submitted message, or expect an
 * empty amount to be refused.
 */
package com.fennotro.recharge.evvania;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestAccess.openNext;
import static com.fennotro.recharge.RechargeTestAccess.payAndCheck;

import android.widget.EditText;

import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.RechargeTestAccess;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        AdisMobileActivity form = RechargeTestAccess.openAdisMobile();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        // Proceeding needs the circle, which is filled in after the number lookup, so the test
        // waits until the circle id reads "1".
        RechargeTestAccess.waitFor(() -> form.circleIdText.getText().toString().equals("1"));
        return form;
    }

    @Test
    public void rechargeIsPaidAndSubmitted() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        AdisMobileActivity form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("199");
        // Calls the Proceed handler directly with a null view, which starts MobileRechargeConfirm.
        form.onProceedRechargeClick(null);

        // payAndCheck pays on the confirm screen and checks a Prepaid-Mobile transaction for the
        // number. It also checks that the balance fell by 199 from its earlier value and that the
        // form shows the submitted message.
        payAndCheck(form, openNext(form, MobileRechargeConfirm.class), "Prepaid-Mobile", "9876500001", before, "199", R.string.recharge_request_submitted);
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        AdisMobileActivity form = openForm();
        // The amount is still empty, so Proceed is refused on txtAmount.
        form.onProceedRechargeClick(null);
        assertRefused(form, R.id.txtAmount, R.string.please_enter_amount);
    }
}
