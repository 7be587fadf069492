/*
 * Tests the refer-and-earn screen and home's share. A @Before method clears FileProvider's static
 * path cache before each test. The tests log in, open the screen and wait for the referral code
 * from the server before checking the code, the referral image name and the rules text. Sharing is
 * checked through the chooser intent the app starts: its wrapped ACTION_SEND holds the message and
 * link from the invite button, or the image stream from home's share. An account with an empty
 * code is turned back with a toast.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fennotro.ProfileTestSupport;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * Refer and earn (ReferAndEarn, opened from home): the account's code, the server's rules and the
 * shared referral link; the home's share sends the link with the referral image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReferAndEarnTest {

    /** FileProvider keeps the paths of the first test's files folder; each test has its own. */
    @org.junit.Before
    public void forgetFileProviderPaths() throws Exception {
        // sCache is a private static field, so it is reached by reflection and read with a null
        // instance.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void referralCodeAndRulesAreShown() throws Exception {
        // login() logs in the default account, which has a referral code.
        ProfileTestSupport.login();
        ReferAndEarn activity = Robolectric.buildActivity(ReferAndEarn.class).setup().get();
        // The code arrives from the server after setup, so the test polls until the view shows it.
        ProfileTestSupport.waitFor(() -> activity.referCodeView.getText().length() > 0);

        assertEquals("RAVI101", activity.referCodeView.getText().toString());
        // referImage holds the name of the referral image the server gave.
        assertEquals("refer.png", activity.referImage);
        // The rules text includes a value taken from the server's rules.
        assertTrue(activity.referInfoView.getText().toString().contains("10"));
    }

    @Test
    public void referralLinkIsSharedWithTheMessage() throws Exception {
        // Picasso takes its context from the manifest's PicassoProvider, which a device creates at
        // the app's start and Robolectric does not: set up here as the device does.
        Robolectric.setupContentProvider(PicassoProvider.class, "in.srplus.com.squareup.picasso");
        ProfileTestSupport.login();
        ReferAndEarn activity = Robolectric.buildActivity(ReferAndEarn.class).setup().get();
        ProfileTestSupport.waitFor(() -> activity.referCodeView.getText().length() > 0);

        // Clicking the invite layout starts the share.
        activity.findViewById(R.id.invite_layout).performClick();

        // waitForStartedAsTimePasses is used to get the intent the screen starts once its pending
        // work has run.
        Intent chooser = ProfileTestSupport.waitForStartedAsTimePasses(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The server's refer message, then the link that carries the code.
        assertTrue(text, text.startsWith("Join with my code"));
        assertTrue(text, text.contains("RAVI101"));
    }

    @Test
    public void homeShareSendsTheReferralImageWithTheLink() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "in.srplus.com.squareup.picasso");
        // HomeTest.homeAfterLogin logs the default account in and returns the home screen.
        com.fennotro.HomeActivity home = com.fennotro.HomeTest.homeAfterLogin(ProfileTestSupport.MOBILE, ProfileTestSupport.PASSWORD);
        // Selects home's share item from the options menu.
        org.robolectric.Shadows.shadowOf(home).clickMenuItem(R.id.miShare);

        Intent chooser = null;
        // Other screens may start before the chooser, so up to 20 started intents are taken until
        // one is a chooser; if none is, the checks below fail.
        for (int i = 0; i < 20 && (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())); i++)
            chooser = ProfileTestSupport.waitForStartedAsTimePasses(home);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The referral image fetched from the server goes with the link.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void accountWithoutACodeIsTurnedBack() throws Exception {
        // A fresh account whose refer code the server has not generated (cleared here).
        ProfileTestSupport.loginNewAccount("9011100041", "Start@1234", "2468").data.put("refer_code", "");
        // With an empty code, the screen refuses as soon as it loads.
        ReferAndEarn activity = Robolectric.buildActivity(ReferAndEarn.class).setup().get();

        ProfileTestSupport.waitForToast(activity.getString(R.string.refer_code_not_generated_for_your_account));
        // The screen closes itself after the toast.
        assertTrue(activity.isFinishing());
    }
}
