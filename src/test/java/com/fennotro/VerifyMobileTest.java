/*
 * Checks the first forgot-password screen against the local backend server. A mobile the backend
 * knows must lead to the OTP screen carrying that number, and an unknown one must only raise the
 * no-account toast. Both tests start the server fresh, type the number and press send, then wait,
 * because the lookup answers asynchronously.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** Forgot password's first step (VerifyMobile, from the login's link): the mobile must have an account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerifyMobileTest {

    @Test
    public void registeredMobileGoesOnToTheOtp() throws Exception {
        ProfileTestSupport.server();
        VerifyMobile activity = Robolectric.buildActivity(VerifyMobile.class).setup().get();
        activity.mobileInput.setText(ProfileTestSupport.MOBILE);
        activity.onSendClick(null);

        // waitForStarted hands back the intent the activity launched once the reply arrived; the
        // number must travel on as the MobileNumber extra.
        Intent next = ProfileTestSupport.waitForStarted(activity);
        assertEquals(VerifyOTP.class.getName(), next.getComponent().getClassName());
        assertEquals(ProfileTestSupport.MOBILE, next.getStringExtra("MobileNumber"));
    }

    @Test
    public void unknownMobileIsTold() throws Exception {
        ProfileTestSupport.server();
        VerifyMobile activity = Robolectric.buildActivity(VerifyMobile.class).setup().get();
        // The backend has no account for this number, unlike ProfileTestSupport.MOBILE.
        activity.mobileInput.setText("9000011111");
        activity.onSendClick(null);

        ProfileTestSupport.waitForToast(activity.getString(R.string.no_account_registered_with_this_mobile_number));
    }
}
