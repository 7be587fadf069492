package com.fennotro.wallet;

import com.fennotro.TestSession;

import backend.BackendServer;
import backend.BackendState;

import com.fennotro.data.AppUtils;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in for the wallet tests, the app's one server in this JVM
 * (BackendServer.forApp), and a session of the seed retailer 9876543210 as the login leaves it.
 */
final class WalletTestSupport {
    static final String MOBILE = "9876543210";
    static final String PASSWORD = "Retail@123";

    private static BackendServer server;

    private WalletTestSupport() {
    }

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
        AppUtils.currentUser.setId("RT1001");
        AppUtils.currentUser.setFname("Ravi");
        AppUtils.currentUser.setLname("Kumar");
        AppUtils.currentUser.setEmail("ravi.kumar@example.com");
        AppUtils.currentUser.setMobile(MOBILE);
        AppUtils.currentUser.setType("RT");
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSession.waitFor(condition);
    }
}
