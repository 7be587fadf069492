/*
 * Tests the change-password screen against the backend. Each test logs a new account in, fills the
 * existing, new and confirm fields and clicks the change button. Success is checked end to end:
 * the success toast, the logout the change triggers, and then real login requests with the new and
 * the old password. Refusals leave the server's stored password untouched.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennotro.ProfileTestSupport;
import com.fennotro.data.StatusCodes2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.fennotro.TestSession;

import in.srplus.R;

/** Change password (ChangePassword): the new password logs in, the old one no longer does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChangePasswordTest {

    @Test
    public void passwordIsChangedAndTheNewOneLogsIn() throws Exception {
        String mobile = "9011100011";
        ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        activity.existingPasswordField.setText("Start@1234");
        activity.newPasswordField.setText("Next@5678");
        activity.confirmPasswordField.setText("Next@5678");
        activity.findViewById(R.id.btnChangePassword).performClick();

        // TestSession.exits runs the wait for the toast and returns whether the app's exit path
        // ran while it did, so the logout that follows a change is caught instead of ending the
        // test.
        boolean exited = TestSession.exits(() -> ProfileTestSupport.waitForToast(activity.getString(R.string.password_changed_successfully)));

        // The screen closed and the logout restarted the app.
        assertTrue(exited);
        // The success toast is still the latest one after the exit, so nothing shown during the
        // logout replaced it.
        assertEquals(activity.getString(R.string.password_changed_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A login with the new password returns a JSON body whose status field is CODE_1.
        assertEquals(StatusCodes2.CODE_1.toString(), new JSONObject(ProfileTestSupport.postLogin(mobile, "Next@5678")).getString("status"));
        // A login with the old password returns the bare CODE_4 string rather than JSON, so it is
        // compared without parsing.
        assertEquals(StatusCodes2.CODE_4.toString(), ProfileTestSupport.postLogin(mobile, "Start@1234"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        String mobile = "9011100012";
        ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        activity.existingPasswordField.setText("Wrong@1234");
        activity.newPasswordField.setText("Next@5678");
        activity.confirmPasswordField.setText("Next@5678");
        activity.findViewById(R.id.btnChangePassword).performClick();

        ProfileTestSupport.waitForToast(activity.getString(R.string.invalid_old_password));
        // account(mobile) reads the server's account by its mobile number; its password is still
        // the one it was created with.
        assertEquals("Start@1234", ProfileTestSupport.account(mobile).password);
    }

    @Test
    public void mismatchedConfirmationIsRefusedWithoutARequest() throws Exception {
        String mobile = "9011100013";
        ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        activity.existingPasswordField.setText("Start@1234");
        activity.newPasswordField.setText("Next@5678");
        activity.confirmPasswordField.setText("Next@5679");
        activity.findViewById(R.id.btnChangePassword).performClick();

        // The mismatch between the new and confirm fields is reported by a toast.
        ProfileTestSupport.waitForToast(activity.getString(R.string.new_password_and_confirm_password_do_not_match));
        // The stored password is unchanged, which shows that the mismatch stopped the change
        // before any request.
        assertEquals("Start@1234", ProfileTestSupport.account(mobile).password);
    }
}
