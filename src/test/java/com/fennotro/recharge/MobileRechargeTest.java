/*
 * Tests the mobile form end to end against the test server. A typed number is looked up to fill
 * the operator and circle, Proceed opens MobileRechargeConfirm, and Confirm records a transaction
 * and debits the wallet; the result then comes back to the form as a dialog. Further tests cover
 * plans, promocodes through SelectPromocode, the cashback dialog, postpaid bill fetch and
 * refusals. Robolectric does not start activities on its own, so openForm, confirmRecharge and
 * tapFirstPromocode build each screen from the intent the previous one queued. The server's
 * transaction list and the wallet balance are read before and after each payment to see its
 * effect.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * The prepaid recharge job, from the form the home screen opens to the wallet debit, the recent
 * recharges list, the commission in the reports and Retry in the transaction history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobileRechargeTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    /**
     * Returns only once both the operator and circle lists are non-empty, so callers can type a
     * number straight away.
     */
    private MobileActivity openForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class);
        intent.putExtra("ServiceType", "Prepaid-Mobile");
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        MobileActivity activity = controller.get();
        // The circles load after the operators; their arrival registers the number lookup.
        waitFor(() -> activity.prepaidOperators.size() > 0 && activity.circles.size() > 0);
        return activity;
    }

    @Test
    public void prepaidRechargeDebitsTheWalletAndIsListed() throws Exception {
        BigDecimal before = RechargeTestSupport.balance();
        // The count before paying lets the wait below detect the new transaction rather than one
        // left from earlier payments.
        int earlier = RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "Prepaid-Mobile").size();
        MobileActivity form = openForm();

        // A full number is looked up: the "98" series is Airtel in Maharashtra.
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        // The lookup runs asynchronously after the text changes, so the test polls for operator id
        // "1" before reading the operator name and circle.
        waitFor(() -> form.operatorIdText.getText().toString().equals("1"));
        assertEquals("Airtel", form.operatorEdit.getText().toString());
        assertEquals("1", form.circleIdText.getText().toString());

        ((EditText) form.findViewById(R.id.txtAmount)).setText("299");
        form.findViewById(R.id.btnProceed).performClick();

        // getNextStartedActivity pops the intent. It is read once here and reused twice: to build
        // the confirm screen and, later, as the request intent passed to receiveResult.
        Intent confirmIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(MobileRechargeConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        MobileRechargeConfirm confirm = Robolectric.buildActivity(MobileRechargeConfirm.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.btnConfirm).performClick();

        // An exception while reading the server during the payment counts as not done yet, so the
        // poll keeps waiting instead of failing.
        waitFor(() -> {
            try {
                return RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "Prepaid-Mobile").size() > earlier;
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> mobile = RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), "Prepaid-Mobile");
        // Index 0 is read as the newest transaction, and the balance must fall by exactly the 299
        // paid.
        assertEquals("9876500001", mobile.get(0).getString("number"));
        assertEquals(before.subtract(new BigDecimal("299")), RechargeTestSupport.balance());

        // The confirm screen hands "submitted" back; the form says so.
        assertTrue(confirm.isFinishing());
        Intent result = shadowOf(confirm).getResultIntent();
        // Robolectric does not deliver results between activities, so the confirm screen's result
        // is fed to the form by hand with RESULT_OK; the form's answer is the dialog checked
        // below.
        shadowOf(form).receiveResult(confirmIntent, Activity.RESULT_OK, result);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView title = dialog.findViewById(R.id.tvTitle);
        assertEquals(form.getString(R.string.recharge_request_submitted), title.getText().toString());

        // A new form lists the recharge among the recent ones.
        MobileActivity again = openForm();
        LinearLayout recent = again.findViewById(R.id.recent_recharge_layout);
        waitFor(() -> recent.getChildCount() > 0);
        TextView number = recent.getChildAt(0).findViewById(R.id.tvNumber);
        assertEquals("9876500001", number.getText().toString());

        // The retailer's commission on Airtel (2.5%) shows in the recharge report and the earnings.
        com.fennotro.reports.RechargeReport report = Robolectric.buildActivity(com.fennotro.reports.RechargeReport.class).setup().get();
        waitFor(() -> report.todayTotalView.getText().length() > 0);
        // 2.5% of 299 is 7.475, expected as "7.48" to two places; the earnings total must end with
        // the same figure after a space.
        assertEquals("7.48", report.commissionView.getText().toString());
        com.fennotro.reports.MyEarning earning = Robolectric.buildActivity(com.fennotro.reports.MyEarning.class).setup().get();
        waitFor(() -> earning.listView.getAdapter() != null && earning.listView.getAdapter().getCount() > 0);
        assertTrue(earning.totalCommissionView.getText().toString().endsWith(" 7.48"));

        // Retry on it in the transaction history opens the prepaid form with its number.
        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        waitFor(() -> history.transactionList.getAdapter() != null && history.transactionList.getAdapter().getCount() > 0);
        // Tapping the first history row opens the details of the newest transaction, whose Retry
        // handler is then called directly with a null view.
        history.transactionList.getAdapter().getView(0, null, history.transactionList).performClick();
        TransactionHistoryDetails details = RechargeTestAccess.openNext(history, TransactionHistoryDetails.class);
        details.onRetryClick(null);
        Intent retry = RechargeTestAccess.nextIntent(details, MobileActivity.class);
        assertEquals("9876500001", retry.getStringExtra("Number"));
        assertEquals("Prepaid-Mobile", retry.getStringExtra("ServiceType"));
    }

    @Test
    public void postpaidBillIsFetched() throws Exception {
        // The form as a postpaid transaction's Retry opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class);
        intent.putExtra("ServiceType", "Postpaid-Mobile");
        intent.putExtra("Number", "7012345678");
        intent.putExtra("Operator", "Jio");
        intent.putExtra("OperatorID", "2");
        intent.putExtra("Circle", "Delhi");
        intent.putExtra("CircleID", "2");
        intent.putExtra("Amount", "399");
        MobileActivity form = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        waitFor(() -> form.postpaidOperators.size() > 0 && form.circles.size() > 0);
        // With a postpaid number and operator given in the intent, the fetch-bill button must be
        // visible once the postpaid operators and circles have loaded.
        assertEquals(android.view.View.VISIBLE, form.postpaidBillButton.getVisibility());
        form.postpaidBillButton.performClick();
        Intent confirm = RechargeTestAccess.nextIntent(form, MobileRechargeConfirm.class);
        // The form passes the Amount extra "399" on as BillAmount with two decimals, "399.00".
        assertEquals("399.00", confirm.getStringExtra("BillAmount"));
    }

    @Test
    public void shortNumberIsRefused() throws Exception {
        MobileActivity form = openForm();
        EditText number = form.findViewById(R.id.txtMobileNumber);
        // A five-digit number must be refused before any screen starts: the field shows the error
        // and no intent is queued.
        number.setText("98765");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("10");
        form.findViewById(R.id.btnProceed).performClick();

        assertEquals(form.getString(R.string.please_enter_valid_mobile_number), number.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void unknownNumberClearsTheOperator() throws Exception {
        MobileActivity form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("6000000000");
        // "6000000000" is expected to match no series, so the lookup sets operator id "0" and
        // leaves the operator name empty.
        waitFor(() -> form.operatorIdText.getText().toString().equals("0"));
        assertEquals("", form.operatorEdit.getText().toString());
    }

    @Test
    public void chosenPlanFillsTheAmount() throws Exception {
        MobileActivity form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        waitFor(() -> form.operatorIdText.getText().toString().equals("1"));

        form.findViewById(R.id.btnPlans).performClick();
        // The plans screen may start only after an asynchronous step, so the test waits for a
        // queued intent before popping it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent plansIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(PlansActivity.class.getName(), plansIntent.getComponent().getClassName());
        PlansActivity plans = Robolectric.buildActivity(PlansActivity.class, plansIntent).setup().get();
        android.widget.ListView list = plans.findViewById(R.id.lvPlans);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second of the two plans; its amount "19" is expected in the form's amount
        // field once the picker's result is delivered.
        list.getAdapter().getView(1, null, list).performClick();

        shadowOf(form).receiveResult(plansIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        assertEquals("19", ((EditText) form.findViewById(R.id.txtAmount)).getText().toString());
    }

    /** The confirm screen the form opens for a recharge of the amount to the Airtel number 9876500001. */
    private MobileRechargeConfirm confirmRecharge(String amount) throws Exception {
        MobileActivity form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        waitFor(() -> form.operatorIdText.getText().toString().equals("1"));
        ((EditText) form.findViewById(R.id.txtAmount)).setText(amount);
        form.findViewById(R.id.btnProceed).performClick();
        // Only the confirm screen is returned, not the form, so callers can check the confirm
        // screen and the server but never see the form's result dialog.
        return Robolectric.buildActivity(MobileRechargeConfirm.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    /** Taps the confirm screen's Apply promocode and, once SelectPromocode lists them, the first code. */
    private SelectPromocode tapFirstPromocode(MobileRechargeConfirm confirm) throws Exception {
        confirm.findViewById(R.id.tvApplyPromocode).performClick();
        SelectPromocode picker = Robolectric.buildActivity(SelectPromocode.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        android.widget.ListView list = picker.findViewById(R.id.lvPromocode);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Whether the code is accepted is decided asynchronously: either the picker finishes or a
        // refusal toast appears.
        list.getAdapter().getView(0, null, list).performClick();
        return picker;
    }

    @Test
    public void promocodeLowersTheFirstRechargeOnly() throws Exception {
        BigDecimal before = RechargeTestSupport.balance();
        MobileRechargeConfirm confirm = confirmRecharge("199");
        SelectPromocode picker = tapFirstPromocode(confirm);
        // The picker finishes only when the code is accepted, so waiting for isFinishing doubles
        // as the acceptance check.
        waitFor(picker::isFinishing);
        // The picker shows FIRST20's 20 rupees as flat, as the offers do.
        TextView flat = picker.listView.getAdapter().getView(0, null, picker.listView).findViewById(R.id.tvFlatAmount);
        assertEquals("20", flat.getText().toString());

        shadowOf(confirm).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("FIRST20", ((TextView) confirm.findViewById(R.id.tvPromocode)).getText().toString());
        assertEquals("1", ((TextView) confirm.findViewById(R.id.tvPromocodeID)).getText().toString());
        // FIRST20's flat 20 comes off the first recharge.
        RechargeTestAccess.confirm(confirm, "Prepaid-Mobile");
        // 199 less the flat 20 is 179, the amount the wallet must lose.
        assertEquals(before.subtract(new BigDecimal("179")), RechargeTestSupport.balance());

        // It is for the first recharge, once: the next one is refused it.
        SelectPromocode again = tapFirstPromocode(confirmRecharge("199"));
        String refused = again.getString(R.string.this_promocode_is_not_applicable_for_this_transaction);
        waitFor(() -> refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cashbackShownIsTheCommissionRecorded() throws Exception {
        MobileActivity form = openForm();
        // The "70" series is Jio, whose rate is 2 %.
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("7012300001");
        waitFor(() -> form.operatorIdText.getText().toString().equals("2"));
        ((EditText) form.findViewById(R.id.txtAmount)).setText("149");
        // 2% of 149 is 2.98; the dialog message joins the commission label, the rupee sign and
        // that figure.
        form.onCashbackClick(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.commission) + ": " + form.getString(R.string.rupee) + " 2.98", message.getText().toString());

        form.findViewById(R.id.btnProceed).performClick();
        MobileRechargeConfirm confirm = Robolectric.buildActivity(MobileRechargeConfirm.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // The commission the server records for the payment must equal the 2.98 the dialog showed.
        assertEquals("2.98", RechargeTestAccess.confirm(confirm, "Prepaid-Mobile").getString("commission"));
    }

    @Test
    public void promocodeBelowItsMinimumAmountIsRefused() throws Exception {
        // FIRST20 needs at least 100.
        SelectPromocode picker = tapFirstPromocode(confirmRecharge("50"));
        String refused = picker.getString(R.string.this_promocode_is_not_applicable_for_this_transaction);
        waitFor(() -> refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the picker open rather than finishing it with a result.
        assertTrue(!picker.isFinishing());
    }
}
