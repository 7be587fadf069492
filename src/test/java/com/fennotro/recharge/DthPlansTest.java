/*
 * Checks two DTH plan screens, each opened with an OperatorID extra. For operator 11,
 * DTHPlansActivity lists plans, and clicking the first one sets the activity result to that plan's
 * amount. For operator 12, DTHPlanImage must end up showing its empty view. Both tests wait for
 * data loaded after setup before they check anything.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * DTH plans of an operator: DTHPlansActivity's list and the amount of the plan picked;
 * DTHPlanImage's empty view for an operator with no plan image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DthPlansTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    @Test
    public void pickedPlanReturnsItsAmount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTHPlansActivity.class);
        intent.putExtra("OperatorID", "11");
        DTHPlansActivity plans = Robolectric.buildActivity(DTHPlansActivity.class, intent).setup().get();
        ListView list = plans.findViewById(R.id.lvPlans);
        // Plans arrive after setup, so row 0 is built only once the adapter has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Family Pack", ((TextView) row.findViewById(R.id.tvPlanName)).getText().toString());
        row.performClick();
        // The click sets the result intent, and the amount comes back as the String extra
        // "Amount", not as a number.
        assertEquals("299", shadowOf(plans).getResultIntent().getStringExtra("Amount"));
    }

    @Test
    public void operatorWithoutPlanImageShowsTheEmptyView() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTHPlanImage.class);
        intent.putExtra("OperatorID", "12");
        DTHPlanImage image = Robolectric.buildActivity(DTHPlanImage.class, intent).setup().get();
        // No separate assertion follows; the test depends on this wait seeing the empty view
        // become VISIBLE.
        waitFor(() -> image.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }
}
