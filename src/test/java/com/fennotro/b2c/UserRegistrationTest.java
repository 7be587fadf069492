/*
 * Walks the registration that follows a Google sign-in through the form and the SMS check, against
 * the local backend server. The form is opened with the account's name and e-mail and filled in,
 * and its pincode must resolve the district before the mobile is checked. The intent started for a
 * result is then replayed into a separately built verification activity, whose result is fed back
 * to the form with receiveResult. A recreated verification screen must still accept the code sent
 * before, and a mobile that already has an account must be refused with a toast.
 */
package com.fennotro.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.LoginActivity;
import com.fennotro.ProfileTestSupport;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import in.srplus.R;

/**
 * The b2c registration after a Google sign-in: UserRegistration (opened by LoginActivity with
 * the Google account's name and e-mail) checks the mobile, UserRegVerifyOTP verifies it by SMS (the
 * phone sign-in stand-in, given a code here), and the form goes back to LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserRegistrationTest {

    private UserRegistration open() throws Exception {
        // Each form starts the server anew, so every test begins from the same account data; the
        // phone and photo extras are left empty.
        ProfileTestSupport.server();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserRegistration.class);
        intent.putExtra("DisplayName", "Rohan Desai");
        intent.putExtra("Email", "rohan.desai@example.com");
        intent.putExtra("PhoneNumber", "");
        intent.putExtra("PhotoUrl", "");
        return Robolectric.buildActivity(UserRegistration.class, intent).setup().get();
    }

    @Test
    public void verifiedMobileReturnsTheFormToLogin() throws Exception {
        String mobile = "9044455566";
        UserRegistration form = open();
        form.mobileInput.setText(mobile);
        form.addressInput.setText("5 Lake Road");
        form.villageInput.setText("Camp");
        form.pincodeInput.setText("411002");
        // The district is filled from the pincode by an asynchronous lookup, and this wait makes
        // sure the form is complete before verify is pressed.
        ProfileTestSupport.waitFor(() -> "Pune".equalsIgnoreCase(form.districtInput.getText().toString()));
        form.onVerifyMobileClick(null);

        // The form starts the OTP step for a result only after the backend's answer about the
        // mobile, so the test polls until such an intent is queued.
        ProfileTestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult otpStep = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(UserRegVerifyOTP.class.getName(), otpStep.intent.getComponent().getClassName());

        // Robolectric does not launch the started activity by itself; building it from the
        // captured intent carries over the extras the form put there.
        UserRegVerifyOTP verify = Robolectric.buildActivity(UserRegVerifyOTP.class, otpStep.intent).setup().get();
        ProfileTestSupport.waitFor(() -> verify.verificationId != null);
        // The code is read back from the auth settings for the number in its +91 form, and typing
        // it must finish the screen with RESULT_OK.
        verify.otpView.setText(FirebaseAuth.getInstance().getFirebaseAuthSettings().smsCodeFor("+91" + mobile));
        ProfileTestSupport.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // Delivering the verifier's result intent completes the round trip; the form must then
        // finish and hand LoginActivity the mobile, the customer type and the pincode.
        shadowOf(form).receiveResult(otpStep.intent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        assertTrue(form.isFinishing());
        Intent back = shadowOf(form).getResultIntent();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(mobile, back.getStringExtra("Mobile"));
        assertEquals("6", back.getStringExtra("CustomerType"));
        assertEquals("411002", back.getStringExtra("pincode"));
    }

    @Test
    public void aRecreatedOtpScreenKeepsTheCodeAlreadySent() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserRegVerifyOTP.class)
                .putExtra("Name", "Rohan Desai").putExtra("Email", "rohan.desai@example.com").putExtra("Mobile", "9044455566");
        // Keeping the controller lets the test recreate this same activity, as a configuration
        // change would.
        ActivityController<UserRegVerifyOTP> screen = Robolectric.buildActivity(UserRegVerifyOTP.class, intent).setup();
        ProfileTestSupport.waitFor(() -> screen.get().verificationId != null);
        String code = FirebaseAuth.getInstance().getFirebaseAuthSettings().smsCodeFor("+919044455566");

        // recreate saves and restores the instance state; the code fetched before must still
        // verify afterwards, so whatever ties it to the send has to survive that restore.
        UserRegVerifyOTP verify = screen.recreate().get();
        verify.otpView.setText(code);
        ProfileTestSupport.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void takenMobileIsRefused() throws Exception {
        UserRegistration form = open();
        // ProfileTestSupport.MOBILE already has an account, as the forgot-password test relies on,
        // so the same form steps end in a toast instead of the OTP step.
        form.mobileInput.setText(ProfileTestSupport.MOBILE);
        form.addressInput.setText("5 Lake Road");
        form.villageInput.setText("Camp");
        form.pincodeInput.setText("411002");
        ProfileTestSupport.waitFor(() -> "Pune".equalsIgnoreCase(form.districtInput.getText().toString()));
        form.onVerifyMobileClick(null);

        ProfileTestSupport.waitForToast(form.getString(R.string.mobile_number_already_exists));
    }
}
