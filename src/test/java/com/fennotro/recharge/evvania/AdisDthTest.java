/*
 * Drives the Adis DTH form from the DTH operator list through to payment. openForm taps operator
 * "11", builds the started form, waits for its opening requests to finish, and enters a customer
 * number. After that, each test looks up the customer, pays through DTHCustomerInfo, or triggers a
 * refusal. Payment is checked against the server's DTH transaction list and the wallet balance.
 */
package com.fennotro.recharge.evvania;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestAccess.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.RechargeTestAccess;
import com.fennotro.recharge.SelectOperator;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * The Adis DTH form as the DTH operator list opens it: the customer's details looked up, the
 * recharge confirmed in DTHCustomerInfo, paid, and reported as submitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdisDthTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    /**
     * Reaches the form the way a user does, so its extras are the ones SelectOperator attaches for
     * operator "11".
     */
    private AdisDTHActivity openForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectOperator.class);
        intent.putExtra("ServiceType", "DTH");
        SelectOperator operators = Robolectric.buildActivity(SelectOperator.class, intent).setup().get();
        RechargeTestAccess.tapOperator(operators, R.id.lvOperators, "11");
        AdisDTHActivity form = RechargeTestAccess.openNext(operators, AdisDTHActivity.class);
        // The form's opening requests share one request type: their chain ends with the stand-in's
        // "check operator on" reply, before which a click would be read as one of them.
        RechargeTestAccess.waitFor(() -> form.findViewById(R.id.btnCheckOperator).getVisibility() == android.view.View.VISIBLE);
        ((EditText) form.findViewById(R.id.txtCustomerNumber)).setText("1234567890");
        return form;
    }

    @Test
    public void customerIsLookedUpAndRecharged() throws Exception {
        // Read before any step, so the later check can subtract exactly the recharge amount.
        BigDecimal before = RechargeTestAccess.balance();
        AdisDTHActivity form = openForm();
        // The operator's customer-care number (OPERATOR_CUSTOMER_CARE) reaches the form's call menu.
        RechargeTestAccess.waitFor(() -> form.customerCarePhone.equals("18002086633"));
        // The lookup fills billLayout with one row per detail, and each row holds its value in
        // tvValue.
        form.findViewById(R.id.btnCustomerInfo).performClick();
        LinearLayout bill = form.findViewById(R.id.billLayout);
        RechargeTestAccess.waitFor(() -> bill.getChildCount() > 0);
        // Scans every row for the customer's name, so the check does not depend on the order of
        // the detail rows.
        boolean named = false;
        for (int i = 0; i < bill.getChildCount(); i++)
            named |= ((TextView) bill.getChildAt(i).findViewById(R.id.tvValue)).getText().toString().equals("Asha Patil");
        assertEquals(true, named);

        ((EditText) form.findViewById(R.id.txtAmount)).setText("299");
        // With an amount entered, Proceed opens DTHCustomerInfo to confirm. The test builds that
        // screen itself from the captured intent.
        form.findViewById(R.id.btnProceed).performClick();
        Intent infoIntent = nextIntent(form, DTHCustomerInfo.class);
        DTHCustomerInfo info = Robolectric.buildActivity(DTHCustomerInfo.class, infoIntent).setup().get();
        // Counted before paying, so the wait can tell when a new DTH transaction has arrived.
        int earlier = RechargeTestAccess.transactions("DTH").size();
        info.findViewById(R.id.btnPay).performClick();
        RechargeTestAccess.waitFor(() -> RechargeTestAccess.transactions("DTH").size() > earlier);
        // Index 0 is read as the payment just made.
        JSONObject paid = RechargeTestAccess.transactions("DTH").get(0);
        assertEquals("1234567890", paid.getString("number"));
        // The wallet must drop by exactly 299: for example, a 1000 balance becomes 701.
        assertEquals(before.subtract(new BigDecimal("299")), RechargeTestAccess.balance());

        // Hands the info screen's result back to the form, standing in for onActivityResult, which
        // shows the submitted dialog.
        shadowOf(form).receiveResult(infoIntent, android.app.Activity.RESULT_OK, shadowOf(info).getResultIntent());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
        assertEquals(form.getString(R.string.recharge_request_submitted), title.getText().toString());
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        AdisDTHActivity form = openForm();
        // No amount has been entered, so Proceed is refused on the amount field with
        // please_enter_amount.
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtAmount, R.string.please_enter_amount);
    }

    @Test
    public void unknownCustomerOpensTheDetailsView() throws Exception {
        AdisDTHActivity form = openForm();
        ((EditText) form.findViewById(R.id.txtCustomerNumber)).setText("1999999999");
        form.findViewById(R.id.btnCustomerInfo).performClick();
        // A failed lookup still opens DTHCustomerInfo, marked as a details view, and shows a
        // record-not-found toast.
        Intent infoIntent = nextIntent(form, DTHCustomerInfo.class);
        assertEquals(form.getString(R.string.record_not_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(true, infoIntent.getBooleanExtra("IsDetailsView", false));
    }
}
