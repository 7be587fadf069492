/*
 * Static helpers shared by the AEPS tests: one backend server created lazily for the whole JVM,
 * and a login of the seed retailer with location and phone permissions granted. There are also
 * direct posts for setting up backend state, and waits over Robolectric's records of started
 * activities and dialogs. The start helpers take entries off the shadow activity's queues, so
 * whatever they skip or return is gone; each intent can be fetched once only. Two nested shadows
 * give the screens a ringtone that plays silently.
 */
package com.fennotro.money_transfer.aeps;

import com.fennotro.TestSession;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.BackendState;

import com.fennotro.data.AppUtils;

import backend.Protocol;

import com.fennotro.AppConfig;

import java.math.BigDecimal;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * The backend stand-in for the AEPS and micro-ATM tests (the app's one server in this JVM,
 * BackendServer.forApp); a session of the seed retailer 9876543210; the RD service app "installed".
 * Seed customer: Aadhaar 123412341234 at State Bank of India (IIN 607094), 25000.00.
 */
public final class AepsTestSupport {
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "Retail@123";
    public static final String AADHAAR = "123412341234";
    public static final String CUSTOMER_MOBILE = "9000000001";

    /**
     * Created on the first server() call and kept for the rest of the JVM. The method is
     * synchronized so concurrent first calls cannot create two servers.
     */
    private static BackendServer server;

    /**
     * The phone's notification sound, which the screens play after a capture: Robolectric has
     * none (getRingtone gives null), so tests of those screens install these two shadows.
     */
    @org.robolectric.annotation.Implements(android.media.RingtoneManager.class)
    public static class NotificationSound {
        @org.robolectric.annotation.Implementation
        protected static android.media.Ringtone getRingtone(Context context, android.net.Uri uri) {
            // A Robolectric-made Ringtone instead of null, so the screens' play call has an object
            // to run on.
            return org.robolectric.shadow.api.Shadow.newInstanceOf(android.media.Ringtone.class);
        }
    }

    @org.robolectric.annotation.Implements(android.media.Ringtone.class)
    public static class SilentRingtone {
        /**
         * Left empty, so playing makes no sound and needs no audio support.
         */
        @org.robolectric.annotation.Implementation
        protected void play() {
        }
    }

    private AepsTestSupport() {
    }

    public static synchronized BackendServer server() throws Exception {
        if (server == null) {
            server = BackendServer.forApp();
        }
        return server;
    }

    public static BackendState.Account account() throws Exception {
        return server().state.account(MOBILE);
    }

    public static BigDecimal aepsBalance() throws Exception {
        return server().state.balance(account(), BackendState.AEPS);
    }

    /** Logs the retailer in through the stand-in and leaves the session where ApiRequestTask reads it. */
    public static void login() throws Exception {
        TestSession.login(server(), MOBILE, PASSWORD);
        // Fixed name, mobile and type overwrite whatever the login reply set, so screens that show
        // or send these see the same values in every test.
        AppUtils.currentUser.setFname("Ravi");
        AppUtils.currentUser.setLname("Kumar");
        AppUtils.currentUser.setMobile(MOBILE);
        AppUtils.currentUser.setType("RT");
        // Location is granted, as the screens ask for it before any transaction.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Posts to one of the app's URLs with the session's fields, as ApiRequestTask does: for state a test starts from. */
    public static String post(String url, Map<String, String> values) throws Exception {
        // LinkedHashMap keeps the fields in insertion order. putAll runs last, so a caller's value
        // replaces a session field with the same key.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        params.put("comman_token", AppUtils.sessionKey);
        params.put("customer_id", AppUtils.sessionToken);
        params.put("password", PASSWORD);
        params.put("firebase_token", "");
        params.putAll(values);
        // Only the URL's path is kept, without its leading slash, and appended to the local
        // server's base URL; a path of /api/x becomes api/x.
        return Protocol.post(server().baseUrl() + URI.create(url).getPath().substring(1), params);
    }

    /** The RD service app of the Mantra device, as the screens look it up before a capture. */
    public static void installRdService() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mantra.rdservice";
        // Registering the package makes the package manager lookup the screens do before a capture
        // find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSession.waitFor(condition);
    }

    /** The next activity started for a result (plain starts, request code -1, are passed over), or null. */
    public static Intent nextStartedForResult(Activity activity) {
        // Request code -1 marks a plain startActivity. Such entries are discarded until a
        // for-result entry, or nothing, is at the head.
        while (shadowOf(activity).peekNextStartedActivityForResult() != null
                && shadowOf(activity).peekNextStartedActivityForResult().requestCode < 0) {
            shadowOf(activity).getNextStartedActivityForResult();
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** The next activity the screen started for a result, once it has started one. */
    public static Intent waitForStartedForResult(Activity activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        // The assignment inside the condition keeps the intent the moment it appears, because
        // nextStartedForResult has already taken it off the queue.
        waitFor(() -> (found[0] = nextStartedForResult(activity)) != null);
        return found[0];
    }

    /** The next screen of the app the activity started (the RD service intents, which name no component, are passed over). */
    public static Intent waitForStarted(Activity activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents with no component are implicit ones, such as the RD service's, and are
            // dropped so only a screen of the app is returned.
            while (shadowOf(activity).peekNextStartedActivity() != null && shadowOf(activity).peekNextStartedActivity().getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
            }
            found[0] = shadowOf(activity).getNextStartedActivity();
            return found[0] != null;
        });
        return found[0];
    }

    public static AlertDialog waitForDialog() throws InterruptedException {
        // Keeps waiting while the latest dialog is not an AlertDialog or is no longer showing, so
        // an earlier, dismissed dialog is never returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
