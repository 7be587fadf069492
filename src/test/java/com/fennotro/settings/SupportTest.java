/*
 * Robolectric test that logs in through ProfileTestSupport, opens Support, waits for its
 * asynchronous load, and then compares the shown fields with the values the test server returns.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;

import com.fennotro.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The support screen shows the server's numbers, two numbers split from one value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SupportTest {

    @Test
    public void supportDetailsAreShown() throws Exception {
        ProfileTestSupport.login();
        Support activity = Robolectric.buildActivity(Support.class).setup().get();
        // The fields are filled only after a network reply, so the assertions wait until the first
        // number has text.
        ProfileTestSupport.waitFor(() -> activity.customerSupport1.getText().length() > 0);

        assertEquals("02012345678", activity.customerSupport1.getText().toString());
        assertEquals("02087654321", activity.customerSupport2.getText().toString());
        assertEquals("support@example.com", activity.supportEmail.getText().toString());
    }
}
