/*
 * Robolectric tests for the Google Play code form, opened with operator code "66" after a login. A
 * filled form is tapped through to its confirm screen and passed to payAndCheck with the balance
 * from before and the amount "100". A form with no amount must be refused on the amount field with
 * the coupon amount message. Both tests depend on logIn having run first, because openWithOperator
 * and balance act on that session.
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

/** A Google Play recharge code bought for a WhatsApp number, paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GooglePlayStoreTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private GooglePlayStore openForm() throws Exception {
        return openWithOperator(GooglePlayStore.class, "66");
    }

    @Test
    public void codeIsBought() throws Exception {
        // Taken before openForm, so any change the form makes on opening is not counted as the
        // starting balance.
        BigDecimal before = RechargeTestAccess.balance();
        GooglePlayStore form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("100");
        form.findViewById(R.id.btnProceed).performClick();

        payAndCheck(form, openNext(form, GooglePlayStoreConfirm.class), "Google Play", "9876500001", before, "100", R.string.recharge_request_submitted);
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        GooglePlayStore form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        // Only the number is filled, so the amount check is what must refuse the tap; a valid
        // number keeps that error from coming from the number field.
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtAmount, R.string.please_enter_coupon_amount);
    }
}
