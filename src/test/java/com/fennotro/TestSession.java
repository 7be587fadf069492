package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;
import backend.Protocol;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the parts' test supports share: a login through the stand-in, and waiting for replies. */
public final class TestSession {

    private TestSession() {
    }

    /** Logs in through the stand-in and leaves the session where ApiRequestTask reads it; the login reply. */
    public static JSONObject login(BackendServer server, String mobile, String password) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile_number", mobile);
        params.put("password", password);
        params.put("ip", "127.0.0.1");
        params.put("latitude", "18.52");
        params.put("longitude", "73.85");
        params.put("device_name", "robolectric");
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        params.put("comman_token", "2020");
        params.put("firebase_token", "");
        params.put("customer_id", "");
        String url = server.baseUrl() + URI.create(ApiUrls.LOGIN_URL).getPath().substring(1);
        JSONObject reply = new JSONObject(Protocol.post(url, params));

        AppUtils.sessionToken = reply.getString("customer_id");
        AppUtils.sessionKey = reply.getString("token");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("password", AppUtils.encryptAes(password)).commit();
        return reply;
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
