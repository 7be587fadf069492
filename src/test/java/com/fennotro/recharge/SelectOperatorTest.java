/*
 * Covers SelectOperator's two modes. Given an OperatorList, a tap finishes the picker with the
 * chosen operator. Given only a ServiceType, the picker loads operators from the server and a tap
 * opens the recharge form instead. Both modes need the session that the @Before login sets up.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.fennotro.data.Operator;
import com.fennotro.recharge.evvania.AdisMobileActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The operator picker with a given list and from the
 * home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectOperatorTest {

    /**
     * The home-screen mode fetches operators over the logged-in session, so the login must come
     * before any activity is built.
     */
    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    @Test
    public void pickFromTheGivenListIsReturned() {
        // Position 1 is Jio with id "2"; the test expects exactly those values back.
        ArrayList<Operator> operators = new ArrayList<>();
        operators.add(new Operator("1", "Airtel", "airtel.png", null));
        operators.add(new Operator("2", "Jio", "jio.png", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectOperator.class);
        intent.putExtra("ServiceType", "Prepaid-Mobile");
        intent.putExtra("OperatorList", operators);
        SelectOperator picker = Robolectric.buildActivity(SelectOperator.class, intent).setup().get();

        GridView grid = picker.findViewById(R.id.lvOperators);
        grid.getAdapter().getView(1, null, grid).performClick();

        // A picker opened with a list hands its choice back through setResult and starts no other
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("OperatorID"));
        assertEquals("Jio", shadowOf(picker).getResultIntent().getStringExtra("OperatorName"));
    }

    @Test
    public void homePickOpensTheRechargeForm() throws Exception {
        // Without an OperatorList extra, the picker asks the server for the operators of this
        // service type, and its grid stays empty until the reply arrives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectOperator.class);
        intent.putExtra("ServiceType", "Prepaid-Mobile");
        SelectOperator picker = Robolectric.buildActivity(SelectOperator.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.lvOperators);
        // The adapter may still be null or empty right after setup, so the test idles until at
        // least one operator is shown.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        // The first operator the server returns has id "1".
        grid.getAdapter().getView(0, null, grid).performClick();

        // In this mode the tap starts AdisMobileActivity and passes on both the operator id and
        // the service type, rather than returning a result.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(AdisMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("OperatorID"));
        assertEquals("Prepaid-Mobile", next.getStringExtra("ServiceType"));
    }
}
