package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The mobile OTP step (VerifyMobileOTPNormal, as the login's OTP check opens it): a wrong OTP is refused, a resend brings a new one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerifyMobileOTPNormalTest {

    @Test
    public void wrongOtpIsRefusedAndAResendBringsANewOne() throws Exception {
        ProfileTestSupport.server();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VerifyMobileOTPNormal.class);
        intent.putExtra("MobileNumber", ProfileTestSupport.MOBILE);
        intent.putExtra("OTP", "123456");
        intent.putExtra("Password", ProfileTestSupport.PASSWORD);
        intent.putExtra("isLoginOTP", true);
        VerifyMobileOTPNormal activity = Robolectric.buildActivity(VerifyMobileOTPNormal.class, intent).setup().get();

        // The sixth digit completes the OTP and checks it.
        activity.otpView.setText("654321");

        assertEquals(activity.getString(R.string.please_enter_valid_otp), String.valueOf(activity.otpView.getError()));
        assertFalse(activity.isFinishing());

        activity.onResendCodeClick(null);
        ProfileTestSupport.waitFor(() -> !"123456".equals(activity.expectedOtp));
        assertTrue(activity.expectedOtp.matches("[0-9]{6}"));
    }

    @Test
    public void screenOpensWhereReceiversMustSayTheyAreExported() {
        // As Android 14 does for an app targeting it, Robolectric then refuses a receiver registered without the flag.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VerifyMobileOTPNormal.class);
            intent.putExtra("MobileNumber", ProfileTestSupport.MOBILE);
            intent.putExtra("OTP", "123456");
            intent.putExtra("isForgotPassword", true);
            VerifyMobileOTPNormal activity = Robolectric.buildActivity(VerifyMobileOTPNormal.class, intent).setup().get();

            assertFalse(activity.isFinishing());
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
