/*
 * Drives the service lists through to payment and to onboarding. setUp logs in and replaces the
 * static HomeActivity.serviceStatuses with a single Landline entry, which both AllServices and
 * AllServices1 show as their first tile. From AllServices, the tile starts SelectOperatorNew with
 * the service id, the operator tapped there starts Service, and Service's Proceed starts
 * ServiceConfirm. With PIN validation on, ServiceConfirm starts EnterPIN and pays once the PIN
 * screen's result comes back. AllServices1's tile starts SelectOperatorNew1 with the whole
 * ServiceStatus instead, and its submitLocation starts the onboarding SDK's HostActivity.
 */
package com.fennotro.services;

import static com.fennotro.recharge.RechargeTestAccess.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.data.Operator;
import com.fennotro.data.ServiceStatus;
import com.fennotro.recharge.RechargeTestAccess;
import com.teldevik.onboardinglib.activities.HostActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The service lists: AllServices' tile opens SelectOperatorNew, the operator picked there opens
 * Service, whose fields ServiceConfirm pays after the PIN; AllServices1's tile opens SelectOperatorNew1, and
 * its onboarding hands the partner's credentials to the onboarding SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceFlowTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
        // This static list is shared across activities and is set before any screen is built, so
        // it is the only service the tiles show. Each test sets it afresh.
        HomeActivity.serviceStatuses = new ArrayList<>(Arrays.asList(new ServiceStatus("Landline", true, "5", "", "", "1")));
    }

    /** The Landline tile of AllServices, then City Landline in SelectOperatorNew: the Service form. */
    private Service openForm() throws Exception {
        AllServices services = Robolectric.buildActivity(AllServices.class,
                new Intent(RuntimeEnvironment.getApplication(), AllServices.class)).create().get();
        services.rechargeGrid.getChildAt(0).performClick();
        Intent pickerIntent = nextIntent(services, SelectOperatorNew.class);
        // The service id from the status set in setUp reaches the picker as the ServiceID extra.
        assertEquals("5", pickerIntent.getStringExtra("ServiceID"));

        SelectOperatorNew picker = Robolectric.buildActivity(SelectOperatorNew.class, pickerIntent).setup().get();
        GridView grid = picker.findViewById(R.id.lvOperators);
        RechargeTestAccess.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // The first operator listed for service "5" has id "63" in the server's data.
        assertEquals("63", ((Operator) grid.getAdapter().getItem(0)).getOperator_id());
        grid.getAdapter().getView(0, null, grid).performClick();

        Intent formIntent = nextIntent(picker, Service.class);
        // A service with one operator also picks it by itself: that start is the same form.
        while (shadowOf(picker).getNextStartedActivity() != null) {
        }
        Service form = Robolectric.buildActivity(Service.class, formIntent).setup().get();
        LinearLayout fields = form.findViewById(R.id.parametersLayout);
        RechargeTestAccess.waitFor(() -> fields.getChildCount() == 2);
        return form;
    }

    @Test
    public void landlineIsPaidThroughTheServiceFormAfterThePin() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        int earlier = RechargeTestAccess.transactions("Landline").size();
        Service form = openForm();
        LinearLayout fields = form.findViewById(R.id.parametersLayout);
        ((EditText) fields.getChildAt(0).findViewById(R.id.txtParameter)).setText("02024567890");
        ((EditText) fields.getChildAt(1).findViewById(R.id.txtParameter)).setText("480");
        form.findViewById(R.id.btnProceed).performClick();

        ServiceConfirm confirm = Robolectric.buildActivity(ServiceConfirm.class, nextIntent(form, ServiceConfirm.class)).setup().get();
        // Turns PIN validation on before confirming, so the confirm tap starts EnterPIN instead of
        // paying.
        confirm.getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", true).commit();
        confirm.findViewById(R.id.btnConfirm).performClick();
        Intent pinIntent = nextIntent(confirm, EnterPIN.class);
        EnterPIN pin = Robolectric.buildActivity(EnterPIN.class, pinIntent).setup().get();
        // Entering the four digits makes the PIN screen finish by itself, and the test waits for
        // that.
        pin.otpView.setText("1234");
        RechargeTestAccess.waitFor(pin::isFinishing);
        // Robolectric does not pass results between separately built activities, so the PIN
        // screen's result code and intent are handed to the confirm screen by hand. The payment
        // starts only on that result.
        shadowOf(confirm).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        RechargeTestAccess.waitFor(() -> RechargeTestAccess.transactions("Landline").size() > earlier);
        // Index 0 is the newest Landline record, the one just paid.
        assertEquals("02024567890", RechargeTestAccess.transactions("Landline").get(0).getString("number"));
        // The wallet drops by 480; for example, 5000 before becomes 4520 after.
        assertEquals(before.subtract(new BigDecimal("480")), RechargeTestAccess.balance());
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        Service form = openForm();
        LinearLayout fields = form.findViewById(R.id.parametersLayout);
        ((EditText) fields.getChildAt(1).findViewById(R.id.txtParameter)).setText("480");
        form.findViewById(R.id.btnProceed).performClick();
        // Runs pending main-looper work before the error and the started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, ((EditText) fields.getChildAt(0).findViewById(R.id.txtParameter)).getError() != null);
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void allServices1TileOpensItsOperators() throws Exception {
        AllServices1 services = Robolectric.buildActivity(AllServices1.class,
                new Intent(RuntimeEnvironment.getApplication(), AllServices1.class)).create().get();
        services.rechargeGrid.getChildAt(0).performClick();
        Intent pickerIntent = nextIntent(services, SelectOperatorNew1.class);
        // The whole ServiceStatus travels as a serializable extra, not just its id.
        assertEquals("Landline", ((ServiceStatus) pickerIntent.getSerializableExtra("ServiceStatus")).getService_name());
    }

    @Test
    public void onboardingStartsWithThePartnersCredentials() throws Exception {
        AllServices1 services = Robolectric.buildActivity(AllServices1.class,
                new Intent(RuntimeEnvironment.getApplication(), AllServices1.class)).create().get();
        // The coordinates are set directly before submitLocation, so no location lookup is
        // involved.
        services.latitude = 18.52;
        services.longitude = 73.85;
        services.submitLocation();
        Intent onboarding = nextIntent(services, HostActivity.class);
        assertEquals("TLDV-PARTNER-01", onboarding.getStringExtra("pId"));
        // The latitude goes through as a string, so 18.52 arrives as "18.52".
        assertEquals("18.52", onboarding.getStringExtra("lat"));
    }
}
