/*
 * Opens MobilePlansActivity directly with the extras a service form passes, then waits for its
 * plan tabs and list to load. It checks that tapping the first plan finishes the screen with that
 * plan's amount in the result intent.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The plans of an operator and circle in MobilePlansActivity (as the service form opens it), one picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobilePlansTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    @Test
    public void pickedPlanIsReturned() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobilePlansActivity.class);
        intent.putExtra("OperatorID", "1");
        intent.putExtra("Operator", "Airtel");
        intent.putExtra("CircleID", "1");
        intent.putExtra("Circle", "Maharashtra");
        intent.putExtra("OperatorImage", new byte[0]);
        intent.putExtra("IsDynamicService", true);
        MobilePlansActivity plans = Robolectric.buildActivity(MobilePlansActivity.class, intent).setup().get();
        TabLayout tabs = plans.findViewById(R.id.tabLayout);
        // Both the tabs and the list view are filled asynchronously, so the test polls until at
        // least one tab exists and the list is present before counting tabs.
        waitFor(() -> tabs.getTabCount() > 0 && plans.findViewById(R.id.lvPlans) != null);
        assertEquals(2, tabs.getTabCount());

        // One tab per plan name of Airtel's plans in the circle: Unlimited (299) and Data (19).
        java.util.Map<String, String> amounts = new java.util.HashMap<>();
        amounts.put("Unlimited", "299");
        amounts.put("Data", "19");
        ListView list = plans.findViewById(R.id.lvPlans);
        list.getAdapter().getView(0, null, list).performClick();
        Intent result = shadowOf(plans).getResultIntent();
        // The test does not fix the tab order. The expected amount is looked up by whichever plan
        // name sits in the first tab, so the first row must belong to that tab; for example, a
        // first tab "Data" expects "19".
        assertEquals(amounts.get(tabs.getTabAt(0).getText().toString()), result.getStringExtra("Amount"));
    }
}
