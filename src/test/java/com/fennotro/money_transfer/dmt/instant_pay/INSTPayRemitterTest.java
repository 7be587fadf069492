/*
 * Drives INSTPayMobileVerification with three kinds of remitter, building each screen with
 * Robolectric after logging in. The check helper types a number, ticks the terms and calls
 * onBooleanResult(true), and each test reads the intent the check started to see where it went.
 * The registration test carries one new number through four steps in a fixed order: registration,
 * a second check that lands on the OTP screen, the OTP read from the test server's otps map, and a
 * last check. Each step depends on the server state the step before it left.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennotro.money_transfer.dmt.DmtTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * InstantPay's remitter check (AllServices and the AEPS menus open it): a verified
 * remitter goes to its beneficiaries with its limits, an unknown one to registration, and a
 * registered one is verified by its OTP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class INSTPayRemitterTest {

    /**
     * Runs before every test, so no test relies on another having logged in.
     */
    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /**
     * Builds a fresh check screen on every call, so checking the same number again sees whatever
     * the server holds at that moment rather than a cached screen.
     */
    private INSTPayMobileVerification check(String mobile) throws Exception {
        INSTPayMobileVerification check = Robolectric.buildActivity(INSTPayMobileVerification.class).setup().get();
        check.mobileInput.setText(mobile);
        check.termsCheckBox.setChecked(true);
        check.onBooleanResult(true);
        return check;
    }

    @Test
    public void verifiedRemitterOpensItsBeneficiariesWithItsLimits() throws Exception {
        // DmtTestSupport.MOBILE is the seeded, already verified remitter, so the check goes
        // straight to the beneficiaries and passes the name and total as string extras.
        Intent next = DmtTestSupport.waitForStarted(check(DmtTestSupport.MOBILE));

        assertEquals(INSTPayBeneficiaries.class.getName(), next.getComponent().getClassName());
        assertEquals("Ravi Kumar", next.getStringExtra("name"));
        assertEquals("25000.00", next.getStringExtra("total"));
    }

    @Test
    public void newRemitterRegistersAndIsVerifiedByItsOtp() throws Exception {
        // This number is not known to the server, so the first check must route to registration.
        String mobile = "9123400031";
        Intent registration = DmtTestSupport.waitForStarted(check(mobile));
        assertEquals(INSTPayRemitterRegistration.class.getName(), registration.getComponent().getClassName());

        INSTPayRemitterRegistration register = Robolectric.buildActivity(INSTPayRemitterRegistration.class, registration).setup().get();
        register.firstName.setText("Neha");
        register.lastName.setText("Shah");
        register.pINCode.setText("411001");
        // Submitting registration opens the OTP screen instead of finishing, which leaves the
        // remitter registered but unverified.
        register.onRegisterClick(null);
        Intent otpScreen = DmtTestSupport.waitForStarted(register);
        assertEquals(INSTPayRemitterVerificationCode.class.getName(), otpScreen.getComponent().getClassName());

        // The remitter is registered but not verified until its OTP is confirmed.
        Intent again = DmtTestSupport.waitForStarted(check(mobile));
        assertEquals(INSTPayRemitterVerificationCode.class.getName(), again.getComponent().getClassName());
        // The OTP screen is built from the intent of the second check, so it works on the same
        // number.
        INSTPayRemitterVerificationCode verify = Robolectric.buildActivity(INSTPayRemitterVerificationCode.class, again).setup().get();
        // The OTP is stored under "dmt:remitter:" followed by the number. Typing it is enough to
        // start the verification, because nothing is clicked and the test only waits for the
        // screen to finish.
        verify.otpView.setText(DmtTestSupport.server().state.otps.get("dmt:remitter:" + mobile));
        DmtTestSupport.waitFor(verify::isFinishing);

        // A third check now routes to the beneficiaries, which shows that the OTP step marked the
        // remitter verified.
        Intent verified = DmtTestSupport.waitForStarted(check(mobile));
        assertEquals(INSTPayBeneficiaries.class.getName(), verified.getComponent().getClassName());
    }
}
