/*
 * Exercises ApiRequestTask's reply handling against a local backend server that is started once
 * per class and reset before each test. Every test signs in by matching AppUtils' static session
 * token and key to a backend account and storing the encrypted password in login_pref. It sends
 * through a plain themed activity, then idles the main looper until the Recorder is called back,
 * the stored password disappears, or a toast shows. Which of these happens is the outcome under
 * test: the payload is passed on, a refresh is reported with an empty response, a toast appears
 * without a callback, or a logout clears the password.
 */
package com.fennotro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.TestSession;

import in.srplus.R;

import java.net.URI;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

/**
 * ApiRequestTask's handling of each reply
 * it checks, through the backend stand-in: the payload, PIN required, invalid request, something
 * went wrong, the ledger codes, the logout codes (wrong stored password, deactivated account,
 * unknown customer), a network error and a reply that does not decrypt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiRequestTaskTest {
    /**
     * Kept across tests; signIn resets it, and signOut removes the one route the tests add.
     */
    private static BackendServer server;
    private AppCompatActivity activity;
    private BackendState.Account account;

    /** What the task reported to its LoginResultCallback. */
    private static final class Recorder implements LoginResultCallback {
        /**
         * The boxed Boolean is null until the callback runs, and the ledger and logout tests
         * assert exactly that null.
         */
        String response;
        Boolean isRefresh;

        @Override
        public void navigateAfterLogin(String response, boolean isRefresh) {
            this.response = response;
            this.isRefresh = isRefresh;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.forApp();
    }

    @Before
    public void signIn() throws Exception {
        // The reset comes before the account is picked, so edits one test makes, such as
        // deactivating it, never carry into the next.
        server.reset();
        account = server.state.account("9876543210");
        // The account's token must equal AppUtils.sessionKey, and sessionToken carries the account
        // id; the PIN test changes the key so that the two differ.
        account.token = "test-session";
        AppUtils.sessionToken = account.id;
        AppUtils.sessionKey = "test-session";
        AppUtils.pendingTopic = "";
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompatActivity needs an AppCompat theme when it
        // is created.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        // This is the password that matches; tests that need a logout overwrite it with a wrong
        // one.
        storePassword("Retail@123");
    }

    @After
    public void signOut() {
        // The session fields are static, so clearing them keeps one test's sign-in out of the
        // next.
        AppUtils.sessionToken = "";
        AppUtils.sessionKey = "";
        // sendStatus registers this route on each call; removing its path stops it from answering
        // in later tests.
        server.routes.remove(URI.create(STATUS_URL).getPath());
    }

    /**
     * A path of this test only: the stand-in answers the status code the request names, for the
     * codes no handler of the stand-in gives (CODE_45, the ledger codes 92 to 94).
     */
    private static final String STATUS_URL = ApiUrls.BASE_URL + "test/status";

    private Recorder sendStatus(Integer code) {
        // The handler answers with the request's own status parameter as the reply's status, which
        // lets a test pick any code.
        server.post(STATUS_URL, call -> call.param("status"));
        HashMap<String, String> params = new HashMap<>();
        // The code is sent as its decimal text, encrypted like every value the app sends; a code
        // of 93 goes out as the encrypted "93".
        params.put("status", AppUtils.encryptAes(code.toString()));
        return send(STATUS_URL, params);
    }

    private void storePassword(String password) {
        activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("password", AppUtils.encryptAes(password)).commit();
    }

    private boolean passwordStored() {
        return activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password");
    }

    private Recorder send(String url, HashMap<String, String> params) {
        Recorder recorder = new Recorder();
        // sendRequest returns at once and the reply is handled on the main looper. The recorder is
        // the only callback, so its fields show what the task reported.
        new ApiRequestTask(activity, activity, url, params, recorder, false).sendRequest();
        return recorder;
    }

    /** Idles the main looper while Volley's reply comes; an exception of a handler ends the wait. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, after which the caller's asserts report
        // what did not happen.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // A handler that throws, such as a refused exit inside TestSession.exits, ends the
                // wait here, so the asserts check the state that handler left.
                return;
            }
            Thread.sleep(25);
        }
    }

    @Test
    public void aPayloadReachesTheCallbackAsIs() throws Exception {
        // With a matching session, BALANCE answers JSON with a balance field; it must arrive
        // unchanged with isRefresh false.
        Recorder recorder = send(ApiUrls.BALANCE, new HashMap<>());
        waitUntil(() -> recorder.isRefresh != null);
        assertEquals(Boolean.FALSE, recorder.isRefresh);
        assertTrue(new JSONObject(recorder.response).has("balance"));
    }

    @Test
    public void theGoogleSignInPasswordIsSentBeforeTheStoredOne() throws Exception {
        storePassword("Wrong@123");
        // The Google sign-in password sits under google_login_pref's pass key, encrypted like the
        // login one.
        activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).edit()
                .putString("pass", AppUtils.encryptAes("Retail@123")).commit();
        // The stored password alone would log out: the exit is refused, the assert tells.
        TestSession.exits(() -> {
            Recorder recorder = send(ApiUrls.BALANCE, new HashMap<>());
            // Either outcome ends the wait: a callback means the right password went first, and a
            // cleared password means the wrong one caused a logout.
            waitUntil(() -> recorder.isRefresh != null || !passwordStored());
            assertEquals(Boolean.FALSE, recorder.isRefresh);
        });
    }

    @Test
    public void pinRequiredReportsARefreshAndOpensEnterPin() throws Exception {
        // A key that no longer matches the account's token makes the backend ask for the PIN.
        AppUtils.sessionKey = "stale-session";
        Recorder recorder = send(ApiUrls.BALANCE, new HashMap<>());
        waitUntil(() -> recorder.isRefresh != null);
        assertEquals("", recorder.response);
        assertEquals(Boolean.TRUE, recorder.isRefresh);
        // After the callback reports an empty response with isRefresh true, EnterPIN must be the
        // next activity started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EnterPIN.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anInvalidRequestIsToastedAndReportedAsARefresh() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // A value the caller forgot to encrypt: the server cannot read it.
        params.put("number", "9876543210");
        Recorder recorder = send(ApiUrls.BALANCE, params);
        waitUntil(() -> recorder.isRefresh != null);
        assertEquals(activity.getString(R.string.invalid_request), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, recorder.isRefresh);
    }

    @Test
    public void code45IsToastedAsAnInvalidRequest() throws Exception {
        // CODE_45 must get the same toast and refresh report as an unreadable request.
        Recorder recorder = sendStatus(StatusCodes2.CODE_45);
        waitUntil(() -> recorder.isRefresh != null);
        assertEquals(activity.getString(R.string.invalid_request), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, recorder.isRefresh);
    }

    @Test
    public void somethingWentWrongIsToastedAndReportedAsARefresh() throws Exception {
        // A recharge with no operator, number or amount: the stand-in answers SOMETHING_WENT_WRONG.
        Recorder recorder = send(ApiUrls.MOBILE_RECHARGE, new HashMap<>());
        waitUntil(() -> recorder.isRefresh != null);
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("", recorder.response);
        assertEquals(Boolean.TRUE, recorder.isRefresh);
    }

    @Test
    public void theLedgerCodesAreToastedWithoutCallingBack() throws Exception {
        for (Integer code : new Integer[]{StatusCodes2.CODE_92, StatusCodes2.CODE_93, StatusCodes2.CODE_94}) {
            // Resetting before each code means the wait ends on this code's toast and not on the
            // previous one.
            ShadowToast.reset();
            Recorder recorder = sendStatus(code);
            // These codes never call back, so the wait is on the toast instead.
            waitUntil(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(activity.getString(R.string.ledger_error_msg), ShadowToast.getTextOfLatestToast());
            assertNull(recorder.isRefresh);
        }
    }

    @Test
    public void aWrongStoredPasswordLogsOutWithoutCallingBack() throws Exception {
        // The backend rejects this password, and the logout that follows removes login_pref's
        // password entry, which is what the wait watches.
        storePassword("Wrong@123");
        TestSession.exits(() -> {
            Recorder recorder = send(ApiUrls.BALANCE, new HashMap<>());
            waitUntil(() -> !passwordStored());
            assertFalse(passwordStored());
            assertNull(recorder.isRefresh);
        });
    }

    @Test
    public void aDeactivatedAccountLogsOut() throws Exception {
        // Only the backend's active flag changes; the session still matches.
        account.active = false;
        TestSession.exits(() -> {
            Recorder recorder = send(ApiUrls.BALANCE, new HashMap<>());
            waitUntil(() -> !passwordStored());
            assertFalse(passwordStored());
            assertNull(recorder.isRefresh);
        });
    }

    @Test
    public void anUnknownCustomerLogsOut() throws Exception {
        // This id has no backend account, while the key still names a valid session.
        AppUtils.sessionToken = "no-such-customer";
        TestSession.exits(() -> {
            Recorder recorder = send(ApiUrls.BALANCE, new HashMap<>());
            waitUntil(() -> !passwordStored());
            assertFalse(passwordStored());
            assertNull(recorder.isRefresh);
        });
    }

    @Test
    public void aNetworkErrorIsReportedAsARefresh() throws Exception {
        // No handler answers this path: the server replies 404.
        Recorder recorder = send(ApiUrls.BASE_URL + "api/no_such_endpoint", new HashMap<>());
        // The 404 goes down the error path and is reported like the failing codes, with an empty
        // response and refresh true.
        waitUntil(() -> recorder.isRefresh != null);
        assertEquals("", recorder.response);
        assertEquals(Boolean.TRUE, recorder.isRefresh);
    }

    @Test
    public void aReplyThatDoesNotDecryptShowsTheErrorDialog() throws Exception {
        // The public-IP lookup answers plain text, not the protocol's AES.
        Recorder recorder = send(ApiUrls.CHECK_IP_URL, new HashMap<>());
        // The reply cannot be decrypted, so the task must report a refresh and leave a dialog
        // showing.
        waitUntil(() -> recorder.isRefresh != null);
        assertEquals(Boolean.TRUE, recorder.isRefresh);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
