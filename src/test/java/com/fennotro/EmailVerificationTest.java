/*
 * Robolectric tests of the e-mail verification step, chaining the screens by hand: each started
 * Intent is captured and used to build the next activity. The OTP the server stored for the e-mail
 * is compared with the OTP extra the check screen passes on. That OTP is then typed into the OTP
 * screen, which must open Registration with both the mobile and the e-mail.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The e-mail step of a registration after the mobile is verified: CustomerEmailVerification
 * checks the e-mail and has its OTP sent; CustomerVerifyEmailOTP takes the OTP and opens Registration
 * with the mobile and the e-mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmailVerificationTest {

    @Test
    public void emailOtpLeadsToTheRegistrationForm() throws Exception {
        String mobile = "9033344455";
        String email = "meera.naik@example.com";
        ProfileTestSupport.server();
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), CustomerEmailVerification.class);
        start.putExtra("MobileNumber", mobile);
        start.putExtra("ReferCode", "");
        CustomerEmailVerification check = Robolectric.buildActivity(CustomerEmailVerification.class, start).setup().get();
        check.emailInput.setText(email);
        check.sendButton.performClick();

        Intent otpScreen = ProfileTestSupport.waitForStarted(check);
        assertEquals(CustomerVerifyEmailOTP.class.getName(), otpScreen.getComponent().getClassName());
        // Calling server() again must return the same server, or the stored OTP would not be
        // found.
        String otp = ProfileTestSupport.server().state.otps.get(email);
        // The check screen forwards the OTP itself to the next screen, and it must equal the one
        // the server issued.
        assertEquals(otp, otpScreen.getStringExtra("OTP"));

        CustomerVerifyEmailOTP verify = Robolectric.buildActivity(CustomerVerifyEmailOTP.class, otpScreen).setup().get();
        // Filling the last box submits the code.
        verify.otpView.setText(otp);
        Intent registration = ProfileTestSupport.waitForStarted(verify);
        assertEquals(Registration.class.getName(), registration.getComponent().getClassName());
        // The mobile passed at the start must survive both screens, along with the verified
        // e-mail.
        assertEquals(mobile, registration.getStringExtra("MobileNumber"));
        assertEquals(email, registration.getStringExtra("EmailID"));
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        ProfileTestSupport.server();
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), CustomerEmailVerification.class);
        start.putExtra("MobileNumber", "9033344456");
        start.putExtra("ReferCode", "");
        CustomerEmailVerification check = Robolectric.buildActivity(CustomerEmailVerification.class, start).setup().get();
        // This e-mail already belongs to an account, so the check ends with the refusal toast.
        check.emailInput.setText("sunita.patil@example.com");
        check.sendButton.performClick();

        ProfileTestSupport.waitForToast(check.getString(R.string.email_id_already_exists));
    }
}
