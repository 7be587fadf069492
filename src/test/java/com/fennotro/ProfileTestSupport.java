/*
 * Shared setup for the registration, profile and settings tests. Every helper reaches the backend
 * through server() rather than keeping a reference. login() resets the server to the seed and then
 * copies the account's names and mobile into AppUtils.currentUser, as a real login leaves them.
 * The wait helpers poll through TestSession.waitFor, so replies are handled on the main looper.
 * waitForStartedAsTimePasses also moves the clock on for work that waits on a delay.
 */
package com.fennotro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;
import backend.BackendState;
import backend.Protocol;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import in.srplus.R;

/**
 * The backend stand-in for the registration, profile and settings tests (the JVM's server for
 * the app), a logged-in session as the login leaves it, and waits for the replies.
 */
public final class ProfileTestSupport {
    /** The seed retailer. */
    public static final String MOBILE = "9876543210";
    /**
     * The seed retailer's password and PIN, used by the login helpers.
     */
    public static final String PASSWORD = "Retail@123";
    public static final String PIN = "1234";

    /**
     * Robolectric's own TabHost shadow keeps the tabs in a list and adds no tab views to the
     * TabWidget, so screens that hide a tab (tabWidget.getChildAt(2)) fail. With these two shadows
     * in a test's @Config, TabHost and its TabSpec run their real code.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private ProfileTestSupport() {
    }

    /** The JVM's backend stand-in for the app (BackendServer.forApp: the port ApiUrls' base URL names). */
    public static BackendServer server() throws Exception {
        // Every call goes through BackendServer.forApp, so all tests reach the server at the port
        // that ApiUrls names.
        return BackendServer.forApp();
    }

    public static BackendState.Account account(String mobile) throws Exception {
        // Returns null for a mobile with no account, which RegistrationTest relies on to show that
        // a refused registration created nothing.
        return server().state.account(mobile);
    }

    /** Posts the login (LOGIN_URL) with plain parameters; the plain reply. */
    public static String postLogin(String mobile, String password) throws Exception {
        return TestSession.postLogin(server(), mobile, password);
    }

    /** Logs an account in through the stand-in and leaves the session where the requests read it. */
    public static void login(String mobile, String password) throws Exception {
        TestSession.login(server(), mobile, password);
        BackendState.Account account = account(mobile);
        // Screens read the user's name and mobile from AppUtils.currentUser rather than from the
        // server, so they are filled in here.
        AppUtils.currentUser.setFname(account.firstName);
        AppUtils.currentUser.setLname(account.lastName);
        AppUtils.currentUser.setMobile(mobile);
    }

    /** Logs the seed retailer in, on the seed's state (other tests share the server and may change it). */
    public static void login() throws Exception {
        // The reset comes first so that changes left by earlier tests sharing the server don't
        // leak in.
        server().reset();
        login(MOBILE, PASSWORD);
    }

    /**
     * A fresh retailer (REGISTER with the credentials tab's password and PIN) logged in, for tests
     * that change an account, so the seed accounts stay as other tests expect them.
     */
    public static BackendState.Account loginNewAccount(String mobile, String password, String pin) throws Exception {
        server().reset();
        Map<String, String> params = new LinkedHashMap<>();
        // "5" is the type the server records for a retailer, as RegistrationTest's retailer shows.
        params.put("customer_type", "5");
        params.put("first_name", "Test");
        params.put("last_name", "User");
        params.put("mobile", mobile);
        params.put("email", "user" + mobile + "@example.com");
        params.put("pincode", "411001");
        params.put("user_password", password);
        params.put("pin", pin);
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        // Keeps only the path of ApiUrls.REGISTER, drops its leading slash and appends it to this
        // server's base URL, so the request reaches this server whatever host REGISTER names.
        String url = server().baseUrl() + URI.create(ApiUrls.REGISTER).getPath().substring(1);
        // The reply is not read, so a registration that fails only shows up when the login that
        // follows fails.
        Protocol.post(url, params);
        login(mobile, password);
        return account(mobile);
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSession.waitFor(condition);
    }

    /** Waits until the latest toast reads the given text. */
    public static void waitForToast(String text) throws InterruptedException {
        // Calling equals on the expected text keeps a null latest toast, meaning none shown yet,
        // as simply false.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until the server's profile has filled the profile form (the name fields take capitals: "TEST"),
     * then fills what the profile forms share under the same ids: birth date, city, taluka, district,
     * state and Aadhaar number.
     */
    public static void fillProfile(Activity form, String birthDate) throws InterruptedException {
        TextView firstName = form.findViewById(R.id.txtFirstName);
        // Waits for the server's profile reply, which fills the first name in capitals, so the
        // fields typed next are not overwritten when that reply arrives.
        waitFor(() -> "TEST".equals(firstName.getText().toString()));
        ((TextView) form.findViewById(R.id.txtBirthDate)).setText(birthDate);
        ((TextView) form.findViewById(R.id.txtCity)).setText("Aundh");
        ((TextView) form.findViewById(R.id.txtTaluka)).setText("Haveli");
        ((TextView) form.findViewById(R.id.txtDistrict)).setText("Pune");
        ((TextView) form.findViewById(R.id.txtState)).setText("Maharashtra");
        ((TextView) form.findViewById(R.id.txtAadharNumber)).setText("123412341234");
    }

    /** Once the profile form shows the saved toast and closes, the account as the server then holds it. */
    public static BackendState.Account savedAccount(Activity form, String mobile) throws Exception {
        waitForToast(form.getString(R.string.profile_updated_successfully));
        // Saving must also close the form, not only show the toast.
        assertTrue(form.isFinishing());
        return account(mobile);
    }

    /**
     * The next activity the screen started, moving the clock on while waiting: for work that waits
     * on a delay (Picasso hands its loaded images on in batches, 200 ms apart).
     */
    public static Intent waitForStartedAsTimePasses(Activity activity) throws InterruptedException {
        // Runs at most 100 rounds, each moving the looper 100 ms ahead and sleeping 20 ms of real
        // time for background threads. That covers about 10 s of looper time, stopping early once
        // an activity is queued.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return waitForStarted(activity);
    }

    /** The next activity the screen started, once a reply has started one. */
    public static Intent waitForStarted(Activity activity) throws InterruptedException {
        // peek only looks at the queue, and get then removes the intent, so a second call returns
        // the next started screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
