/*
 * Walks the generic service flow from operator picker to payment. SelectOperatorNew1 receives a
 * ServiceStatus and lists its operators; the tapped operator starts Service1, which builds one
 * input row per field into parametersLayout. Proceed starts ServiceConfirm, and confirming pays
 * from the wallet. Results are measured on the server's side, through the wallet balance and the
 * transactions recorded for the service. Started activities are read from the shadow of the
 * activity that started them.
 */
package com.fennotro.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fennotro.data.ServiceStatus;
import com.fennotro.recharge.RechargeTestAccess;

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

/**
 * The generic service flow: Service1 loads the
 * operators and fields of its service, ServiceConfirm pays the filled fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GenericServiceTest {

    @Before
    public void logIn() throws Exception {
        // Logs in before each test; the balance and transaction lookups act on this session's
        // account.
        RechargeTestAccess.login();
    }

    /** As the home screen opens a service: its operators first, then the form of the one tapped. */
    private Service1 openForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectOperatorNew1.class);
        // The picker loads operators for service id "14"; the flag marks the service as on.
        intent.putExtra("ServiceStatus", new ServiceStatus("Water", true, "14"));
        SelectOperatorNew1 picker = Robolectric.buildActivity(SelectOperatorNew1.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.lvOperators);
        RechargeTestAccess.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        // Takes the first activity the tap started, which must be the form.
        Intent formIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(Service1.class.getName(), formIntent.getComponent().getClassName());
        // A service with one operator also picks it by itself: that start is the same form.
        while (shadowOf(picker).getNextStartedActivity() != null) {
        }

        Service1 form = Robolectric.buildActivity(Service1.class, formIntent).setup().get();
        LinearLayout fields = form.findViewById(R.id.parametersLayout);
        // Two fields, the number and then the amount, which the tests fill in that order.
        RechargeTestAccess.waitFor(() -> fields.getChildCount() == 2);
        return form;
    }

    @Test
    public void waterBillIsPaidFromTheWallet() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        // The count is taken before paying, so the wait below sees a new record rather than an old
        // one.
        int earlier = RechargeTestAccess.transactions("Water").size();
        Service1 form = openForm();
        LinearLayout fields = form.findViewById(R.id.parametersLayout);
        ((EditText) fields.getChildAt(0).findViewById(R.id.txtParameter)).setText("55501234");
        ((EditText) fields.getChildAt(1).findViewById(R.id.txtParameter)).setText("250");
        form.findViewById(R.id.btnProceed).performClick();

        Intent confirmIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(ServiceConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        ServiceConfirm confirm = Robolectric.buildActivity(ServiceConfirm.class, confirmIntent).setup().get();
        // Nothing in this file turns PIN validation on, so confirming goes straight to payment.
        confirm.findViewById(R.id.btnConfirm).performClick();

        RechargeTestAccess.waitFor(() -> RechargeTestAccess.transactions("Water").size() > earlier);
        List<JSONObject> paid = RechargeTestAccess.transactions("Water");
        // Index 0 is the new payment, since the lookup lists the newest record first.
        assertEquals("55501234", paid.get(0).getString("number"));
        // The wallet goes down by exactly the amount entered; for example, 5000 before becomes
        // 4750 after.
        assertEquals(before.subtract(new BigDecimal("250")), RechargeTestAccess.balance());
    }

    @Test
    public void emptyRequiredFieldIsRefused() throws Exception {
        Service1 form = openForm();
        LinearLayout fields = form.findViewById(R.id.parametersLayout);
        ((EditText) fields.getChildAt(1).findViewById(R.id.txtParameter)).setText("250");
        form.findViewById(R.id.btnProceed).performClick();
        // Runs the main looper's pending work, so any error set on a field or any activity started
        // is visible before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        EditText number = fields.getChildAt(0).findViewById(R.id.txtParameter);
        assertEquals(true, number.getError() != null);
        // Null here means the form refused to move on to confirmation.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void postpaidBillIsFetchedAndPaid() throws Exception {
        // Jio postpaid has a bill on record: the form's View bill button fetches it.
        BigDecimal before = RechargeTestAccess.balance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectOperatorNew1.class);
        // Service "2", whose operator with id "2" is picked below.
        intent.putExtra("ServiceStatus", new ServiceStatus("Postpaid-Mobile", true, "2"));
        SelectOperatorNew1 picker = Robolectric.buildActivity(SelectOperatorNew1.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.lvOperators);
        RechargeTestAccess.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Taps the operator whose id is "2", wherever it sits in the grid.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((com.fennotro.data.Operator) grid.getAdapter().getItem(i)).getOperator_id().equals("2"))
                grid.getAdapter().getView(i, null, grid).performClick();
        Service1 form = Robolectric.buildActivity(Service1.class, RechargeTestAccess.nextIntent(picker, Service1.class)).setup().get();
        LinearLayout fields = form.findViewById(R.id.parametersLayout);
        // Waits for both fields and the form's buttons; the last button is the one that fetches
        // the bill.
        RechargeTestAccess.waitFor(() -> fields.getChildCount() == 2 && form.buttonsLayout.getChildCount() > 0);
        ((EditText) fields.getChildAt(0).findViewById(R.id.txtParameter)).setText("7012345678");
        ((EditText) fields.getChildAt(1).findViewById(R.id.txtParameter)).setText("399");
        // The number and 399 are entered before the bill is fetched.
        form.buttonsLayout.getChildAt(form.buttonsLayout.getChildCount() - 1).findViewById(R.id.button).performClick();

        Intent confirmIntent = RechargeTestAccess.nextIntent(form, ServiceConfirm.class);
        // The fetched bill reaches the confirmation screen as a JSON string extra, with its amount
        // formatted to two decimals.
        assertEquals("399.00", new JSONObject(confirmIntent.getStringExtra("bill")).getString("amount"));
        ServiceConfirm confirm = Robolectric.buildActivity(ServiceConfirm.class, confirmIntent).setup().get();
        // confirm taps the confirmation and returns the payment recorded for the service.
        JSONObject paid = RechargeTestAccess.confirm(confirm, "Postpaid-Mobile");
        assertEquals("7012345678", paid.getString("number"));
        assertEquals(before.subtract(new BigDecimal("399")), RechargeTestAccess.balance());
    }
}
