/*
 * Shares one in-JVM BackendServer across the recharge tests and prepares a logged-in retailer
 * session for each test. server() builds the server on first use and keeps it, and account() and
 * balance() read the seed retailer's main wallet from that server's state. login() must run before
 * any screen opens. It returns the state to its seed, logs in, and stores the PIN preference that
 * the confirm screens read.
 */
package com.fennotro.recharge;

import com.fennotro.TestSession;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.BackendState;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in for the recharge tests, the app's one server in this JVM
 * (BackendServer.forApp), and a session of the seed retailer 9876543210 as the login leaves it.
 */
final class RechargeTestSupport {
    static final String MOBILE = "9876543210";
    static final String PASSWORD = "Retail@123";

    /**
     * Set on the first server() call and reused by every later test in this JVM, so the app and
     * the tests always talk to the same instance.
     */
    private static BackendServer server;

    private RechargeTestSupport() {
    }

    /**
     * Synchronized so two first callers cannot each build a server and leave one of them orphaned.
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
        // Tests read this before and after paying and compare the two, so only the MAIN wallet
        // counts.
        return server().state.balance(account(), BackendState.MAIN);
    }

    /**
     * Brings the stand-in back to the seed's state (wallets, transactions), logs the retailer in
     * and leaves the session where ApiRequestTask reads it.
     */
    static void login() throws Exception {
        // Reset comes first so wallet balances and transactions left by an earlier test cannot
        // shift this test's counts or amounts.
        server().reset();
        TestSession.login(server(), MOBILE, PASSWORD);
        // commit() writes synchronously, so the preference is already stored when a confirm screen
        // reads it.
        Context context = RuntimeEnvironment.getApplication();
        // The recharge confirm screens ask for the PIN unless this preference turns it off.
        context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("validate_pin", false).commit();
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSession.waitFor(condition);
    }
}
