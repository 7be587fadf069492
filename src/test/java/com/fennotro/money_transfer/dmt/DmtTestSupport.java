/*
 * Shared helpers for the DMT tests. They reach the single test backend, reset it and log the seed
 * retailer in, and read state the app can't show, such as OTPs, balances and recorded
 * transactions. They post requests with the session fields the app adds, feed location permission
 * and fixes to screens, and idle the main looper until an asynchronous reply has taken effect.
 * login() has to run first in every test, because post() and the screens read the session it
 * leaves in AppUtils. The wait helpers delegate to TestSession.waitFor; the start helpers consume
 * the starts they read.
 */
package com.fennotro.money_transfer.dmt;

import com.fennotro.TestSession;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;
import backend.BackendState;
import backend.Protocol;

import com.fennotro.AppConfig;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The backend stand-in of the test JVM
 * (BackendServer.forApp(), reset to the seed before each test) for the DMT tests, and a session of
 * the seed retailer 9876543210 (also the seed DMT sender) as the login leaves it.
 */
public final class DmtTestSupport {
    /**
     * The seed retailer's number and password, also used as the seed sender in every DMT flow.
     */
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "Retail@123";
    /** The seed beneficiary of the seed sender. */
    public static final String BENEFICIARY_ID = "501";

    /**
     * Static helpers only, so no instances are made.
     */
    private DmtTestSupport() {
    }

    /** The one stand-in server of the test JVM, the one ApiUrls' base URL names. */
    public static BackendServer server() throws Exception {
        return BackendServer.forApp();
    }

    public static BackendState.Account account() throws Exception {
        // The seed retailer's account, looked up by its mobile number in the backend state.
        return server().state.account(MOBILE);
    }

    /** The wallet DMT transfers are paid from (BALANCE's dmt_balance). */
    public static BigDecimal dmtBalance() throws Exception {
        return server().state.balance(account(), BackendState.AEPS);
    }

    /** The OTP the stand-in sent for a reference, as the SMS would show it. */
    public static String otp(String reference) throws Exception {
        // OTPs are stored under "dmt:" plus the reference, so a reference the backend never issued
        // gives whatever the map returns for a missing key.
        return server().state.otps.get("dmt:" + reference);
    }

    /** Puts back the seed's state, logs the retailer in through the stand-in and leaves the session where ApiRequestTask reads it. */
    public static void login() throws Exception {
        // The reset must come before the login so the session is created against the seed state
        // and not against what an earlier test left behind.
        server().reset();
        TestSession.login(server(), MOBILE, PASSWORD);
        // Fixes the current user's name, mobile and type after the login, and the screens read
        // them from here; the sender tests expect this name to reach the next screen.
        AppUtils.currentUser.setFname("Ravi");
        AppUtils.currentUser.setLname("Kumar");
        AppUtils.currentUser.setMobile(MOBILE);
        AppUtils.currentUser.setType("5");
    }

    /** Posts to the stand-in as ApiRequestTask does after login (for a test's own setup). */
    public static JSONObject post(String apiUrl, Map<String, String> fields) throws Exception {
        // Copies the fields in insertion order so the caller's map is left unchanged. A field with
        // the same name as a session parameter below is overwritten by it.
        Map<String, String> params = new LinkedHashMap<>(fields);
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        params.put("password", PASSWORD);
        params.put("comman_token", AppUtils.sessionKey);
        params.put("firebase_token", "");
        params.put("customer_id", AppUtils.sessionToken);
        // Keeps only the path of the app's URL and drops its leading slash, so a path such as
        // "/a/b" becomes "a/b" appended to the test server's base URL; the host in apiUrl is
        // ignored.
        String url = server().baseUrl() + URI.create(apiUrl).getPath().substring(1);
        return new JSONObject(Protocol.post(url, params));
    }

    /** A DMT transfer of the seed sender to the seed beneficiary, as DMTMoneyTransfer sends it. */
    public static JSONObject transfer(String amount) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("mobile_number", MOBILE);
        fields.put("bene_code", BENEFICIARY_ID);
        fields.put("account_number", "123456789012");
        fields.put("ifsc", "SBIN0000001");
        fields.put("operator_id", "1");
        fields.put("amount", amount);
        return post(ApiUrls.TRANSFER, fields);
    }

    /** Lets the app read the fine location, as the user's grant does; screens asking for it then start their location updates. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A fix delivered through the callback a screen registered with the fused location client. */
    public static void deliverLocation(LocationCallback callback) {
        // A fixed fix with the fused provider name; the screens only need some fix to arrive
        // through their callback.
        Location fix = new Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSession.waitFor(condition);
    }

    /** The next activity the screen started, once a reply has started one. */
    public static Intent waitForStarted(Activity activity) throws InterruptedException {
        // Peeking does not consume the start, so the get below returns that same intent and
        // removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The activity of this class started since the last look (with or without a result), once one
     * is; the other starts recorded meanwhile are dropped. The intent also serves receiveResult.
     */
    public static Intent waitForStarted(Activity activity, Class<?> target) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found, since captured locals
        // must be effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            found[0] = started(activity, target);
            return found[0] != null;
        });
        return found[0];
    }

    /** The activity of this class started since the last look, or null; drops the starts recorded meanwhile. */
    public static Intent started(Activity activity, Class<?> target) {
        Intent intent;
        // Each get removes one recorded start, so this loop drops every start before the matching
        // one. When none matches it drains them all and returns null.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents with no component, such as implicit ones, are skipped and not compared by
            // class name.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName()))
                return intent;
        }
        return null;
    }

    /** The dialog shown last, once a reply has shown one. */
    public static AlertDialog waitForDialog() throws InterruptedException {
        // Checks that the latest dialog is showing and not only created, since an alert that was
        // shown and dismissed stays the latest until another appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
