package com.fennotro.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.BackendState;
import backend.Protocol;

import com.fennotro.AppConfig;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.math.BigDecimal;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * The backend stand-in for the recharge tests, the app's one server in this JVM
 * (BackendServer.forApp), and a session of the seed retailer 9876543210 as the login leaves it.
 */
final class RechargeTestSupport {
    static final String MOBILE = "9876543210";
    static final String PASSWORD = "Retail@123";

    private static BackendServer server;

    private RechargeTestSupport() {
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
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile_number", MOBILE);
        params.put("password", PASSWORD);
        params.put("ip", "127.0.0.1");
        params.put("latitude", "18.52");
        params.put("longitude", "73.85");
        params.put("device_name", "robolectric");
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        params.put("comman_token", "2020");
        params.put("firebase_token", "");
        params.put("customer_id", "");
        String url = server().baseUrl() + URI.create(ApiUrls.LOGIN_URL).getPath().substring(1);
        JSONObject reply = new JSONObject(Protocol.post(url, params));

        AppUtils.sessionToken = reply.getString("customer_id");
        AppUtils.sessionKey = reply.getString("token");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("password", AppUtils.encryptAes(PASSWORD)).commit();
        // The recharge confirm screens ask for the PIN unless this preference turns it off.
        context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("validate_pin", false).commit();
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the screen");
    }
}
