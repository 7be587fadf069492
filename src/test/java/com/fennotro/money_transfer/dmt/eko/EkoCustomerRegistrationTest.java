/*
 * Registers new Eko customers and checks their OTP screen. Registration, with name, birth date and
 * address, starts EkoVerifyOTP with an otp_ref_id, and the test reads the code for that reference
 * from the backend. A correct code finishes the OTP screen with RESULT_OK. A wrong one shows an
 * "Invalid OTP" toast and leaves the screen open. A resend issues a new reference whose code is
 * then the one accepted. Each test uses its own mobile number unknown to the seed.
 */
package com.fennotro.money_transfer.dmt.eko;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennotro.money_transfer.dmt.DmtTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Eko's customer registration with its OTP; the verified customer then opens its
 * recipients from the customer check. A resent OTP replaces the first one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EkoCustomerRegistrationTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    @Test
    public void registeredCustomerIsVerifiedByItsOtp() throws Exception {
        // A number not in the seed, so registration creates a new customer.
        String mobile = "9123400051";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EkoCustomerRegistration.class).putExtra("MobileNumber", mobile);
        EkoCustomerRegistration registration = Robolectric.buildActivity(EkoCustomerRegistration.class, intent).setup().get();
        registration.nameInput.setText("Meera Joshi");
        registration.birthDateInput.setText("01/02/1992");
        registration.addressInput.setText("3 Lake Road");
        registration.onRegisterClick(null);
        // Waits for the OTP screen in particular, dropping any other start registration recorded
        // first.
        Intent otpIntent = DmtTestSupport.waitForStarted(registration, EkoVerifyOTP.class);

        EkoVerifyOTP verify = Robolectric.buildActivity(EkoVerifyOTP.class, otpIntent).setup().get();
        // Filling the code box submits it; the code is read from the backend under the reference
        // the screen was given.
        verify.otpView.setText(DmtTestSupport.otp(otpIntent.getStringExtra("otp_ref_id")));
        // The screen finishes only after the backend accepts the code.
        DmtTestSupport.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // The check then finds the new customer, so it opens the recipients and not registration
        // again.
        EkoMobileVerification check = Robolectric.buildActivity(EkoMobileVerification.class).setup().get();
        check.mobileInput.setText(mobile);
        check.onBooleanResult(true);
        Intent recipients = DmtTestSupport.waitForStarted(check, EkoRecipients.class);
        // The recipients screen gets the name given at registration, which shows the customer was
        // stored.
        assertEquals("Meera Joshi", recipients.getStringExtra("name"));
    }

    @Test
    public void wrongOtpKeepsTheScreenOpen() throws Exception {
        String mobile = "9123400052";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EkoCustomerRegistration.class).putExtra("MobileNumber", mobile);
        EkoCustomerRegistration registration = Robolectric.buildActivity(EkoCustomerRegistration.class, intent).setup().get();
        registration.nameInput.setText("Meera Joshi");
        registration.birthDateInput.setText("01/02/1992");
        registration.addressInput.setText("3 Lake Road");
        registration.onRegisterClick(null);
        Intent otpIntent = DmtTestSupport.waitForStarted(registration, EkoVerifyOTP.class);
        EkoVerifyOTP verify = Robolectric.buildActivity(EkoVerifyOTP.class, otpIntent).setup().get();
        String otp = DmtTestSupport.otp(otpIntent.getStringExtra("otp_ref_id"));

        // Chooses a code that can't match: "222222" if the real one is "111111", otherwise
        // "111111".
        verify.otpView.setText(otp.equals("111111") ? "222222" : "111111");
        // The toast shows the reply has been handled, so the finishing check below is not done too
        // early.
        DmtTestSupport.waitFor(() -> "Invalid OTP".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        assertEquals(false, verify.isFinishing());
    }

    @Test
    public void resentOtpReplacesTheFirstOne() throws Exception {
        String mobile = "9123400053";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EkoCustomerRegistration.class).putExtra("MobileNumber", mobile);
        EkoCustomerRegistration registration = Robolectric.buildActivity(EkoCustomerRegistration.class, intent).setup().get();
        registration.nameInput.setText("Meera Joshi");
        registration.birthDateInput.setText("01/02/1992");
        registration.addressInput.setText("3 Lake Road");
        registration.onRegisterClick(null);
        Intent otpIntent = DmtTestSupport.waitForStarted(registration, EkoVerifyOTP.class);
        EkoVerifyOTP verify = Robolectric.buildActivity(EkoVerifyOTP.class, otpIntent).setup().get();
        // Keeps the first reference so the wait below can tell when the resend has replaced it.
        String first = otpIntent.getStringExtra("otp_ref_id");

        verify.onResendCodeClick(null);
        // otpRefId changes only when the resend reply arrives.
        DmtTestSupport.waitFor(() -> !verify.otpRefId.equals(first));
        // The code is read under the new reference, so the passing check shows the screen accepts
        // the resent OTP.
        verify.otpView.setText(DmtTestSupport.otp(verify.otpRefId));
        DmtTestSupport.waitFor(verify::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }
}
