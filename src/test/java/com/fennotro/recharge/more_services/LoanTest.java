/*
 * Robolectric tests for the loan instalment form, opened with operator code "64" after a login.
 * The success path fills the loan number, amount and customer mobile and taps proceed. It then
 * hands the confirm screen to payAndCheck, which expects the loan number as the shown number and
 * the payment-submitted message rather than the recharge one. The refusal path leaves the loan
 * number empty and expects the loan-number message on that field.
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

/** A loan instalment paid for the loan number from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoanTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Loan openForm() throws Exception {
        return openWithOperator(Loan.class, "64");
    }

    @Test
    public void instalmentIsPaid() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        Loan form = openForm();
        ((EditText) form.findViewById(R.id.txtLoanNumber)).setText("HL0012345");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("1500");
        ((EditText) form.findViewById(R.id.txtCustomerMobileNumber)).setText("9876500001");
        // All three fields are filled here, but only the loan number and amount reach payAndCheck;
        // the mobile field only has to satisfy the form.
        form.findViewById(R.id.btnProceed).performClick();

        payAndCheck(form, openNext(form, LoanConfirm.class), "Loan Emi", "HL0012345", before, "1500", R.string.payment_request_submitted);
    }

    @Test
    public void emptyLoanNumberIsRefused() throws Exception {
        Loan form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("1500");
        // The customer mobile is left empty too, and the test still expects the loan-number error.
        // So the empty loan number is the refusal the form reports here.
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtLoanNumber, R.string.please_enter_loan_number);
    }
}
