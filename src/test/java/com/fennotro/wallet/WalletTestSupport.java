/*
 * Shared helpers for the wallet tests: one lazily created BackendServer for the whole JVM, lookups
 * of the seed account and its main-wallet balance, and a login. The login signs in through
 * TestSession and then fills AppUtils.currentUser. account, balance and login all go through
 * server(), so the first of them to run creates it. Tests call login in setUp so every screen
 * finds the session already in place.
 */
package com.fennotro.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.fennotro.TestSession;

import backend.BackendServer;
import backend.BackendState;

import com.fennotro.data.AppUtils;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in for the wallet tests, the app's one server in this JVM
 * (BackendServer.forApp), and a session of the seed retailer 9876543210 as the login leaves it.
 */
final class WalletTestSupport {
    static final String MOBILE = "9876543210";
    static final String PASSWORD = "Retail@123";

    /**
     * The server is created on first use and never reset here, so records and balances persist
     * across tests and test classes in the same JVM.
     */
    private static BackendServer server;

    private WalletTestSupport() {
    }

    /**
     * Synchronized so that two callers cannot each create a server; every caller gets the first
     * instance created.
     */
    static synchronized BackendServer server() throws Exception {
        if (server == null) {
            server = BackendServer.forApp();
        }
        return server;
    }

    static BackendState.Account account() throws Exception {
        return server().state.account(MOBILE);
    }

    static BigDecimal balance() throws Exception {
        return server().state.balance(account(), BackendState.MAIN);
    }

    /** Logs the retailer in through the stand-in and leaves the session where ApiRequestTask reads it. */
    static void login() throws Exception {
        TestSession.login(server(), MOBILE, PASSWORD);
        // After TestSession.login, the current user's fields are set directly, so screens that
        // read AppUtils.currentUser see this retailer's id, mobile and type "RT".
        AppUtils.currentUser.setId("RT1001");
        AppUtils.currentUser.setFname("Ravi");
        AppUtils.currentUser.setLname("Kumar");
        AppUtils.currentUser.setEmail("ravi.kumar@example.com");
        AppUtils.currentUser.setMobile(MOBILE);
        AppUtils.currentUser.setType("RT");
    }

    /** Puts the UPI app stand-in (in.org.npci.upiapp) on the device as the answer to intents like the given one. */
    static ResolveInfo installUpiApp(Intent intent) {
        // Builds the minimal ResolveInfo the package manager needs to return an activity: the
        // package and class on activityInfo, and the same package on its applicationInfo.
        ResolveInfo upiApp = new ResolveInfo();
        upiApp.activityInfo = new ActivityInfo();
        upiApp.activityInfo.packageName = "in.org.npci.upiapp";
        upiApp.activityInfo.name = "in.org.npci.upiapp.UpiPayActivity";
        upiApp.activityInfo.applicationInfo = new ApplicationInfo();
        upiApp.activityInfo.applicationInfo.packageName = "in.org.npci.upiapp";
        // Only intents matching the given one resolve to this app, because addResolveInfoForIntent
        // keys the entry on that intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, upiApp);
        return upiApp;
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Delegates to TestSession.waitFor; callers depend on it idling the main looper, since the
        // replies are delivered there.
        TestSession.waitFor(condition);
    }
}
