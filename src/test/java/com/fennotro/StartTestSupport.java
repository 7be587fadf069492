/*
 * Gives the start, login and home tests a reset backend server, the seed retailer's credentials,
 * and waits for screens and toasts. server() must run first in each test: it lets earlier requests
 * finish, keeps the app's foreground task reported, then resets the seed. saveCredentials leaves
 * the state of an earlier login for MainActivity to find. nextScreen and waitForStarted skip
 * permission requests, so only real screens count.
 */
package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import backend.BackendServer;
import backend.BackendState;

import com.fennotro.data.AppUtils;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/**
 * The backend stand-in for the start, login and home
 * tests (the app's one server in this JVM, reset to the seed before each test); the seed retailer
 * 9876543210 / Retail@123 (PIN 1234, main wallet 5000.00).
 */
final class StartTestSupport {
    static final String MOBILE = "9876543210";
    static final String PASSWORD = "Retail@123";
    static final String PIN = "1234";

    private StartTestSupport() {
    }

    /**
     * The app's one stand-in server in this JVM (BackendServer.forApp), back at the seed's state
     * once the requests of earlier tests are answered; the host reports the app's tasks.
     */
    static BackendServer server() throws Exception {
        // quiet runs before reset, so a reply to an earlier test's request cannot be handled after
        // the reset and change the fresh state.
        TestSession.quiet();
        TestSession.reportTasks();
        BackendServer server = BackendServer.forApp();
        server.reset();
        return server;
    }

    static BackendState.Account account() throws Exception {
        return BackendServer.forApp().state.account(MOBILE);
    }

    /** The credentials a finished login leaves in login_pref (MainActivity logs in with them). */
    static void saveCredentials(String mobile, String password) {
        Context context = ApplicationProvider.getApplicationContext();
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(mobile))
                .putString("password", AppUtils.encryptAes(password))
                .commit();
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSession.waitFor(condition);
    }

    /** The next screen the activity starts, once it does (the permission requests it sends are passed over). */
    static Intent waitForStarted(Activity activity) throws InterruptedException {
        // The condition drops permission requests as it polls, so the getNextStartedActivity after
        // it returns the screen itself.
        waitFor(() -> nextScreen(activity) != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen started by the activity, or null; permission requests (no component) are dropped. */
    static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Each component-less intent is taken off the queue. A screen intent stays queued, because
        // it is only peeked at.
        while (next != null && next.getComponent() == null) {
            shadowOf(activity).getNextStartedActivity();
            next = shadowOf(activity).peekNextStartedActivity();
        }
        return next;
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Idles a while when the point is that nothing happens. */
    static void settle() throws InterruptedException {
        // About one second, 50 rounds of idling plus a 20 ms sleep, with no early end.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
