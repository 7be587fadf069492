/*
 * Drives a new Netlink sender through the sender check, registration and the OTP screen, all on
 * one fixed number. The register helper submits registration and passes its result back to the
 * check, which then opens the beneficiaries. The OTP test finds the sent code on the test server
 * by scanning its otps map for a reference key. It first types a code guaranteed to be wrong, then
 * the sent one. A separate test shows a nine-digit number being refused locally.
 */
package com.fennotro.money_transfer.dmt.netlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Netlink's new sender: the sender check opens registration, and the registered sender's
 * check opens its beneficiaries; NetlinkVerifyOTP takes the OTP sent to the new sender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetlinkSenderRegistrationTest {
    /**
     * Ten digits and unknown to the seeded server, so the first check of it always leads to
     * registration.
     */
    private static final String NEW_SENDER = "9123400041";

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /** The sender check of an unknown sender, and the registration it opens, submitted. */
    private NetlinkMobileVerification register(NetlinkSenderRegistration[] registration) throws Exception {
        // The one-element array works as an out parameter, handing the caller the registration
        // screen as well as the returned check.
        NetlinkMobileVerification check = Robolectric.buildActivity(NetlinkMobileVerification.class).setup().get();
        check.mobileInput.setText(NEW_SENDER);
        check.onBooleanResult(true);
        Intent registrationIntent = DmtTestSupport.waitForStarted(check, NetlinkSenderRegistration.class);
        // Registration is built from the intent the check started, so it already carries the new
        // number.
        registration[0] = Robolectric.buildActivity(NetlinkSenderRegistration.class, registrationIntent).setup().get();
        registration[0].nameInput.setText("Kiran Rao");
        registration[0].onRegisterClick(null);
        DmtTestSupport.waitFor(registration[0]::isFinishing);
        // Robolectric does not route results by itself. Passing the registration's result to the
        // check is what makes the check open the beneficiaries.
        shadowOf(check).receiveResult(registrationIntent, shadowOf(registration[0]).getResultCode(), shadowOf(registration[0]).getResultIntent());
        return check;
    }

    @Test
    public void newSenderRegistersAndTheCheckOpensItsBeneficiaries() throws Exception {
        NetlinkSenderRegistration[] registration = new NetlinkSenderRegistration[1];
        NetlinkMobileVerification check = register(registration);

        // The registration must have finished with RESULT_OK for the check to continue.
        assertEquals(Activity.RESULT_OK, shadowOf(registration[0]).getResultCode());
        Intent list = DmtTestSupport.waitForStarted(check, NetlinkBeneficiaries.class);
        // The beneficiaries intent carries the registered number and the name typed at
        // registration.
        assertEquals(NEW_SENDER, list.getStringExtra("mobile"));
        assertEquals("Kiran Rao", list.getStringExtra("name"));
    }

    @Test
    public void otpSentToTheNewSenderIsTakenAndAWrongOneIsNot() throws Exception {
        register(new NetlinkSenderRegistration[1]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetlinkVerifyOTP.class).putExtra("MobileNumber", NEW_SENDER);
        NetlinkVerifyOTP verify = Robolectric.buildActivity(NetlinkVerifyOTP.class, intent).setup().get();
        // The registration stored this sender's OTP under "dmt:" followed by the reference that
        // sentReference finds.
        String sent = DmtTestSupport.server().state.otps.get("dmt:" + sentReference());

        // If the sent code happens to be "000000", "111111" is typed instead, so the first attempt
        // is always wrong.
        verify.otpView.setText(sent.equals("000000") ? "111111" : "000000");
        DmtTestSupport.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code shows "Invalid OTP" and keeps the screen open, so a retry is possible.
        assertFalse(verify.isFinishing());
        verify.otpView.setText(sent);
        // Typing the right code is enough, since no button is clicked before the screen finishes.
        DmtTestSupport.waitFor(verify::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void shortMobileNumberIsRefusedWithoutARequest() throws Exception {
        // Nine digits, one short of a valid number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetlinkSenderRegistration.class).putExtra("MobileNumber", "912340004");
        NetlinkSenderRegistration registration = Robolectric.buildActivity(NetlinkSenderRegistration.class, intent).setup().get();
        registration.nameInput.setText("Kiran Rao");

        registration.onRegisterClick(null);

        assertEquals(registration.getString(in.srplus.R.string.please_enter_valid_mobile_number), ShadowToast.getTextOfLatestToast());
        // Only a toast appears and the screen stays open. The assertions are immediate, so the
        // length check runs before any request.
        assertFalse(registration.isFinishing());
    }

    /** The reference of the OTP step the registration opened for the new sender. */
    private static String sentReference() throws Exception {
        // The loop returns the first key starting with "dmt:DMTREF" that the key set yields.
        // substring(4) removes the four characters "dmt:", so "dmt:DMTREF7" gives "DMTREF7".
        for (String key : DmtTestSupport.server().state.otps.keySet())
            if (key.startsWith("dmt:DMTREF"))
                return key.substring(4);
        // No matching key means registration never sent an OTP, and the test fails here rather
        // than on a null code.
        throw new AssertionError("no OTP sent");
    }
}
