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

/** A loan instalment paid for the loan number from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoanTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Loan openForm() throws Exception {
        Loan form = Robolectric.buildActivity(Loan.class,
                new Intent(RuntimeEnvironment.getApplication(), Loan.class)).setup().get();
        pickOperator(form, "64");
        return form;
    }

    @Test
    public void instalmentIsPaid() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        Loan form = openForm();
        ((EditText) form.findViewById(R.id.txtLoanNumber)).setText("HL0012345");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("1500");
        ((EditText) form.findViewById(R.id.txtCustomerMobileNumber)).setText("9876500001");
        form.findViewById(R.id.btnProceed).performClick();

        Intent confirmIntent = nextIntent(form, LoanConfirm.class);
        LoanConfirm confirm = Robolectric.buildActivity(LoanConfirm.class, confirmIntent).setup().get();
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Loan");
        assertEquals("HL0012345", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("1500")), RechargeTestAccess.balance());
        assertEquals(form.getString(R.string.payment_request_submitted), RechargeTestAccess.resultTitle(form, confirmIntent, confirm));
    }

    @Test
    public void emptyLoanNumberIsRefused() throws Exception {
        Loan form = openForm();
        ((EditText) form.findViewById(R.id.txtAmount)).setText("1500");
        form.findViewById(R.id.btnProceed).performClick();
        EditText field = form.findViewById(R.id.txtLoanNumber);
        assertEquals(form.getString(R.string.please_enter_loan_number), field.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
