package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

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

/**
 * The Euronet electricity bill: the provider picked, its parameters and billing units loaded, the bill fetched for
 * the consumer number and paid from ElectricityBill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ElectricityEuronetTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    private ElectricityEuronet openForm() throws Exception {
        ElectricityEuronet form = Robolectric.buildActivity(ElectricityEuronet.class,
                new Intent(RuntimeEnvironment.getApplication(), ElectricityEuronet.class)).setup().get();
        Intent[] pickerIntent = new Intent[1];
        waitFor(() -> {
            form.findViewById(R.id.txtProvider).performClick();
            pickerIntent[0] = shadowOf(form).getNextStartedActivity();
            return !((java.util.List<?>) pickerIntent[0].getSerializableExtra("OperatorList")).isEmpty();
        });
        SelectProvider picker = Robolectric.buildActivity(SelectProvider.class, pickerIntent[0]).setup().get();
        ListView list = picker.findViewById(R.id.lvOperators);
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(form).receiveResult(pickerIntent[0], Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // MSEDCL's second parameter is "BU": the billing unit row shows and its list loads.
        AutoCompleteTextView unit = form.findViewById(R.id.txtBillingUnit);
        waitFor(() -> unit.getAdapter() instanceof EuronetUnitAdapter);
        assertEquals(View.VISIBLE, form.findViewById(R.id.lvBillingUnit).getVisibility());
        ((EditText) form.findViewById(R.id.txtConsumerNumber)).setText("170012345678");
        unit.setText("4551");
        return form;
    }

    @Test
    public void billIsFetchedAndPaid() throws Exception {
        BigDecimal before = RechargeTestSupport.balance();
        ElectricityEuronet form = openForm();
        ((EditText) form.findViewById(R.id.txtCustomerMobileNumber)).setText("9876543210");
        form.onProceedClick(null);

        Intent billIntent = RechargeTestAccess.nextIntent(form, ElectricityBill.class);
        assertEquals("845", billIntent.getStringExtra("BillAmount"));
        assertEquals("Ravi Kumar", billIntent.getStringExtra("ConsumerName"));
        ElectricityBill bill = Robolectric.buildActivity(ElectricityBill.class, billIntent).setup().get();
        int earlier = RechargeTestAccess.transactions("Electricity").size();
        bill.findViewById(R.id.btnPay).performClick();
        waitFor(() -> RechargeTestAccess.transactions("Electricity").size() > earlier);
        JSONObject paid = RechargeTestAccess.transactions("Electricity").get(0);
        assertEquals("170012345678", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("845")), RechargeTestSupport.balance());
        assertEquals(form.getString(R.string.bill_payment_request_submitted), RechargeTestAccess.resultTitle(form, billIntent, bill));
    }

    @Test
    public void shortMobileNumberIsRefused() throws Exception {
        ElectricityEuronet form = openForm();
        EditText mobile = form.findViewById(R.id.txtCustomerMobileNumber);
        mobile.setText("98765");
        form.onProceedClick(null);
        assertEquals(form.getString(R.string.please_enter_valid_mobile_number), mobile.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
