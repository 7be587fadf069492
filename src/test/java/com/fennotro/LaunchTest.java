/*
 * Robolectric tests that start MainActivity, or StartActivity directly, under different saved
 * preferences, connectivity and remote-config values. Each checks which screen is started next, or
 * that a dialog is shown and nothing is started. Preconditions are written into the preferences
 * the app reads, or through StartTestSupport.saveCredentials, before the activity is built,
 * because setup() runs its creation right away. Process-wide state that a test changes, such as
 * the remote config, is put back in a finally block.
 */
package com.fennotro;

import static com.fennotro.StartTestSupport.MOBILE;
import static com.fennotro.StartTestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.AppUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.srplus.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launch, as MainActivity runs it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startServer() throws Exception {
        StartTestSupport.server();
    }

    @Test
    public void firstOpenShowsTheOnboarding() throws Exception {
        // With nothing saved, the launch counts as the first open.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onboardingSeenOpensTheLogin() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // commit() writes synchronously, so the flag is stored before MainActivity reads it during
        // setup.
        context.getSharedPreferences("app_open_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_app_open", false).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void skipOnTheOnboardingOpensTheLoginAndIsRemembered() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        activity.findViewById(R.id.btnSkip).performClick();

        // The intent is read straight from the shadow without waiting, so Skip must start the
        // login directly.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Context context = ApplicationProvider.getApplicationContext();
        // Only the key's presence is checked, not the value stored under it.
        assertTrue(context.getSharedPreferences("app_open_pref", Context.MODE_PRIVATE).contains("is_first_app_open"));
    }

    @Test
    public void noConnectionShowsTheRetryDialogAndStaysPut() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info is how the shadow reports that there is no connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTestSupport.settle();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A null next screen means the launch started nothing.
        assertNull(StartTestSupport.nextScreen(activity));
    }

    @Test
    public void killSwitchShowsTheSystemDownDialogAndGoesNowhere() throws Exception {
        // The kill-switch flag is activated before MainActivity is built.
        FirebaseRemoteConfig.getInstance().setActivatedValues(Collections.singletonMap("turn_app_off", true));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            StartTestSupport.settle();

            assertNotNull(ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(StartTestSupport.nextScreen(activity));
        } finally {
            // Clears the activated values even if an assertion failed, so later tests launch
            // normally.
            FirebaseRemoteConfig.getInstance().setActivatedValues(Collections.emptyMap());
        }
    }

    @Test
    public void savedCredentialsLogInAndAskForThePin() throws Exception {
        StartTestSupport.saveCredentials(MOBILE, PASSWORD);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // LoginRouter without a login_pin preference: the PIN screen, as a login.
        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(EnterPIN.class.getName(), next.getComponent().getClassName());
        // The isLogin extra must be true, which marks the PIN screen as part of a login.
        assertTrue(next.getBooleanExtra("isLogin", false));
    }

    @Test
    public void savedGoogleLoginLogsInByEmail() throws Exception {
        saveGoogleLogin(StartTestSupport.account().email);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(EnterPIN.class.getName(), next.getComponent().getClassName());
        // After the e-mail login, the session token equals the backend's account id.
        assertEquals(StartTestSupport.account().id, AppUtils.sessionToken);
    }

    @Test
    public void savedGoogleLoginOfAnUnknownEmailFallsBackToTheOnboarding() throws Exception {
        saveGoogleLogin("nobody@example.com");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedGoogleLoginOfADeactivatedAccountGoesToTheLogin() throws Exception {
        // The account is deactivated in the backend before the launch looks it up by e-mail.
        StartTestSupport.account().active = false;
        saveGoogleLogin(StartTestSupport.account().email);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Writes the flag and the e-mail, encrypted with AppUtils.encryptAes, synchronously to
     * google_login_pref, where the launch reads a saved Google login.
     */
    static void saveGoogleLogin(String email) {
        Context context = ApplicationProvider.getApplicationContext();
        context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_google_login", true)
                .putString("email", AppUtils.encryptAes(email))
                .commit();
    }

    @Test
    public void savedCredentialsWithAChangedPasswordGoBackToTheLogin() throws Exception {
        // The saved password no longer matches the backend's, so the automatic login is refused.
        StartTestSupport.saveCredentials(MOBILE, "Changed@123");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        StartTestSupport.waitForToast(activity.getString(R.string.please_enter_valid_password));
    }
}
