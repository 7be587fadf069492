/*
 * Robolectric tests of LoginActivity's field checks, mobile-and-password login, the Google sign-up
 * result, and the e-mail and SMS OTP screens that follow for accounts with those turned on.
 * loginScreen builds a filled form with a non-zero location and the terms ticked; HomeTest reuses
 * it. Outcomes are read from the next started intent, toasts, field errors, AppUtils.sessionToken
 * and saved preferences. OTP codes come from the backend state's otps map or Firebase Auth's
 * settings, so a test always has the code that was actually sent.
 */
package com.fennotro;

import static com.fennotro.StartTestSupport.MOBILE;
import static com.fennotro.StartTestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import backend.BackendServer;
import backend.BackendState;

import com.fennotro.data.AppUtils;
import com.google.firebase.auth.FirebaseAuth;

import in.srplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging in at LoginActivity, and its OTP steps. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() throws Exception {
        StartTestSupport.server();
    }

    /** The login screen with a location fix in (the fused provider's callback sets these) and the form filled. */
    static LoginActivity loginScreen(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Set directly, since no location callback runs here. withoutALocationTheLoginWaitsForIt
        // shows that 0.0 for both holds the login, so these non-zero values are what let it go on.
        activity.latitude = 18.5204;
        activity.longitude = 73.8567;
        ((EditText) activity.findViewById(R.id.txtLoginID)).setText(mobile);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbTerms)).setChecked(true);
        return activity;
    }

    @Test
    public void mobileAndPasswordOpenHomeAndAreSaved() throws Exception {
        LoginActivity activity = loginScreen(MOBILE, PASSWORD);

        activity.findViewById(R.id.btnLogin).performClick();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A successful login sets the session token to the backend's account id.
        assertEquals(StartTestSupport.account().id, AppUtils.sessionToken);
        Context context = ApplicationProvider.getApplicationContext();
        String saved = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("username", "");
        // The username is stored encrypted, so it is decrypted before comparing.
        assertEquals(MOBILE, AppUtils.decryptAes(saved));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() throws Exception {
        LoginActivity activity = loginScreen(MOBILE, "Wrong@1234");

        activity.findViewById(R.id.btnLogin).performClick();

        StartTestSupport.waitForToast(activity.getString(R.string.please_enter_valid_password));
        // The refused login leaves the app on the login screen with nothing started.
        assertNull(StartTestSupport.nextScreen(activity));
    }

    @Test
    public void deactivatedAccountIsRefused() throws Exception {
        LoginActivity activity = loginScreen("9988776655", "Closed@123");

        activity.findViewById(R.id.btnLogin).performClick();

        StartTestSupport.waitForToast(activity.getString(R.string.account_deactive));
        assertNull(StartTestSupport.nextScreen(activity));
    }

    @Test
    public void shortPasswordIsMarkedBeforeAnyRequest() throws Exception {
        LoginActivity activity = loginScreen(MOBILE, "abc");

        activity.findViewById(R.id.btnLogin).performClick();
        // Lets any queued work run, so a request sent by mistake would have had the chance to
        // start a screen.
        StartTestSupport.settle();

        EditText passwordInput = activity.findViewById(R.id.txtPassword);
        // getError may return null; String.valueOf turns that into "null", so the assert fails on
        // a mismatch instead of throwing.
        assertEquals(activity.getString(R.string.please_enter_valid_password), String.valueOf(passwordInput.getError()));
        assertNull(StartTestSupport.nextScreen(activity));
    }

    @Test
    public void emptyMobileIsMarked() throws Exception {
        LoginActivity activity = loginScreen("", PASSWORD);

        activity.findViewById(R.id.btnLogin).performClick();

        EditText mobileInput = activity.findViewById(R.id.txtLoginID);
        assertEquals(activity.getString(R.string.please_enter_mobile_number), String.valueOf(mobileInput.getError()));
    }

    @Test
    public void shortMobileIsMarked() throws Exception {
        // Nine digits, one fewer than a full mobile number.
        LoginActivity activity = loginScreen("987654321", PASSWORD);

        activity.findViewById(R.id.btnLogin).performClick();

        EditText mobileInput = activity.findViewById(R.id.txtLoginID);
        assertEquals(activity.getString(R.string.please_enter_valid_mobile_number), String.valueOf(mobileInput.getError()));
    }

    /** What the Google sign-up form hands back to LoginActivity (request 6487). */
    static Intent googleSignUpForm(String mobile) {
        Intent form = new Intent();
        form.putExtra("Name", "Asha");
        form.putExtra("Email", "asha@example.com");
        form.putExtra("Mobile", mobile);
        // These extras use the keys LoginActivity reads from the form's result.
        form.putExtra("CustomerType", "5");
        return form;
    }

    @Test
    public void theGoogleSignUpFormRegistersAndLogsIn() throws Exception {
        LoginActivity activity = loginScreen("", "");

        // onActivityResult is called directly with the form's request code, as if the form had
        // returned.
        activity.onActivityResult(6487, Activity.RESULT_OK, googleSignUpForm("9012345670"));

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Looks up the account the sign-up created under the form's mobile number.
        BackendState.Account account = BackendServer.forApp().state.account("9012345670");
        assertEquals(account.id, AppUtils.sessionToken);
        // The next launch logs in by this e-mail (MainActivity's saved Google login).
        SharedPreferences saved = activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("is_google_login", false));
        assertEquals("asha@example.com", AppUtils.decryptAes(saved.getString("email", "")));
    }

    @Test
    public void theGoogleSignUpOfARegisteredMobileFails() throws Exception {
        LoginActivity activity = loginScreen("", "");

        // This mobile is already registered in the backend, so the sign-up is refused.
        activity.onActivityResult(6487, Activity.RESULT_OK, googleSignUpForm("9123456780"));

        StartTestSupport.waitForToast(activity.getString(R.string.registration_failed));
        assertNull(StartTestSupport.nextScreen(activity));
    }

    @Test
    public void aGoogleSignInWithoutAnAccountStaysOnTheLogin() throws Exception {
        LoginActivity activity = loginScreen("", "");

        // The sign-in gives no account back (none was given).
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        StartTestSupport.settle();

        assertNull(StartTestSupport.nextScreen(activity));
        // The screen must not finish itself after a failed sign-in.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void withoutALocationTheLoginWaitsForIt() throws Exception {
        LoginActivity activity = loginScreen(MOBILE, PASSWORD);
        // Zero for both values means no fix has come in.
        activity.latitude = 0.0;
        activity.longitude = 0.0;

        activity.findViewById(R.id.btnLogin).performClick();
        StartTestSupport.settle();

        assertNull(StartTestSupport.nextScreen(activity));
    }

    @Test
    public void anEmailOtpAccountGoesThroughTheEmailOtpToHome() throws Exception {
        // the seed's account with e-mail OTP login on
        BackendState.Account account = BackendServer.forApp().state.account("9876511104");
        LoginActivity activity = loginScreen(account.mobile, account.password);

        activity.findViewById(R.id.btnLogin).performClick();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(VerifyLoginEmailOTP.class.getName(), next.getComponent().getClassName());
        assertEquals(account.email, next.getStringExtra("Email"));

        VerifyLoginEmailOTP otpScreen = Robolectric.buildActivity(VerifyLoginEmailOTP.class, next).setup().get();
        // expectedOtp stays empty until the screen gets its code, so the test waits before typing.
        StartTestSupport.waitFor(() -> !otpScreen.expectedOtp.equals(""));
        // The code the backend recorded for this e-mail address.
        String otp = BackendServer.forApp().state.otps.get(account.email);
        // Setting the text alone triggers the check; no button is pressed.
        otpScreen.otpView.setText(otp);

        Intent home = StartTestSupport.waitForStarted(otpScreen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aWrongEmailOtpIsMarked() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VerifyLoginEmailOTP.class);
        intent.putExtra("MobileNumber", MOBILE);
        intent.putExtra("Password", PASSWORD);
        intent.putExtra("Email", StartTestSupport.account().email);
        VerifyLoginEmailOTP otpScreen = Robolectric.buildActivity(VerifyLoginEmailOTP.class, intent).setup().get();
        StartTestSupport.waitFor(() -> !otpScreen.expectedOtp.equals(""));

        // Chooses a six-digit code that is certain to differ from the expected one.
        otpScreen.otpView.setText(otpScreen.expectedOtp.equals("000000") ? "111111" : "000000");

        assertEquals(otpScreen.getString(R.string.please_enter_valid_otp), String.valueOf(otpScreen.otpView.getError()));
        assertNull(StartTestSupport.nextScreen(otpScreen));
    }

    @Test
    public void anSmsOtpAccountGoesThroughTheSmsOtpToHome() throws Exception {
        // the seed's account with SMS OTP login on
        BackendState.Account account = BackendServer.forApp().state.account("9876511103");
        LoginActivity activity = loginScreen(account.mobile, account.password);

        activity.findViewById(R.id.btnLogin).performClick();

        Intent next = StartTestSupport.waitForStarted(activity);
        assertEquals(VerifyLoginOTP.class.getName(), next.getComponent().getClassName());
        assertEquals(account.mobile, next.getStringExtra("MobileNumber"));
        // The login screen finishes itself when it hands over to the SMS OTP screen.
        assertTrue(activity.isFinishing());

        VerifyLoginOTP otpScreen = Robolectric.buildActivity(VerifyLoginOTP.class, next).setup().get();
        // verificationId is set once the code has been sent, and only then can a typed code be
        // checked.
        StartTestSupport.waitFor(() -> otpScreen.verificationId != null);
        // The code is looked up under the number with the +91 prefix the screen sends to.
        String sent = FirebaseAuth.getInstance().getFirebaseAuthSettings().smsCodeFor("+91" + account.mobile);
        // A wrong code is refused; the code the SMS brought signs in.
        otpScreen.otpView.setText(sent.equals("000000") ? "111111" : "000000");
        StartTestSupport.waitForToast(otpScreen.getString(R.string.invalid_code));
        // After a refused code the same screen still accepts the right one and goes to the home.
        otpScreen.otpView.setText(sent);
        Intent home = StartTestSupport.waitForStarted(otpScreen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
