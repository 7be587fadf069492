/*
 * Robolectric tests for the gift voucher form. Each test logs in, then opens the form through
 * openWithOperator with operator code "67". It types into the number and amount fields and taps
 * proceed. On the success path, payAndCheck gets the form, the confirm screen that openNext finds,
 * the expected title, number, balance from before and amount. On the refusal path, assertRefused
 * checks the number field for the valid-number message.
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

/** A gift voucher bought for a WhatsApp number, paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftVouchersTest {

    /**
     * Runs before every test, so each form opens inside a logged-in session.
     */
    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private GiftVouchers openForm() throws Exception {
        return openWithOperator(GiftVouchers.class, "67");
    }

    @Test
    public void voucherIsBought() throws Exception {
        // The balance is read before the form exists, so payAndCheck is given the wallet as it
        // stood before this purchase.
        BigDecimal before = RechargeTestAccess.balance();
        GiftVouchers form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("500");
        form.findViewById(R.id.btnProceed).performClick();

        payAndCheck(form, openNext(form, GiftVouchersConfirm.class), "Gift Vouchers", "9876500001", before, "500", R.string.recharge_request_submitted);
    }

    @Test
    public void shortWhatsappNumberIsRefused() throws Exception {
        GiftVouchers form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("98765");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("500");
        // Ten digits pass in the first test. Here five digits must leave the number field holding
        // the refusal message.
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtMobileNumber, R.string.please_enter_valid_whatsapp_number);
    }
}
