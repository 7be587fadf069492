/*
 * Drives the mobile resend countdown on CustomerVerifyOTP: each second it shows the remaining
 * whole seconds in mobileCountText, and on finish it leaves "60" there, hides the countdown layout
 * and shows the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class ResendTimerSecondary extends CountDownTimer {

    public final CustomerVerifyOTP otpActivity;

    public ResendTimerSecondary(CustomerVerifyOTP otpActivity, long longValue) {
        super(longValue, 1000L);
        this.otpActivity = otpActivity;
    }

    @Override
    public final void onFinish() {
        long initialSec = otpActivity.timeoutMillis / 1000;

        otpActivity.mobileCountText.setText(String.valueOf(initialSec));
        otpActivity.mobileCountText.setText("60");
        otpActivity.resendMobileLayout.setVisibility(View.GONE);
        otpActivity.resendMobileText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Truncates, so 500 ms left shows "0".
        long seconds = millisUntilFinished / 1000;
        otpActivity.mobileCountText.setText(String.valueOf(seconds));
    }
}
