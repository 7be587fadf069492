/*
 * Holds the process-wide pieces that every test support uses: the running-task report, the watch
 * on the app's Volley queue, the login through the backend, and the polled wait. Its static fields
 * outlive each test in the JVM. reportTasks and quiet each hook in once per new monitor or queue,
 * so calling them at the start of every test costs little. login calls quiet and reportTasks
 * before posting, then stores the reply's customer_id and token in AppUtils. exits installs a
 * SecurityManager around the body and removes it afterwards.
 */
package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import backend.BackendServer;
import backend.Protocol;

import com.android.volley.RequestQueue;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.VolleySingleton;

import java.lang.reflect.Field;
import java.net.URI;
import java.security.Permission;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the parts' test supports share: a login through the stand-in, and waiting for replies. */
public final class TestSession {

    /**
     * The launcher component that is reported as the top task while no activity of the app is
     * resumed.
     */
    private static final ComponentName HOME_SCREEN = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
    /**
     * The monitor last hooked. A different monitor makes the broadcast reset and the callback
     * registration run again.
     */
    private static ActivityLifecycleMonitor reportedTo;
    /**
     * The queue that was last given the listener, so the listener is added only once per queue.
     */
    private static RequestQueue watched;
    /** The app's requests queued and not yet answered. */
    private static final Set<Object> inFlight = ConcurrentHashMap.newKeySet();
    /** Held here: the monitor holds its callbacks weakly. */
    private static ActivityLifecycleCallback taskReport;

    private TestSession() {
    }

    /**
     * The host's part of a device: the running tasks (AppUtils.isAppInForeground reads the first)
     * show the app's task, with the activity in front on top, while one of its activities is
     * resumed, and the home screen's task while none is.
     */
    public static void reportTasks() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        // For the same monitor, its callback is already in place, and adding another would report
        // every change twice.
        if (monitor == reportedTo)
            return;
        reportedTo = monitor;
        // A new app in a new process: the receivers the apps of earlier tests in this JVM left in
        // the process-wide LocalBroadcastManager (their screens were never paused) go with them.
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // Nulling the static singleton field makes the next LocalBroadcastManager.getInstance
            // build a fresh instance.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Home goes in front first, so until an app activity resumes, the app counts as not in the
        // foreground.
        inFront(HOME_SCREEN);
        taskReport = (activity, stage) -> {
            // Stages other than resumed and paused leave the task report as it is.
            if (stage == Stage.RESUMED)
                inFront(activity.getComponentName());
            else if (stage == Stage.PAUSED)
                inFront(HOME_SCREEN);
        };
        monitor.addLifecycleCallback(taskReport);
    }

    /** The screen goes behind the next one, as on a device: it is paused. */
    public static void behind(Activity activity) {
        // Pausing fires the PAUSED callback, so home is reported in front until the next screen
        // resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    private static void inFront(ComponentName top) {
        // A single task whose top and base are the same component; setTasks makes the activity
        // manager return it as the running tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.baseActivity = top;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Idles the main looper until the app's requests sent so far (its Volley queue) are answered
     * and their replies handled, so that none sent by an earlier test runs into this one.
     */
    public static void quiet() throws InterruptedException {
        // The queue comes from the app's VolleySingleton. A different queue than last time gets
        // its own listener.
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        if (queue != watched) {
            watched = queue;
            queue.addRequestEventListener((request, event) -> {
                // A request counts from queued until network dispatch ends or it finishes.
                // Removing an absent request does nothing, so seeing both events is fine.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                    inFlight.add(request);
                else if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED || event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                    inFlight.remove(request);
            });
        }
        // Throws AssertionError if requests are still out when the waitFor limit runs out.
        waitFor(inFlight::isEmpty);
        // One more idle delivers replies the last dispatch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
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
        // The path of the app's LOGIN_URL, minus its leading slash, is appended to the server's
        // base URL, so the request reaches this server whatever host the URL names. For example, a
        // path /api/login becomes baseUrl + api/login.
        String url = server.baseUrl() + URI.create(ApiUrls.LOGIN_URL).getPath().substring(1);
        return Protocol.post(url, params);
    }

    /** Logs in through the stand-in and leaves the session where ApiRequestTask reads it; the login reply. */
    public static JSONObject login(BackendServer server, String mobile, String password) throws Exception {
        quiet();
        reportTasks();
        // new JSONObject throws if the reply is not a JSON object, and getString below throws if
        // customer_id or token is missing.
        JSONObject reply = new JSONObject(postLogin(server, mobile, password));

        // customer_id goes to sessionToken and token goes to sessionKey, as the code pairs them.
        AppUtils.sessionToken = reply.getString("customer_id");
        AppUtils.sessionKey = reply.getString("token");
        Context context = RuntimeEnvironment.getApplication();
        // Only the password is stored here; callers such as ShopTestSupport.login add the
        // username.
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("password", AppUtils.encryptAes(password)).commit();
        return reply;
    }

    /** Idles the main looper while replies come, until the condition holds (at most 30 s: a busy machine is slow). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of 20 ms give the 30 s limit. The condition is checked after each idle, so
        // one that is already true returns after a single idle.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // A timeout fails the calling test; it is not a return value.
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
        // Every permission check passes, so only exits are stopped. finally sets the manager back
        // to none.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // ExitSeen is a SecurityException, so it unwinds out of System.exit and through
                // its caller.
                throw new ExitSeen();
            }
        });
        try {
            body.run();
            return false;
        } catch (ExitSeen e) {
            return true;
        } catch (RuntimeException e) {
            // An exit hit inside a reply that the body waited for can arrive wrapped in a
            // RuntimeException, so its cause is checked as well.
            if (e.getCause() instanceof ExitSeen) {
                return true;
            }
            throw e;
        } finally {
            // Replies still on their way may end in another exit: they come first.
            for (int i = 0; i < 50; i++) {
                try {
                    // About one second of idling lets replies already sent finish while the
                    // manager is still installed. Any exit they try is swallowed.
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (ExitSeen e) {
                    // the app has restarted already
                }
                Thread.sleep(20);
            }
            // The manager comes off only after the idling, so those late exits are caught too.
            System.setSecurityManager(null);
        }
    }
}
