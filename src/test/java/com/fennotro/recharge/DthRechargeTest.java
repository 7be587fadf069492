/*
 * Walks the DTH recharge flow. DTHActivity loads operators, and its operator field opens
 * SelectOperator, whose result is fed back by hand. The customer number and amount then lead to
 * DTHCustomerInfo, where Pay sends the recharge. Success is judged by the server's recorded DTH
 * transactions and the wallet balance, both read before and after. A second test checks that a
 * blank customer number stops the form with a field error.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The DTH recharge job, operator picked in
 * SelectOperator, paid from DTHCustomerInfo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DthRechargeTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    @Test
    public void dthRechargeDebitsTheWallet() throws Exception {
        // Balance and the DTH count are taken before anything runs, so the debit and the new
        // record can be measured against them.
        BigDecimal before = RechargeTestSupport.balance();
        int earlier = RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "DTH").size();
        DTHActivity form = Robolectric.buildActivity(DTHActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DTHActivity.class)).setup().get();
        // Operators load asynchronously; opening the picker before any exist would leave nothing
        // to tap.
        waitFor(() -> form.operators.size() > 0);

        // The operator comes from the picker the operator field opens.
        form.findViewById(R.id.txtOperator).performClick();
        Intent pickerIntent = shadowOf(form).getNextStartedActivity();
        SelectOperator picker = Robolectric.buildActivity(SelectOperator.class, pickerIntent).setup().get();
        GridView grid = picker.findViewById(R.id.lvOperators);
        grid.getAdapter().getView(0, null, grid).performClick();
        // Robolectric does not carry results between activities, so the picker's result intent is
        // handed to the form with RESULT_OK to stand for returning.
        shadowOf(form).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The first grid tile must be operator id 11 for this to pass.
        assertEquals("11", form.operatorIdText.getText().toString());

        ((EditText) form.findViewById(R.id.txtCustomerNumber)).setText("1234567890");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("299");
        form.findViewById(R.id.btnProceed).performClick();

        Intent infoIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(DTHCustomerInfo.class.getName(), infoIntent.getComponent().getClassName());
        DTHCustomerInfo info = Robolectric.buildActivity(DTHCustomerInfo.class, infoIntent).setup().get();
        info.findViewById(R.id.btnPay).performClick();

        // An exception while reading server state counts as "not yet", so polling goes on instead
        // of failing the test.
        waitFor(() -> {
            try {
                return RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "DTH").size() > earlier;
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> dth = RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "DTH");
        // This check relies on entry 0 being the recharge just made.
        assertEquals("1234567890", dth.get(0).getString("number"));
        // BigDecimal equals also compares scale, so the new balance must equal the earlier one
        // minus 299 in value and in scale.
        assertEquals(before.subtract(new BigDecimal("299")), RechargeTestSupport.balance());
    }

    @Test
    public void emptyCustomerNumberIsRefused() throws Exception {
        DTHActivity form = Robolectric.buildActivity(DTHActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DTHActivity.class)).setup().get();
        waitFor(() -> form.operators.size() > 0);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("299");
        form.findViewById(R.id.btnProceed).performClick();

        // No started activity means the form never moved on to DTHCustomerInfo.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        EditText number = form.findViewById(R.id.txtCustomerNumber);
        assertEquals(form.getString(R.string.please_enter_customer_number), number.getError().toString());
    }
}
