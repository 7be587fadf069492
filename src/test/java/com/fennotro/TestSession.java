package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;
import backend.Protocol;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.net.URI;
import java.security.Permission;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the parts' test supports share: a login through the stand-in, and waiting for replies. */
public final class TestSession {

    private TestSession() {
    }

    /** Posts the login (LOGIN_URL) with the fields ApiRequestTask sends; the plain reply. */
    public static String postLogin(BackendServer server, String mobile, String password) throws Exception {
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
        return Protocol.post(url, params);
    }

    /** Logs in through the stand-in and leaves the session where ApiRequestTask reads it; the login reply. */
    public static JSONObject login(BackendServer server, String mobile, String password) throws Exception {
        JSONObject reply = new JSONObject(postLogin(server, mobile, password));

        AppUtils.sessionToken = reply.getString("customer_id");
        AppUtils.sessionKey = reply.getString("token");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("password", AppUtils.encryptAes(password)).commit();
        return reply;
    }

    /** Idles the main looper while replies come, until the condition holds (at most 30 s: a busy machine is slow). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the screen");
    }

    /** What a test runs while System.exit is refused. */
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** System.exit, seen and stopped. */
    public static final class ExitSeen extends SecurityException {
    }

    /**
     * Runs the body with System.exit refused (AppUtils.logout and the language change restart the
     * app with it); whether the body, or a reply it waited for, tried to exit.
     */
    @SuppressWarnings("removal")
    public static boolean exits(ThrowingRunnable body) throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitSeen();
            }
        });
        try {
            body.run();
            return false;
        } catch (ExitSeen e) {
            return true;
        } catch (RuntimeException e) {
            if (e.getCause() instanceof ExitSeen) {
                return true;
            }
            throw e;
        } finally {
            // Replies still on their way may end in another exit: they come first.
            for (int i = 0; i < 50; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (ExitSeen e) {
                    // the app has restarted already
                }
                Thread.sleep(20);
            }
            System.setSecurityManager(null);
        }
    }
}
