/*
 * Drives the mobile step of registration against the JVM's backend server, from the number check
 * through the SMS code to the e-mail screen. The check screen starts the OTP screen. The OTP
 * screen first waits for the phone verification id, then takes the code that Firebase's auth
 * settings give for that number, and starts the verified screen. That screen's Next button passes
 * the mobile on. A second test types a five-digit number and expects the error on the field
 * itself.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The mobile step of a registration: CustomerMobileVerification checks that the mobile is
 * free, CustomerVerifyMobileOTP verifies it by the code the phone sign-in stand-in sent by SMS,
 * and MobileNumberVerified leads on to the e-mail step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobileVerificationTest {

    @Test
    public void verifiedMobileLeadsToTheEmailStep() throws Exception {
        String mobile = "9055566677";
        // Makes sure the backend server that the app's base URL points at is up before the screen
        // sends its check request.
        ProfileTestSupport.server();
        CustomerMobileVerification check = Robolectric.buildActivity(CustomerMobileVerification.class).setup().get();
        check.mobileNumberInput.setText(mobile);
        check.onSendClick(null);

        Intent otpScreen = ProfileTestSupport.waitForStarted(check);
        assertEquals(CustomerVerifyMobileOTP.class.getName(), otpScreen.getComponent().getClassName());
        CustomerVerifyMobileOTP verify = Robolectric.buildActivity(CustomerVerifyMobileOTP.class, otpScreen).setup().get();
        // The code can only be typed once the phone verification has produced an id, because
        // typing it earlier leaves nothing to check it against.
        ProfileTestSupport.waitFor(() -> verify.verificationId != null);
        // The code is looked up for the number with the "+91" prefix, so the screen has to start
        // verification for that same international form of the ten digits.
        verify.otpView.setText(FirebaseAuth.getInstance().getFirebaseAuthSettings().smsCodeFor("+91" + mobile));
        Intent verified = ProfileTestSupport.waitForStarted(verify);
        assertEquals(MobileNumberVerified.class.getName(), verified.getComponent().getClassName());

        MobileNumberVerified done = Robolectric.buildActivity(MobileNumberVerified.class, verified).setup().get();
        done.findViewById(R.id.btnNext).performClick();
        Intent email = org.robolectric.Shadows.shadowOf(done).getNextStartedActivity();
        assertEquals(CustomerEmailVerification.class.getName(), email.getComponent().getClassName());
        // The mobile goes on as the "MobileNumber" extra, the key Registration is also opened
        // with.
        assertEquals(mobile, email.getStringExtra("MobileNumber"));
    }

    @Test
    public void shortMobileIsRefusedWithoutARequest() throws Exception {
        ProfileTestSupport.server();
        CustomerMobileVerification check = Robolectric.buildActivity(CustomerMobileVerification.class).setup().get();
        check.mobileNumberInput.setText("90555");
        check.onSendClick(null);

        // Five digits fail the length check, so the message shows as the input's error rather than
        // as a toast.
        assertEquals(check.getString(R.string.please_enter_valid_mobile_number), check.mobileNumberInput.getError().toString());
    }
}
