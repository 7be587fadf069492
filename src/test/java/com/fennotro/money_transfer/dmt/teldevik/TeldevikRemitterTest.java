/*
 * Drives TeldevikMobileVerification for a new remitter. The first check starts registration and
 * passes a stateresp extra, and DmtTestSupport.otp turns that extra into the code sent by the
 * check. After registration finishes, a second check of the same number opens the beneficiaries
 * with the registered first name. A second test shows that an unticked terms box stops the check
 * before any screen is started.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennotro.money_transfer.dmt.DmtTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * Teldevik's remitter check (AllServices and the AEPS menus open it): an unknown remitter
 * registers with the OTP sent by the check, and the check then opens its beneficiaries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeldevikRemitterTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /**
     * Each call builds a new check screen with the terms ticked, so only the number varies between
     * calls.
     */
    private TeldevikMobileVerification check(String mobile) throws Exception {
        TeldevikMobileVerification check = Robolectric.buildActivity(TeldevikMobileVerification.class).setup().get();
        check.mobileNumberInput.setText(mobile);
        check.termsCheckBox.setChecked(true);
        check.onBooleanResult(true);
        return check;
    }

    @Test
    public void newRemitterRegistersWithTheOtpAndReachesTheBeneficiaries() throws Exception {
        // This number is unknown to the seeded server, so the first check must start registration.
        String mobile = "9123400011";
        TeldevikMobileVerification check = check(mobile);
        Intent registrationIntent = DmtTestSupport.waitForStarted(check, TeldevikRemitterRegistration.class);
        assertEquals(TeldevikRemitterRegistration.class.getName(), registrationIntent.getComponent().getClassName());

        TeldevikRemitterRegistration registration = Robolectric.buildActivity(TeldevikRemitterRegistration.class, registrationIntent).setup().get();
        registration.firstName.setText("Sunil");
        registration.lastName.setText("Patil");
        registration.address.setText("4 Station Road");
        registration.pincode.setText("411001");
        registration.birthDate.setText("15/08/1990");
        // The OTP is looked up from the stateresp extra the check put on the registration intent,
        // so it must come from this check's intent.
        registration.otp.setText(DmtTestSupport.otp(registrationIntent.getStringExtra("stateresp")));
        registration.onRegisterClick(null);
        DmtTestSupport.waitFor(registration::isFinishing);
        // The registration screen finishes with RESULT_OK once the server accepts the details and
        // the OTP.
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

        // A fresh check of the same number now finds the registered remitter.
        TeldevikMobileVerification again = check(mobile);
        Intent beneficiaries = DmtTestSupport.waitForStarted(again, TeldevikBeneficiaries.class);
        assertEquals(TeldevikBeneficiaries.class.getName(), beneficiaries.getComponent().getClassName());
        // The fname extra carries the first name typed at registration, which shows the server now
        // returns the new remitter.
        assertEquals("Sunil", beneficiaries.getStringExtra("fname"));
    }

    @Test
    public void termsNotTickedIsRefusedWithoutARequest() throws Exception {
        TeldevikMobileVerification check = Robolectric.buildActivity(TeldevikMobileVerification.class).setup().get();
        check.mobileNumberInput.setText(DmtTestSupport.MOBILE);
        // The terms box is left unticked here, unlike in the check helper.
        check.onBooleanResult(true);

        assertEquals(check.getString(R.string.please_check_terms_and_conditions), ShadowToast.getTextOfLatestToast());
        // The toast is checked with no wait, and no activity was started, so the refusal happens
        // locally before any request.
        assertNull(shadowOf(check).getNextStartedActivity());
    }
}
