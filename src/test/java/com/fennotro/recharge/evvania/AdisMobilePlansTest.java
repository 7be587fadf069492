/*
 * Works with AdisMobileActivity as the home operator pick opens it, with Airtel already chosen.
 * One test opens the simple plan list through btnPlans and feeds the chosen plan back into the
 * amount. The other calls onViewPlanClick to open the circle-aware plans screen, picks a circle
 * from its popup menu, and checks that plans load in tabs for that circle.
 */
package com.fennotro.recharge.evvania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.RechargeTestAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The recharge form the home screen's operator pick
 * opens, with its plans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdisMobilePlansTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    @Test
    public void plansOfThePickedOperatorFillTheAmount() throws Exception {
        // The helper opens the form with Airtel set, which the first assertion checks.
        AdisMobileActivity form = RechargeTestAccess.openAdisMobile();
        assertEquals("Airtel", form.operatorInput.getText().toString());

        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        // The plans screen starts only after the server replies, so the test waits with peek. That
        // call leaves the intent in place for getNextStartedActivity to take.
        form.findViewById(R.id.btnPlans).performClick();
        RechargeTestAccess.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent plansIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(PlansActivity.class.getName(), plansIntent.getComponent().getClassName());
        PlansActivity plans = Robolectric.buildActivity(PlansActivity.class, plansIntent).setup().get();
        ListView list = plans.findViewById(R.id.lvPlans);
        // The server offers two plans for this number, and row 0 is the one worth 299.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();

        // Feeds the plans screen's result back to the form, which copies the plan amount into
        // txtAmount.
        shadowOf(form).receiveResult(plansIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        assertEquals("299", ((EditText) form.findViewById(R.id.txtAmount)).getText().toString());
    }

    @Test
    public void circlePickedInThePlansScreenListsItsPlans() throws Exception {
        AdisMobileActivity form = RechargeTestAccess.openAdisMobile();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        // Called directly with a null view. This path starts AdisMobilePlansActivity rather than
        // PlansActivity.
        form.onViewPlanClick(null);

        Intent plansIntent = RechargeTestAccess.nextIntent(form, AdisMobilePlansActivity.class);
        AdisMobilePlansActivity plans = Robolectric.buildActivity(AdisMobilePlansActivity.class, plansIntent).setup().get();
        // The circle menu is built from the loaded circles, so opening it earlier would show
        // nothing to pick.
        RechargeTestAccess.waitFor(() -> plans.circles.size() > 0);
        plans.onCircleClick(null);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 1 stands for the circle with id "1", which the screen then labels
        // Maharashtra.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        com.google.android.material.tabs.TabLayout tabs = plans.findViewById(R.id.tabLayout);
        // Picking a circle reloads that circle's plans into two tabs, and the list exists only
        // once the pages are built.
        RechargeTestAccess.waitFor(() -> tabs.getTabCount() == 2 && plans.findViewById(R.id.lvPlans) != null);
        assertEquals("Maharashtra", ((android.widget.TextView) plans.findViewById(R.id.tvCircle)).getText().toString());

        ListView list = plans.findViewById(R.id.lvPlans);
        list.getAdapter().getView(0, null, list).performClick();
        // Airtel's Maharashtra plans: Unlimited (299) first, then Data (19).
        assertEquals("299", shadowOf(plans).getResultIntent().getStringExtra("Amount"));
    }
}
