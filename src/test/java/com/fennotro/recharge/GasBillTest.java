/*
 * Tests the gas bill flow. openForm waits for operators, opens SelectOperator, clicks the tile
 * whose operator id is 31 and returns the picker's result to Gas. The fetched bill starts
 * GasBillConfirm with BillAmount 612.00 already in its amount field, and Confirm records a GAS
 * transaction. The wallet must drop by that amount, and a blank customer id is refused with an
 * error and no next screen.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.fennotro.data.Operator;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The gas bill: fetched for the customer id, paid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GasBillTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    private Gas openForm() throws Exception {
        Gas form = Robolectric.buildActivity(Gas.class, new Intent(RuntimeEnvironment.getApplication(), Gas.class)).setup().get();
        waitFor(() -> form.operators.size() > 0);
        form.findViewById(R.id.txtOperator).performClick();
        Intent pickerIntent = shadowOf(form).getNextStartedActivity();
        SelectOperator picker = Robolectric.buildActivity(SelectOperator.class, pickerIntent).setup().get();
        GridView grid = picker.findViewById(R.id.lvOperators);
        // Scans every tile instead of taking row 0 and clicks those whose operator id is 31; if
        // none matches, nothing is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Operator) grid.getAdapter().getItem(i)).getOperator_id().equals("31"))
                grid.getAdapter().getView(i, null, grid).performClick();
        shadowOf(form).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return form;
    }

    @Test
    public void billIsFetchedAndPaid() throws Exception {
        BigDecimal before = RechargeTestSupport.balance();
        int earlier = RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "GAS").size();
        Gas form = openForm();
        ((EditText) form.findViewById(R.id.txtCustomerID)).setText("210098765");
        // Called directly, with the proceed button passed as the click source.
        form.onViewBillClick(form.findViewById(R.id.btnProceed));

        // The bill fetch is asynchronous; peek waits without consuming the intent taken on the
        // next line.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent billIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(GasBillConfirm.class.getName(), billIntent.getComponent().getClassName());
        assertEquals("612.00", billIntent.getStringExtra("BillAmount"));
        GasBillConfirm confirm = Robolectric.buildActivity(GasBillConfirm.class, billIntent).setup().get();
        // The confirm screen must show the fetched amount, 612.00, in its editable amount field.
        assertEquals("612.00", ((EditText) confirm.findViewById(R.id.txtAmount)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();

        // Exceptions while reading server state count as "not yet", so polling continues.
        waitFor(() -> {
            try {
                return RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "GAS").size() > earlier;
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> paid = RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "GAS");
        assertEquals("210098765", paid.get(0).getString("number"));
        // The wallet must drop by exactly 612.00, in value and in scale.
        assertEquals(before.subtract(new BigDecimal("612.00")), RechargeTestSupport.balance());
    }

    @Test
    public void emptyCustomerIdIsRefused() throws Exception {
        Gas form = openForm();
        // No customer id is typed, so the click must stop at validation.
        form.onViewBillClick(form.findViewById(R.id.btnProceed));
        EditText customer = form.findViewById(R.id.txtCustomerID);
        assertEquals(form.getString(R.string.please_enter_customer_id), customer.getError().toString());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}
