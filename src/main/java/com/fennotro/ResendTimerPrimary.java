/*
 * Drives the email resend countdown on CustomerVerifyOTP: each second it shows the remaining whole
 * seconds in emailCountText, and on finish it leaves "60" there, hides the countdown layout and
 * shows the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class ResendTimerPrimary extends CountDownTimer {

    public final CustomerVerifyOTP otpActivity;

    public ResendTimerPrimary(CustomerVerifyOTP otpActivity, long longValue) {
        super(longValue, 1000L);
        this.otpActivity = otpActivity;
    }

    @Override
    public final void onFinish() {
        long initialSec = otpActivity.timeoutMillis / 1000;

        otpActivity.emailCountText.setText(String.valueOf(initialSec));
        otpActivity.emailCountText.setText("60");
        otpActivity.resendEmailLayout.setVisibility(View.GONE);
        otpActivity.resendEmailText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Truncates, so 1999 ms left shows "1".
        long seconds = millisUntilFinished / 1000;
        otpActivity.emailCountText.setText(String.valueOf(seconds));
    }
}
