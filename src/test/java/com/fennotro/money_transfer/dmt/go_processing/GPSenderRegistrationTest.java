/*
 * Registers a new sender and then runs the sender check, which opens the OTP screen.
 * registerAndCheck does both steps and returns the OTP screen's intent for each test to build.
 * Each test uses its own mobile number. The resend test compares the OTP the backend holds for the
 * transaction before and after the resend, so the old code can be shown to fail. The pincode test
 * stops before any request.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.fennotro.money_transfer.dmt.DmtTestSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * GoProcessing's new sender: registration with the state list, then the sender check asks
 * for the OTP once, and the confirmed OTP opens the sender's (empty) beneficiary list. A resent OTP
 * replaces the first one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GPSenderRegistrationTest {

    @Before
    public void logIn() throws Exception {
        // Logging in first is required, because registration and the check both call the backend
        // as the logged-in account.
        DmtTestSupport.login();
    }

    /** Registers the sender, then its first check: the OTP screen the check opens. */
    private Intent registerAndCheck(String mobile) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPSenderRegistration.class).putExtra("MobileNumber", mobile);
        GPSenderRegistration registration = Robolectric.buildActivity(GPSenderRegistration.class, intent).setup().get();
        // Registration needs the state list. Pressing register before the spinner has entries
        // would leave no state to send.
        DmtTestSupport.waitFor(() -> registration.stateSpinner.getAdapter() != null && registration.stateSpinner.getAdapter().getCount() > 0);
        registration.customerNameInput.setText("Kiran Rao");
        registration.addressInput.setText("9 Hill Road");
        registration.cityInput.setText("Pune");
        registration.pincodeInput.setText("411002");
        registration.registerButton.performClick();
        // Only waits for the check to start. The next line builds a fresh check without that
        // intent and types the number in itself.
        DmtTestSupport.waitForStarted(registration, GPMobileVerification.class);

        GPMobileVerification check = Robolectric.buildActivity(GPMobileVerification.class).setup().get();
        check.mobileInput.setText(mobile);
        check.onBooleanResult(true);
        ((Button) DmtTestSupport.waitForDialog().findViewById(R.id.btnContinue)).performClick();
        // The OTP screen's intent carries the TransactionID under which the backend keeps the
        // code.
        return DmtTestSupport.waitForStarted(check, GPVerificationCode.class);
    }

    @Test
    public void registeredSenderIsVerifiedByItsOtpAndSeesItsBeneficiaries() throws Exception {
        Intent otpIntent = registerAndCheck("9123400041");

        GPVerificationCode verify = Robolectric.buildActivity(GPVerificationCode.class, otpIntent).setup().get();
        verify.otpView.setText(DmtTestSupport.otp(otpIntent.getStringExtra("TransactionID")));
        // A correct code opens the list without any result being forwarded, because the OTP screen
        // starts the list itself.
        Intent list = DmtTestSupport.waitForStarted(verify, GPBeneficiaries.class);

        GPBeneficiaries beneficiaries = Robolectric.buildActivity(GPBeneficiaries.class, list).setup().get();
        // The list header shows the registered number and name, which proves that the registration
        // data reached the backend.
        assertEquals("9123400041", beneficiaries.mobileNumberView.getText().toString());
        assertEquals("Kiran Rao", beneficiaries.senderNameView.getText().toString());
        beneficiaries.addButton.performClick();
        // The add screen is started with the sender's mobile number, so new beneficiaries attach
        // to this sender.
        assertEquals("9123400041", DmtTestSupport.waitForStarted(beneficiaries, GPAddBeneficiary.class).getStringExtra("MobileNumber"));
    }

    @Test
    public void resentOtpReplacesTheFirstOne() throws Exception {
        Intent otpIntent = registerAndCheck("9123400043");
        String reference = otpIntent.getStringExtra("TransactionID");
        String first = DmtTestSupport.otp(reference);
        GPVerificationCode verify = Robolectric.buildActivity(GPVerificationCode.class, otpIntent).setup().get();

        // The resend runs asynchronously. The next wait watches the server's OTP map until the
        // entry for "dmt:" plus the reference differs from the first code.
        verify.onResendCodeClick(null);
        Map<String, String> sent = DmtTestSupport.server().state.otps;
        DmtTestSupport.waitFor(() -> !sent.get("dmt:" + reference).equals(first));
        // The old code must now be rejected with the server's "Invalid OTP" toast, and no list may
        // open.
        verify.otpView.setText(first);
        DmtTestSupport.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DmtTestSupport.started(verify, GPBeneficiaries.class));
        // Reads the code again under the same reference, so it is the resent one.
        verify.otpView.setText(DmtTestSupport.otp(reference));

        DmtTestSupport.waitForStarted(verify, GPBeneficiaries.class);
    }

    @Test
    public void shortPincodeIsRefusedWithoutARequest() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPSenderRegistration.class).putExtra("MobileNumber", "9123400042");
        GPSenderRegistration registration = Robolectric.buildActivity(GPSenderRegistration.class, intent).setup().get();
        // Waits only until the adapter exists, because the pincode is refused before the state
        // matters.
        DmtTestSupport.waitFor(() -> registration.stateSpinner.getAdapter() != null);
        registration.customerNameInput.setText("Kiran Rao");
        registration.addressInput.setText("9 Hill Road");
        registration.cityInput.setText("Pune");
        // Four digits against the six accepted in registerAndCheck.
        registration.pincodeInput.setText("4110");

        registration.registerButton.performClick();

        assertEquals(registration.getString(R.string.please_enter_valid_pincode), registration.pincodeInput.getError().toString());
        // Nothing was started, so the refusal happened before any registration request.
        assertNull(DmtTestSupport.started(registration, GPMobileVerification.class));
    }
}
