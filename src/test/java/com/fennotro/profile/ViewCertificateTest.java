/*
 * Checks under Robolectric that a logged-in user's certificate screen ends up with an image in its
 * photo view and a visible download button. Login must run before the activity is built. The
 * assertions come only after the wait sees a drawable.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.fennotro.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The certificate (ViewCertificate, opened from the profile tab): the server's template with the user's details, then download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewCertificateTest {

    @Test
    public void certificateIsDrawnAndCanBeDownloaded() throws Exception {
        ProfileTestSupport.login();
        ViewCertificate activity = Robolectric.buildActivity(ViewCertificate.class).setup().get();
        // The image is set after setup returns, so the test polls until photoView has a drawable
        // before it asserts anything.
        ProfileTestSupport.waitFor(() -> activity.photoView.getDrawable() != null);

        assertNotNull(activity.photoView.getDrawable());
        assertEquals(View.VISIBLE, activity.downloadButton.getVisibility());
    }
}
