/*
 * Robolectric tests for AddMoneyMenu against the test server. setUp logs in, reads the
 * payment_options object the server was seeded with, and waits for the menu's asynchronous load.
 * Each test then either compares the shown layouts and messages with that seed or follows the
 * intent a tile starts.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The add-money menu shows the ways the stand-in switches on, with their messages, and a
 * tile opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMoneyMenuTest {
    private AddMoneyMenu menu;
    private JSONObject options;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        // The expected messages are read from the seed rather than written out, so the tests stay
        // correct if the seeded texts change.
        options = ((JSONObject) server().state.seed("wallet")).getJSONObject("payment_options");
        menu = Robolectric.buildActivity(AddMoneyMenu.class).setup().get();
        // The UPI layout turns visible only after the options arrive, so this wait ensures every
        // test starts from a loaded menu.
        waitFor(() -> menu.upiLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsTheSwitchedOnWaysWithTheirMessages() throws Exception {
        assertEquals(options.getString("upi_msg"), menu.upiMsgText.getText().toString());
        assertEquals(View.VISIBLE, menu.upiAppsLayout.getVisibility());
        assertEquals(options.getString("upi_app_msg"), menu.upiAppMsgText.getText().toString());
        assertEquals(View.VISIBLE, menu.paymentGatewayLayout.getVisibility());
        assertEquals(View.VISIBLE, menu.collectPayRequestLayout.getVisibility());
    }

    @Test
    public void paymentGatewayTileOpensTheRazorpayScreen() {
        menu.paymentGatewayLayout.performClick();

        // No screen is launched; only the target class of the tile's recorded intent is checked.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AddMoneyPG.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bankTileOpensTheFundRequest() {
        menu.bankLayout.performClick();

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(FundRequest.class.getName(), next.getComponent().getClassName());
    }
}
