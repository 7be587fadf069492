/*
 * Tests the PIN screen reached from a saved login, a PIN asked for again after the server ended
 * the session, and the forgot PIN and forgot password flows. Each test starts StartTestSupport's
 * server first. The helper saves the credentials, lets MainActivity route to EnterPIN, and builds
 * that screen from the started intent. Password tests read the server's account to see whether the
 * password changed.
 */
package com.fennotro;

import static com.fennotro.StartTestSupport.MOBILE;
import static com.fennotro.StartTestSupport.PASSWORD;
import static com.fennotro.StartTestSupport.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.AppUtils;
import com.google.firebase.auth.FirebaseAuth;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The PIN after the saved login, forgot PIN, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    @Before
    public void startServer() throws Exception {
        // Every test begins with the server running, because the screens send requests from setup
        // or on the first input.
        StartTestSupport.server();
    }

    /** The PIN screen as the saved login opens it (MainActivity -> LoginRouter -> EnterPIN). */
    static EnterPIN pinScreenAfterSavedLogin() throws Exception {
        // Saved credentials make MainActivity route through LoginRouter to EnterPIN instead of to
        // the login screen.
        StartTestSupport.saveCredentials(MOBILE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = StartTestSupport.waitForStarted(main);
        assertEquals(EnterPIN.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EnterPIN.class, intent).setup().get();
    }

    @Test
    public void theRightPinOpensHome() throws Exception {
        EnterPIN activity = pinScreenAfterSavedLogin();

        // Typing the full PIN submits it with no button press.
        activity.otpView.setText(PIN);

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerEndedAsksForThePinAndThePinRenewsIt() throws Exception {
        HomeActivity home = HomeTest.homeAfterLogin();
        // Waits until home's startup replies have come in, so the cleared token affects only the
        // request that follows.
        StartTestSupport.waitFor(() -> !HomeActivity.serviceStatuses.isEmpty());
        // An empty token on the server side ends the session, so the next request is refused.
        StartTestSupport.account().token = "";

        home.findViewById(R.id.fabSupport).performClick();

        Intent intent = StartTestSupport.waitForStarted(home);
        assertEquals(EnterPIN.class.getName(), intent.getComponent().getClassName());
        EnterPIN activity = Robolectric.buildActivity(EnterPIN.class, intent).setup().get();
        activity.otpView.setText(PIN);
        // The PIN screen finishes instead of starting home, which returns to the screen that
        // asked. The app's session key then equals the token the server issued afresh.
        StartTestSupport.waitFor(activity::isFinishing);
        assertEquals(StartTestSupport.account().token, AppUtils.sessionKey);
    }

    @Test
    public void aWrongPinShowsTheMessageAndStays() throws Exception {
        EnterPIN activity = pinScreenAfterSavedLogin();

        activity.otpView.setText("9999");

        StartTestSupport.waitForToast(activity.getString(R.string.please_enter_valid_pin));
        // nextScreen returning null means no activity was started.
        assertNull(StartTestSupport.nextScreen(activity));
    }

    @Test
    public void aShortPinIsRefusedBeforeAnyRequest() throws Exception {
        EnterPIN activity = pinScreenAfterSavedLogin();
        activity.otpView.setText("12");

        // Two digits do not complete the PIN view, so the test calls the submit path directly
        // through onBooleanResult(true).
        activity.onBooleanResult(true);

        StartTestSupport.waitForToast(activity.getString(R.string.please_enter_valid_pin));
        assertNull(StartTestSupport.nextScreen(activity));
    }

    @Test
    public void forgotPinSendsThePinBySms() throws Exception {
        EnterPIN pinScreen = pinScreenAfterSavedLogin();
        pinScreen.findViewById(R.id.tvForgotPIN).performClick();
        Intent intent = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(ForgotPIN.class.getName(), intent.getComponent().getClassName());
        ForgotPIN activity = Robolectric.buildActivity(ForgotPIN.class, intent).setup().get();

        activity.findViewById(R.id.btnContinue).performClick();

        // The sms_sent toast appears only after the server has accepted the forgot PIN request.
        StartTestSupport.waitForToast(activity.getString(R.string.sms_sent));
    }

    @Test
    public void forgotPasswordVerifiesTheMobileBySmsFirst() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        Intent check = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyMobile.class.getName(), check.getComponent().getClassName());
        VerifyMobile verifyMobile = Robolectric.buildActivity(VerifyMobile.class, check).setup().get();
        ((EditText) verifyMobile.findViewById(R.id.txtMobileNumber)).setText(MOBILE);
        verifyMobile.findViewById(R.id.btnSend).performClick();
        Intent intent = StartTestSupport.waitForStarted(verifyMobile);
        assertEquals(VerifyOTP.class.getName(), intent.getComponent().getClassName());
        VerifyOTP activity = Robolectric.buildActivity(VerifyOTP.class, intent).setup().get();
        StartTestSupport.waitFor(() -> activity.verificationId != null);
        activity.otpView.setText(FirebaseAuth.getInstance().getFirebaseAuthSettings().smsCodeFor("+91" + MOBILE));

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());
        // ForgotPassword receives the verified mobile as "MobileNumber", which is the extra the
        // next two tests supply directly.
        assertEquals(MOBILE, next.getStringExtra("MobileNumber"));
    }

    @Test
    public void forgotPasswordSetsTheNewPassword() throws Exception {
        // Opening ForgotPassword with the extra skips the SMS step.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ForgotPassword.class);
        intent.putExtra("MobileNumber", MOBILE);
        ForgotPassword activity = Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.txtNewPassword)).setText("Newpass@123");
        ((EditText) activity.findViewById(R.id.txtConfirmPassword)).setText("Newpass@123");

        activity.findViewById(R.id.btnSetPassword).performClick();

        StartTestSupport.waitForToast(activity.getString(R.string.password_set_successfully));
        // The server's account now holds the new password.
        assertEquals("Newpass@123", StartTestSupport.account().password);
    }

    @Test
    public void forgotPasswordRefusesDifferentConfirmation() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ForgotPassword.class);
        intent.putExtra("MobileNumber", MOBILE);
        ForgotPassword activity = Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.txtNewPassword)).setText("Newpass@123");
        ((EditText) activity.findViewById(R.id.txtConfirmPassword)).setText("Newpass@124");

        activity.findViewById(R.id.btnSetPassword).performClick();

        StartTestSupport.waitForToast(activity.getString(R.string.new_password_and_confirm_password_do_not_match));
        // Mismatched entries send nothing, so the account keeps the seed password.
        assertEquals(PASSWORD, StartTestSupport.account().password);
    }
}
