/*
 * Tests UTI registration against the test backend. The form fills from the retailer's profile and
 * registers when complete. An empty pan_number shows the profile update instead and hides the
 * register button. The first test swaps the status route for a wrapper that blocks until the form
 * shows the PAN, then puts the original back. The other tests edit the account data held by the
 * server before the screen opens and read it back afterwards.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import backend.BackendServer;

import com.fennotro.data.ApiUrls;
import com.fennotro.other_services.uti_services.UTIRegistration;

import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/**
 * UTI (PAN) registration: the retailer's profile fills the form and, complete, it is registered
 * with the stand-in (which then holds its PSA id); a profile without a PAN number is sent to the
 * profile update instead.
 */
@RunWith(RobolectricTestRunner.class)
public class UTIRegistrationTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    @Test
    public void registersAFullProfile() throws Exception {
        // The screen asks the profile and the status at once and judges the form when the status
        // comes: the stand-in holds the status (letting the profile through) until the form is filled.
        BackendServer server = BackendServer.forApp();
        // Routes are keyed by path alone, so the full URL is cut down to its path to find the
        // original handler and later restore it.
        String path = URI.create(ApiUrls.UTI_REGISTRATION_STATUS).getPath();
        BackendServer.Route status = server.routes.get(path);
        AtomicBoolean filled = new AtomicBoolean();
        // The wrapper holds back the status reply, waiting in 20 ms steps on the server's state
        // object, then answers with the original handler.
        server.post(ApiUrls.UTI_REGISTRATION_STATUS, call -> {
            while (!filled.get())
                server.state.wait(20);
            return status.handler.handle(call);
        });
        try {
            UTIRegistration screen = Robolectric.buildActivity(UTIRegistration.class).setup().get();
            waitFor(() -> "ABCDE1234F".equals(screen.panInput.getText().toString()));
            // The shown PAN means the profile has filled the form, so only now is the status let
            // through.
            filled.set(true);
            waitFor(() -> screen.registerButton.getVisibility() == View.VISIBLE);
            screen.registerButton.performClick();
            waitFor(screen::isFinishing);
        } finally {
            // Set again in finally so that a blocked request is released even when the test fails,
            // and the original route is back for the next test.
            filled.set(true);
            server.routes.put(path, status);
        }

        // Registration has stored the PSA id under uti in the account data.
        assertEquals("PSART1001", account(RETAILER).data.getJSONObject("uti").getString("psa_id"));
    }

    @Test
    public void aProfileWithoutPanIsSentToTheProfileUpdate() throws Exception {
        // Blanks the PAN so the profile is incomplete for registration.
        account(RETAILER).data.put("pan_number", "");
        UTIRegistration screen = Robolectric.buildActivity(UTIRegistration.class).setup().get();
        waitFor(() -> screen.updateProfileLayout.getVisibility() == View.VISIBLE);

        assertEquals(screen.getString(R.string.please_enter_pan_number), screen.panLayout.getHelperText().toString());
        assertEquals(View.GONE, screen.registerButton.getVisibility());
        // Nothing was registered, as no uti entry exists.
        assertFalse(account(RETAILER).data.has("uti"));
    }

    @Test
    public void theRegisterButtonShowsOnceTheProfileIsUpdated() throws Exception {
        account(RETAILER).data.put("pan_number", "");
        UTIRegistration screen = Robolectric.buildActivity(UTIRegistration.class).setup().get();
        waitFor(() -> screen.updateProfileLayout.getVisibility() == View.VISIBLE);
        screen.updateProfileButton.performClick();
        // The PAN is set on the server before the result is delivered, so the screen finds it when
        // it handles the returned result.
        account(RETAILER).data.put("pan_number", "ABCDE1234F");
        // Answers the profile update launch with RESULT_OK and no data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> screen.registerButton.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, screen.updateProfileLayout.getVisibility());
    }
}
