/*
 * Runs the DMT sender screens in Robolectric against the test backend, after a login that resets
 * it to the seed before each test. The mobile check reads the typed number and, on the keyboard's
 * submit, asks the backend, then shows a dialog whose continue button starts either the
 * beneficiary list or registration. Registration starts the OTP screen with a reference. The test
 * reads the OTP for that reference from the backend state, and a correct code starts the
 * beneficiary list. Each screen is built from the intent the one before it started, so the steps
 * must run in this order.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * The common DMT sender steps: the mobile check (known sender to its beneficiaries, new
 * sender to registration), registration with its OTP, and the beneficiary list that follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DMTSenderTest {

    @Before
    public void logIn() throws Exception {
        // Resets the backend and sets the session before every test, so each test starts from the
        // same seed whatever the others changed.
        DmtTestSupport.login();
    }

    @Test
    public void knownSenderContinuesToTheBeneficiaries() throws Exception {
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist before the input is typed.
        DMTMobileVerification activity = Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        activity.mobileInput.setText(DmtTestSupport.MOBILE);
        // The in-app keyboard's submit key.
        activity.onBooleanResult(true);

        // The reply arrives asynchronously; this idles the main looper until the alert dialog is
        // showing.
        AlertDialog dialog = DmtTestSupport.waitForDialog();
        ((Button) dialog.findViewById(R.id.btnContinue)).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call in the same test
        // would not see this start again.
        Intent next = shadowOf(activity).getNextStartedActivity();

        assertEquals(DMTBeneficiaries.class.getName(), next.getComponent().getClassName());
        assertEquals("Ravi Kumar", next.getStringExtra("SenderName"));
    }

    @Test
    public void shortMobileNumberIsRefusedWithoutARequest() throws Exception {
        DMTMobileVerification activity = Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        // Five digits, so the check refuses it before sending anything.
        activity.mobileInput.setText("98765");
        activity.onBooleanResult(true);

        // Only the toast is checked, so the refusal must come from the input check and not from a
        // reply.
        assertEquals(activity.getString(R.string.please_enter_valid_mobile_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newSenderRegistersWithTheOtpAndSeesAnEmptyList() throws Exception {
        // A number the seed does not know, so the check's dialog leads to registration.
        String mobile = "9123400001";
        DMTMobileVerification check = Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        check.mobileInput.setText(mobile);
        check.onBooleanResult(true);
        ((Button) DmtTestSupport.waitForDialog().findViewById(R.id.btnContinue)).performClick();
        Intent registration = shadowOf(check).getNextStartedActivity();
        assertEquals(DMTSenderRegistration.class.getName(), registration.getComponent().getClassName());

        // Built from the intent the check started, so registration gets the mobile number the
        // check passed on.
        DMTSenderRegistration register = Robolectric.buildActivity(DMTSenderRegistration.class, registration).setup().get();
        register.txtSenderName.setText("Asha Patil");
        // Called directly, with no view; the registration reply is what starts the OTP screen.
        register.onRegisterClick(null);
        Intent otpScreen = DmtTestSupport.waitForStarted(register);
        assertEquals(DMTVerificationCode.class.getName(), otpScreen.getComponent().getClassName());

        DMTVerificationCode verify = Robolectric.buildActivity(DMTVerificationCode.class, otpScreen).setup().get();
        // The backend keeps each OTP under the reference that the registration reply passed in the
        // ReferenceNumber extra.
        String otp = DmtTestSupport.otp(otpScreen.getStringExtra("ReferenceNumber"));
        // Filling the last box submits the code.
        verify.otpView.setText(otp);
        Intent beneficiaries = DmtTestSupport.waitForStarted(verify);

        assertEquals(DMTBeneficiaries.class.getName(), beneficiaries.getComponent().getClassName());
        assertEquals(mobile, beneficiaries.getStringExtra("MobileNumber"));
        DMTBeneficiaries list = Robolectric.buildActivity(DMTBeneficiaries.class, beneficiaries).setup().get();
        // The adapter is set only once the list reply has come; reading it before that would give
        // null.
        DmtTestSupport.waitFor(() -> list.beneficiaryList.getAdapter() != null);
        // A new sender has no beneficiaries yet, so the list is set but holds no rows.
        assertEquals(0, list.beneficiaryList.getAdapter().getCount());
    }

    @Test
    public void wrongOtpKeepsTheSenderUnregistered() throws Exception {
        String mobile = "9123400002";
        // Starts registration directly with the MobileNumber extra and skips the mobile check.
        Intent registration = new Intent(RuntimeEnvironment.getApplication(), DMTSenderRegistration.class).putExtra("MobileNumber", mobile);
        DMTSenderRegistration register = Robolectric.buildActivity(DMTSenderRegistration.class, registration).setup().get();
        register.txtSenderName.setText("Kiran Rao");
        register.onRegisterClick(null);
        Intent otpScreen = DmtTestSupport.waitForStarted(register);
        DMTVerificationCode verify = Robolectric.buildActivity(DMTVerificationCode.class, otpScreen).setup().get();
        String otp = DmtTestSupport.otp(otpScreen.getStringExtra("ReferenceNumber"));
        // Chooses a code that can never equal the real one: if the OTP is "111111" it sends
        // "222222", otherwise "111111".
        String wrong = otp.equals("111111") ? "222222" : "111111";

        verify.otpView.setText(wrong);
        // The screen empties the code box after the refusal, so waiting for that shows the reply
        // was handled before the checks run.
        DmtTestSupport.waitFor(() -> verify.otpView.getText().toString().isEmpty());

        // No next screen was started, so the sender stays unregistered.
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
    }
}
