package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridLayout;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The AEPS menu as the home screen's AEPS service opens it (MoneyTransferAEPSNew with
 * ServiceID 16): the AEPS wallet balance from BANKING_DETAILS, and the AEPS tile leading to the
 * day's AEPS login while it is not done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AepsMenuTest {

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        HomeActivity.serviceStatuses.clear();
        HomeActivity.serviceStatuses.add(new ServiceStatus("AEPS", true, "16"));
        HomeActivity.serviceStatuses.add(new ServiceStatus("AePS", true, "16"));
    }

    @Test
    public void aepsTileOpensTheDaysLoginAndTheWalletBalanceShows() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MoneyTransferAEPSNew.class);
        intent.putExtra("ServiceID", "16");
        MoneyTransferAEPSNew menu = Robolectric.buildActivity(MoneyTransferAEPSNew.class, intent).setup().get();
        TextView aepsBalance = menu.findViewById(R.id.tvAEPSWalletBalance);
        String expected = AepsTestSupport.aepsBalance().toPlainString();
        AepsTestSupport.waitFor(() -> aepsBalance.getText().toString().contains(expected));

        GridLayout grid = menu.findViewById(R.id.glAEPS);
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();

        assertEquals(AEPSLogin.class.getName(), next.getComponent().getClassName());
    }
}
