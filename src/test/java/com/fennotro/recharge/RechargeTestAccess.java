/*
 * Shared helpers that build screens from the intents the previous screen queued, tap operators and
 * texts, and wait on asynchronous state. They also check payments against the test server and the
 * wallet. Robolectric never starts the next activity itself, so each helper pops the intent from
 * the shadow and builds the activity with it. Where a result is due, the helper feeds the finished
 * screen's result back with receiveResult. Payment checks read the service's transaction count
 * before a tap, poll until it grows, and then take the first entry as the newest.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.HomeTest;
import com.fennotro.OffersActivity;
import com.fennotro.ShopTestSupport;
import com.fennotro.data.Operator;
import com.fennotro.recharge.evvania.AdisMobileActivity;
import com.fennotro.services.AllServices;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.services.Service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/** RechargeTestSupport opened to the tests of other packages (com.fennotro.services, more_services). */
public final class RechargeTestAccess {
    private RechargeTestAccess() {
    }

    public static void login() throws Exception {
        RechargeTestSupport.login();
    }

    public static BigDecimal balance() throws Exception {
        return RechargeTestSupport.balance();
    }

    /**
     * Checked exceptions from the server state are rethrown as AssertionError, so this can be
     * called inside BooleanSupplier lambdas, which cannot throw them.
     */
    public static List<JSONObject> transactions(String service) {
        try {
            return RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), service);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        RechargeTestSupport.waitFor(condition);
    }

    /**
     * Taps the form's operator field (R.id.txtOperator) once the list it hands to SelectOperator
     * holds the operator, picks that operator in the picker and hands the picker's result back.
     */
    @SuppressWarnings("unchecked")
    public static void pickOperator(Activity form, String operatorId) throws InterruptedException {
        // A one-slot array lets the lambda record the matching intent, since captured locals must
        // be effectively final.
        Intent[] pickerIntent = new Intent[1];
        waitFor(() -> {
            // Each attempt taps the field again and pops the started intent. The operator list it
            // carries may still be loading, so an intent whose list lacks the operator is dropped
            // and the tap retried.
            form.findViewById(R.id.txtOperator).performClick();
            Intent intent = shadowOf(form).getNextStartedActivity();
            ArrayList<Operator> list = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            for (Operator operator : list)
                if (operator.getOperator_id().equals(operatorId))
                    pickerIntent[0] = intent;
            return pickerIntent[0] != null;
        });
        SelectOperator picker = Robolectric.buildActivity(SelectOperator.class, pickerIntent[0]).setup().get();
        tapOperator(picker, R.id.lvOperators, operatorId);
        // The picker's result is delivered to the form against the original picker intent as the
        // request.
        shadowOf(form).receiveResult(pickerIntent[0], Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Waits until the screen's operator grid (gridId) is filled and taps the operator's tile. */
    public static void tapOperator(Activity screen, int gridId, String operatorId) throws InterruptedException {
        GridView grid = screen.findViewById(gridId);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Every tile whose operator id matches is tapped; if none matches, nothing is tapped and
        // no error is raised. Each item must be an Operator or the cast fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Operator) grid.getAdapter().getItem(i)).getOperator_id().equals(operatorId))
                grid.getAdapter().getView(i, null, grid).performClick();
    }

    /** The screen, built and set up with the plain intent the menus start it with. */
    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The screen opened as the menus open it, with the operator picked in its form. */
    public static <T extends Activity> T openWithOperator(Class<T> type, String operatorId) throws InterruptedException {
        T form = open(type);
        pickOperator(form, operatorId);
        return form;
    }

    /** The Adis prepaid form as the home screen's operator pick opens it (Airtel), once its circles have come. */
    public static AdisMobileActivity openAdisMobile() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdisMobileActivity.class);
        intent.putExtra("ServiceType", "Prepaid-Mobile");
        intent.putExtra("OperatorID", "1");
        intent.putExtra("OperatorName", "Airtel");
        AdisMobileActivity form = Robolectric.buildActivity(AdisMobileActivity.class, intent).setup().get();
        // Only the circles are awaited; the operator comes from the OperatorID and OperatorName
        // extras.
        waitFor(() -> form.circles.size() > 0);
        return form;
    }

    /** The screen the activity starts next (waiting for the reply that starts it), built with that intent. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) throws InterruptedException {
        // nextIntent checks the class before building, so a wrong next screen fails on a class
        // mismatch instead of building the wrong activity.
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    /**
     * Pays on the confirm screen (R.id.btnConfirm) and checks the payment: the service's newest one is
     * for the number, the wallet holds the balance before less the amount, the form's dialog has the title.
     */
    public static void payAndCheck(Activity form, Activity confirm, String service, String number,
            BigDecimal before, String amount, int title) throws Exception {
        // The balance must fall by exactly the amount, for example 650 in the landline test. The
        // confirm screen's own intent serves as the request intent when its result is handed back.
        assertEquals(number, confirm(confirm, service).getString("number"));
        assertEquals(before.subtract(new BigDecimal(amount)), balance());
        assertEquals(form.getString(title), resultTitle(form, confirm.getIntent(), confirm));
    }

    /** Checks that the form refused the input: the field shows the message as its error and no screen started. */
    public static void assertRefused(Activity form, int fieldId, int message) {
        assertEquals(form.getString(message), ((TextView) form.findViewById(fieldId)).getError().toString());
        // getNextStartedActivity pops the intent, so any queued start consumed here is gone for
        // later checks.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Taps the view of that text in the activity's window once it shows; the next screen it starts. */
    public static Intent tapText(Activity from, String text) throws InterruptedException {
        // clickText is retried until it reports a click, since the text may appear only after an
        // asynchronous load.
        waitFor(() -> ShopTestSupport.clickText(from.getWindow().getDecorView(), text));
        return started(from);
    }

    /** The next screen the activity starts, once it does (permission requests passed over). */
    public static Intent started(Activity from) throws InterruptedException {
        waitFor(() -> {
            // Intents with no component are popped and discarded before each check, so only an
            // explicit activity start ends the wait.
            while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null)
                shadowOf(from).getNextStartedActivity();
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The seed retailer's home after the login. */
    public static HomeActivity home() throws Exception {
        return HomeTest.homeAfterLogin(RechargeTestSupport.MOBILE, RechargeTestSupport.PASSWORD);
    }

    /** Tata Play's DTH form (Service) as a user reaches it: the home's Offers, the promocode card's services, DTH, the operator. */
    public static Service dthForm() throws Exception {
        HomeActivity home = home();
        // The Offers menu item is selected by calling the handler directly with a fake item
        // carrying its id.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.miOffers));
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class, started(home)).setup().get();
        // Each tapText both taps and pops the next intent, so every screen is built from the one
        // before it; "FIRST20" is the text of the promocode card.
        AllServices services = Robolectric.buildActivity(AllServices.class, tapText(offers, "FIRST20")).setup().get();
        SelectOperatorNew operators = Robolectric.buildActivity(SelectOperatorNew.class, tapText(services, services.getString(R.string.dth))).setup().get();
        tapOperator(operators, R.id.lvOperators, "11");
        return Robolectric.buildActivity(Service.class, started(operators)).setup().get();
    }

    /** The next screen the activity starts (waiting for a reply that starts it), of the given class. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> type) throws InterruptedException {
        // Waits for any queued start, then asserts its class, so an unexpected screen fails here
        // rather than being skipped.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps R.id.btnConfirm and waits until the service's payment is recorded; the newest one. */
    public static JSONObject confirm(Activity confirm, String service) throws InterruptedException {
        // The count is taken before the tap, so a payment recorded by earlier calls cannot end the
        // wait.
        int earlier = transactions(service).size();
        confirm.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> transactions(service).size() > earlier);
        return transactions(service).get(0);
    }

    /**
     * The electricity form (AllE, Euronet) with its first provider, MSEDCL, picked in SelectProvider: its
     * second parameter "BU" shows the billing unit row and loads the units into an adapter of unitAdapter's
     * class; the consumer number and billing unit are filled.
     */
    static <T extends Activity> T openElectricityForm(Class<T> type, Class<?> unitAdapter) throws InterruptedException {
        T form = open(type);
        Intent[] pickerIntent = new Intent[1];
        // The tap is repeated until the started picker's OperatorList is non-empty; each failed
        // attempt's intent is popped and dropped.
        waitFor(() -> {
            form.findViewById(R.id.txtProvider).performClick();
            pickerIntent[0] = shadowOf(form).getNextStartedActivity();
            return !((List<?>) pickerIntent[0].getSerializableExtra("OperatorList")).isEmpty();
        });
        SelectProvider picker = Robolectric.buildActivity(SelectProvider.class, pickerIntent[0]).setup().get();
        ListView list = picker.findViewById(R.id.lvOperators);
        // The first row is tapped without checking its id, so the provider order from the server
        // decides which one is picked.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(form).receiveResult(pickerIntent[0], Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AutoCompleteTextView unit = form.findViewById(R.id.txtBillingUnit);
        // Waits until the billing unit field's adapter is an instance of the class the caller
        // passed, which is set only after the provider's parameters load.
        waitFor(() -> unitAdapter.isInstance(unit.getAdapter()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.lvBillingUnit).getVisibility());
        ((EditText) form.findViewById(R.id.txtConsumerNumber)).setText("170012345678");
        unit.setText("4551");
        return form;
    }

    /**
     * Pays in ElectricityBill the bill the form fetched for openElectricityForm's consumer and checks it: the
     * bill's amount (as the form passes it) and name, the payment for the consumer number, the wallet debited
     * by 845 and MSEDCL's 5.00 surcharge from the balance before, the form's dialog title.
     */
    static void payElectricityBill(Activity form, String billAmount, BigDecimal before) throws Exception {
        ElectricityBill bill = openNext(form, ElectricityBill.class);
        // BillAmount is compared as the text the form passed on, so callers give it as a string in
        // that form's format.
        assertEquals(billAmount, bill.getIntent().getStringExtra("BillAmount"));
        assertEquals("Ravi Kumar", bill.getIntent().getStringExtra("ConsumerName"));
        int earlier = transactions("Electricity").size();
        bill.findViewById(R.id.btnPay).performClick();
        waitFor(() -> transactions("Electricity").size() > earlier);
        assertEquals("170012345678", transactions("Electricity").get(0).getString("number"));
        // The expected debit is the sum 845 + 5.00 = 850, independent of the billAmount argument.
        assertEquals(before.subtract(new BigDecimal("850")), balance());
        assertEquals(form.getString(R.string.bill_payment_request_submitted), resultTitle(form, bill.getIntent(), bill));
    }

    /** Hands the finished confirm screen's result to the form; the title of the dialog it shows. */
    public static String resultTitle(Activity form, Intent confirmIntent, Activity confirm) {
        // The screen must already be finishing before its result is handed over; the latest dialog
        // shown is then taken as the form's answer and read for its tvTitle.
        assertTrue(confirm.isFinishing());
        shadowOf(form).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }
}
