/*
 * Tests the e-KYC screen's OTP flow. A helper puts Aadhaar and PAN numbers into the server's
 * profile and opens the screen once those values have filled it. The verify click asks the server
 * for an OTP and shows the OTP layout. The tests then read the code the server recorded under the
 * activity's reference id, enter the right or a wrong one, and check the account's e-KYC status.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import backend.BackendState;

import com.fennotro.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * e-KYC (EKYC, opened from home and the profile tab): the profile fills the form, the
 * server sends an OTP to the Aadhaar's mobile, and the OTP verifies the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EkycTest {

    /**
     * Creates an account, writes the numbers into its server data and waits until the screen's
     * load has shown the Aadhaar number; the data is written before the screen is built because
     * the screen fills the form from it during setup.
     */
    private EKYC open(String mobile) throws Exception {
        BackendState.Account account = ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        account.data.put("aadhaar_number", "123412341234");
        account.data.put("pan_number", "ABCDE1234F");
        EKYC activity = Robolectric.buildActivity(EKYC.class).setup().get();
        ProfileTestSupport.waitFor(() -> "123412341234".equals(activity.adharField.getText().toString()));
        return activity;
    }

    @Test
    public void otpVerifiesTheAccount() throws Exception {
        String mobile = "9011100061";
        EKYC activity = open(mobile);
        activity.onVerifyClick(null);
        // The OTP layout becomes visible only after the server has answered the verify request.
        ProfileTestSupport.waitFor(() -> activity.otpLayout.getVisibility() == View.VISIBLE);

        // The server keeps each OTP under the reference id it gave the activity; the code is the
        // part of the stored value before the first colon.
        String otp = ProfileTestSupport.server().state.otps.get(activity.otpReferenceId).split(":")[0];
        activity.otpView.setText(otp);
        activity.onVerifyOTPClick(null);

        ProfileTestSupport.waitForToast("e-KYC verified successfully");
        assertTrue(activity.isFinishing());
        // Verification sets the account's ekyc_status to "2" on the server.
        assertEquals("2", ProfileTestSupport.account(mobile).data.getString("ekyc_status"));
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        String mobile = "9011100062";
        EKYC activity = open(mobile);
        activity.onVerifyClick(null);
        ProfileTestSupport.waitFor(() -> activity.otpLayout.getVisibility() == View.VISIBLE);

        String otp = ProfileTestSupport.server().state.otps.get(activity.otpReferenceId).split(":")[0];
        // Picks a code that cannot match the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        activity.otpView.setText(otp.equals("000000") ? "111111" : "000000");
        activity.onVerifyOTPClick(null);

        ProfileTestSupport.waitForToast("Invalid OTP");
        // After the wrong code the status stays at the new account's "0".
        assertEquals("0", ProfileTestSupport.account(mobile).data.getString("ekyc_status"));
    }
}
