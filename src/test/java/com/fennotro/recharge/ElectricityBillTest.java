/*
 * Exercises Electricity. openForm waits for providers, opens SelectProvider from the provider
 * field, taps the first row and hands the picker's result back to the form. With the consumer
 * number, billing unit and mobile filled in, Proceed fetches the bill and starts ElectricityBill
 * with amount and consumer-name extras. Pay there records an Electricity transaction on the
 * server. The wallet must drop by the bill plus a flat surcharge, and a blank billing unit must
 * stop the form with a field error.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
 * The electricity bill job: provider picked in
 * SelectProvider, the bill fetched for the consumer number, paid from ElectricityBill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ElectricityBillTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    private Electricity openForm() throws Exception {
        Electricity form = Robolectric.buildActivity(Electricity.class,
                new Intent(RuntimeEnvironment.getApplication(), Electricity.class)).setup().get();
        // Providers load after setup, so the picker is opened only once there are some.
        waitFor(() -> form.operatorProviders.size() > 0);
        form.findViewById(R.id.txtProvider).performClick();
        Intent pickerIntent = shadowOf(form).getNextStartedActivity();
        SelectProvider picker = Robolectric.buildActivity(SelectProvider.class, pickerIntent).setup().get();
        ListView list = picker.findViewById(R.id.lvOperators);
        list.getAdapter().getView(0, null, list).performClick();
        // The result is forwarded by hand, because Robolectric does not return it from the picker
        // by itself.
        shadowOf(form).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return form;
    }

    @Test
    public void billIsFetchedAndPaid() throws Exception {
        BigDecimal before = RechargeTestSupport.balance();
        int earlier = RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "Electricity").size();
        Electricity form = openForm();
        // MSEDCL asks for a billing unit.
        assertEquals(form.getString(R.string.billing_unit), ((TextView) form.findViewById(R.id.tvBillingUnit)).getText().toString());

        ((EditText) form.findViewById(R.id.txtConsumerNumber)).setText("170012345678");
        ((AutoCompleteTextView) form.findViewById(R.id.txtBillingUnit)).setText("4551");
        ((EditText) form.findViewById(R.id.txtCustomerMobileNumber)).setText("9876543210");
        form.findViewById(R.id.btnProceed).performClick();

        // Fetching the bill is asynchronous. peekNextStartedActivity waits without taking the
        // intent, which the next line then consumes.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent billIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(ElectricityBill.class.getName(), billIntent.getComponent().getClassName());
        assertEquals("845.00", billIntent.getStringExtra("BillAmount"));
        assertEquals("Ravi Kumar", billIntent.getStringExtra("ConsumerName"));

        ElectricityBill bill = Robolectric.buildActivity(ElectricityBill.class, billIntent).setup().get();
        bill.findViewById(R.id.btnPay).performClick();
        // Exceptions while reading server state count as "not yet", so polling goes on.
        waitFor(() -> {
            try {
                return RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "Electricity").size() > earlier;
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> paid = RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "Electricity");
        assertEquals("170012345678", paid.get(0).getString("number"));
        // MSEDCL's flat 5.00 surcharge is paid with the bill.
        assertEquals("5.00", paid.get(0).getString("surcharge"));
        // A bill of 845.00 plus the 5.00 surcharge makes 850.00 taken from the wallet.
        assertEquals(before.subtract(new BigDecimal("850.00")), RechargeTestSupport.balance());
    }

    @Test
    public void emptyBillingUnitIsRefused() throws Exception {
        Electricity form = openForm();
        ((EditText) form.findViewById(R.id.txtConsumerNumber)).setText("170012345678");
        ((EditText) form.findViewById(R.id.txtCustomerMobileNumber)).setText("9876543210");
        form.findViewById(R.id.btnProceed).performClick();

        AutoCompleteTextView unit = form.findViewById(R.id.txtBillingUnit);
        assertEquals(form.getString(R.string.please_enter_billing_unit), unit.getError().toString());
        // No started activity means the bill was never fetched.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}
