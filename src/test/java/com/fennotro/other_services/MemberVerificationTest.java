/*
 * Drives the distributor's member sign-up chain under Robolectric. setUp logs in, types a mobile
 * number, ticks the terms and sends it. It then types the SMS code that the Firebase auth settings
 * hold for that number into the phone OTP screen, and keeps the e-mail screen it ends on. Each
 * test either goes through emailOtp to reach the e-mail OTP screen or types an e-mail itself.
 * Every next screen is built from the Intent that waitForStarted returns, so extras carry along
 * the chain.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/**
 * The distributor's member registration starts with the member's mobile (checked free by the
 * stand-in, then verified by the phone sign-in stand-in's OTP) and e-mail (checked free, then its
 * OTP from the stand-in typed in) before MemberRegistration opens; an e-mail that has an account
 * and a wrong e-mail OTP are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberVerificationTest {
    /**
     * Ten digits; the SMS code lookup below adds +91 to it, so both must stay in step.
     */
    private static final String MOBILE = "9765432100";
    /**
     * The e-mail screen reached after the phone check; every test starts from it.
     */
    private EmailVerification email;

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);

        MobileVerification mobile = Robolectric.buildActivity(MobileVerification.class).setup().get();
        mobile.mobileNumberInput.setText(MOBILE);
        mobile.termsCheckBox.setChecked(true);
        mobile.sendButton.performClick();
        Intent toOtp = waitForStarted(mobile);
        assertEquals(VerifyFirebaseMobileOTP.class.getName(), toOtp.getComponent().getClassName());

        // the code the sign-in stand-in sent by SMS verifies the mobile
        VerifyFirebaseMobileOTP otp = Robolectric.buildActivity(VerifyFirebaseMobileOTP.class, toOtp).setup().get();
        // Typing the code waits until the OTP screen has received its verification id.
        waitFor(() -> otp.verificationId != null);
        // Asks the auth settings for the SMS code of the number in its +91 form, so the screen
        // gets exactly the code they expect.
        otp.otpView.setText(FirebaseAuth.getInstance().getFirebaseAuthSettings().smsCodeFor("+91" + MOBILE));
        Intent toEmail = waitForStarted(otp);
        assertEquals(EmailVerification.class.getName(), toEmail.getComponent().getClassName());
        email = Robolectric.buildActivity(EmailVerification.class, toEmail).setup().get();
    }

    /**
     * Types a free address, sends it and builds the e-mail OTP screen from the Intent the e-mail
     * screen started, so that screen gets the same extras. The tests read state().otps under this
     * same address.
     */
    private VerifyEmailOTP emailOtp() throws Exception {
        email.emailField.setText("neha.joshi@example.com");
        email.sendButton.performClick();
        Intent toEmailOtp = waitForStarted(email);
        assertEquals(VerifyEmailOTP.class.getName(), toEmailOtp.getComponent().getClassName());
        return Robolectric.buildActivity(VerifyEmailOTP.class, toEmailOtp).setup().get();
    }

    @Test
    public void bothOtpsLeadToTheRegistrationForm() throws Exception {
        VerifyEmailOTP verify = emailOtp();
        // Types back the OTP the server recorded for the address; the key must match what emailOtp
        // typed.
        verify.otpView.setText(state().otps.get("neha.joshi@example.com"));

        Intent toRegistration = waitForStarted(verify);
        assertEquals(MemberRegistration.class.getName(), toRegistration.getComponent().getClassName());
        // The mobile typed in setUp has passed through both OTP screens as an extra.
        assertEquals(MOBILE, toRegistration.getStringExtra("MobileNumber"));
        assertEquals("neha.joshi@example.com", toRegistration.getStringExtra("EmailID"));
    }

    @Test
    public void aWrongEmailOtpIsRefused() throws Exception {
        VerifyEmailOTP verify = emailOtp();
        String sent = state().otps.get("neha.joshi@example.com");
        // Picks a code that differs from the sent one: 000000 unless that was sent, then 111111,
        // so a chance match can never pass the test.
        verify.otpView.setText(sent.equals("000000") ? "111111" : "000000");
        // Lets queued work run so the refusal is shown before the error is read.
        settle();

        assertEquals(verify.getString(R.string.please_enter_valid_otp), verify.otpView.getError().toString());
        // A refusal keeps the screen open for another try.
        assertFalse(verify.isFinishing());
    }

    @Test
    public void anEmailWithAnAccountIsRefused() throws Exception {
        // This address already has an account on the server, so the check refuses it before any
        // OTP screen starts.
        email.emailField.setText("ravi.kumar@example.com");
        email.sendButton.performClick();
        waitForToast(email.getString(R.string.email_id_already_exists));
        assertFalse(email.isFinishing());
    }
}
