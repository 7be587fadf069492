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
import org.robolectric.RuntimeEnvironment;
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdisMobileActivity.class);
        intent.putExtra("ServiceType", "Prepaid-Mobile");
        intent.putExtra("OperatorID", "1");
        intent.putExtra("OperatorName", "Airtel");
        AdisMobileActivity form = Robolectric.buildActivity(AdisMobileActivity.class, intent).setup().get();
        RechargeTestAccess.waitFor(() -> form.circles.size() > 0);
        assertEquals("Airtel", form.operatorInput.getText().toString());

        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        form.findViewById(R.id.btnPlans).performClick();
        RechargeTestAccess.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent plansIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(PlansActivity.class.getName(), plansIntent.getComponent().getClassName());
        PlansActivity plans = Robolectric.buildActivity(PlansActivity.class, plansIntent).setup().get();
        ListView list = plans.findViewById(R.id.lvPlans);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();

        shadowOf(form).receiveResult(plansIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        assertEquals("299", ((EditText) form.findViewById(R.id.txtAmount)).getText().toString());
    }
}
