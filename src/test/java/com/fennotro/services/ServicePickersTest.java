/*
 * Checks each picker the generic service forms use. Each picker is started the way the form starts
 * it, and its pick is read back from the picker's result intent or from the next activity it
 * starts. pickFirst is the shared step: it waits for the picker's list to load and then taps the
 * first row. For the set-top box and its package, the result is handed back to the form with
 * receiveResult. The box must be picked first, because the form loads the packages only after
 * that.
 */
package com.fennotro.services;

import static com.fennotro.recharge.RechargeTestAccess.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennotro.data.OTTPlan;
import com.fennotro.data.Operator;
import com.fennotro.data.ServiceStatus;
import com.fennotro.recharge.RechargeTestAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The generic service form's pickers: each started the way the form starts it, its pick handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServicePickersTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    /** Taps the first row of the picker's list once it is loaded. */
    private static void pickFirst(ListView list) throws InterruptedException {
        // Waits for a set, non-empty adapter before tapping, since the list fills only once its
        // load returns.
        RechargeTestAccess.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).performClick();
    }

    @Test
    public void setTopBoxAndItsPackageFillTheForm() throws Exception {
        // Dish TV's form asks for a set-top box, then one of that box's packages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectOperatorNew1.class);
        // Service "4" lists two operators; the one with id "12" gives the set-top box form.
        intent.putExtra("ServiceStatus", new ServiceStatus("DTH", true, "4"));
        SelectOperatorNew1 operators = Robolectric.buildActivity(SelectOperatorNew1.class, intent).setup().get();
        GridView grid = operators.findViewById(R.id.lvOperators);
        RechargeTestAccess.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Operator) grid.getAdapter().getItem(i)).getOperator_id().equals("12"))
                grid.getAdapter().getView(i, null, grid).performClick();
        Service1 form = Robolectric.buildActivity(Service1.class, nextIntent(operators, Service1.class)).setup().get();
        LinearLayout fields = form.findViewById(R.id.parametersLayout);
        // Four fields, in order: the box, the package, a third field and the amount.
        RechargeTestAccess.waitFor(() -> fields.getChildCount() == 4);

        // Tapping the box field starts the box picker rather than taking typed input.
        fields.getChildAt(0).findViewById(R.id.txtParameter).performClick();
        Intent boxIntent = nextIntent(form, SelectSetTopBox.class);
        SelectSetTopBox boxes = Robolectric.buildActivity(SelectSetTopBox.class, boxIntent).setup().get();
        pickFirst(boxes.findViewById(R.id.lvSetTopBox));
        // Delivers RESULT_OK with the picker's own result intent, as the form would receive it.
        shadowOf(form).receiveResult(boxIntent, Activity.RESULT_OK, shadowOf(boxes).getResultIntent());
        assertEquals("HD Box", ((EditText) fields.getChildAt(0).findViewById(R.id.txtParameter)).getText().toString());
        // The box's packages load only after a box is picked, so the package tap must wait for
        // them.
        RechargeTestAccess.waitFor(() -> form.dthBoxPackages.size() > 0);

        fields.getChildAt(1).findViewById(R.id.txtParameter).performClick();
        Intent packageIntent = nextIntent(form, SelectDTHBoxPackage.class);
        SelectDTHBoxPackage packages = Robolectric.buildActivity(SelectDTHBoxPackage.class, packageIntent).setup().get();
        pickFirst(packages.findViewById(R.id.lvPackage));
        shadowOf(form).receiveResult(packageIntent, Activity.RESULT_OK, shadowOf(packages).getResultIntent());
        assertEquals("HD Value Pack", ((EditText) fields.getChildAt(1).findViewById(R.id.txtParameter)).getText().toString());
        // Picking the package puts its name into field 1 and its price into the amount field at
        // index 3.
        assertEquals("349", ((EditText) fields.getChildAt(3).findViewById(R.id.txtParameter)).getText().toString());
    }

    @Test
    public void vipNumberOpensItsOperators() throws Exception {
        SelectVIPNumber numbers = Robolectric.buildActivity(SelectVIPNumber.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectVIPNumber.class)).setup().get();
        GridView grid = numbers.findViewById(R.id.lvVIPNumber);
        RechargeTestAccess.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Tapping a VIP number starts the operator picker directly.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent next = nextIntent(numbers, SelectOperatorNew.class);
        // Service "23", the picked number and its amount all travel as string extras.
        assertEquals("23", next.getStringExtra("ServiceID"));
        assertEquals("9000000001", next.getStringExtra("Number"));
        assertEquals("999", next.getStringExtra("Amount"));
    }

    @Test
    public void ottPlanIsReturned() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectOTTPlan.class);
        // Plans are loaded for operator id "66".
        intent.putExtra("OperatorID", "66");
        SelectOTTPlan plans = Robolectric.buildActivity(SelectOTTPlan.class, intent).setup().get();
        pickFirst(plans.findViewById(R.id.lvPlan));
        // The picked plan comes back as a serializable OTTPlan that carries its code and amount.
        OTTPlan plan = (OTTPlan) shadowOf(plans).getResultIntent().getSerializableExtra("Plan");
        assertEquals("OTT-M", plan.getPlanCode());
        assertEquals("149", plan.getAmount());
    }

    @Test
    public void billingUnitIsReturned() throws Exception {
        SelectBillingUnit units = Robolectric.buildActivity(SelectBillingUnit.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectBillingUnit.class)).setup().get();
        pickFirst(units.findViewById(R.id.lvBillingUnit));
        // Only the unit id is checked in the result intent.
        assertEquals("4551", shadowOf(units).getResultIntent().getStringExtra("UnitID"));
    }

    @Test
    public void stateOpensItsOperators() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectState.class);
        intent.putExtra("ServiceStatus", new ServiceStatus("Electricity", true, "6"));
        SelectState states = Robolectric.buildActivity(SelectState.class, intent).setup().get();
        pickFirst(states.findViewById(R.id.lvState));
        Intent next = nextIntent(states, SelectOperatorNew1.class);
        // The picked state goes on as StateID, with isStateView set to true; the check reads false
        // if the extra is absent.
        assertEquals(true, next.getBooleanExtra("isStateView", false));
        assertEquals("27", next.getStringExtra("StateID"));
    }

    @Test
    public void planSheetShowsOnePagePerImage() throws Exception {
        // Picasso gets its context from the provider its own manifest declares (set up here as
        // the merged manifest does).
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "in.srplus.com.squareup.picasso");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanSheet.class);
        // A comma-separated list of images, so two names give two pages.
        intent.putExtra("PlanImage", "tata_play_1.png,tata_play_2.png");
        PlanSheet sheet = Robolectric.buildActivity(PlanSheet.class, intent).setup().get();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) sheet.findViewById(R.id.viewPager)).getAdapter().getCount());
        // One slider dot per page.
        assertEquals(2, ((LinearLayout) sheet.findViewById(R.id.SliderDots)).getChildCount());
    }
}
