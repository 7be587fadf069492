/*
 * Counts down the resend wait on CustomerVerifyMobileOTP, updating countText once a second; when
 * time runs out it leaves "60" in countText, hides the countdown layout and shows the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class ResendCountdownTimer extends CountDownTimer {

    public final CustomerVerifyMobileOTP otpActivity;

    public ResendCountdownTimer(CustomerVerifyMobileOTP otpActivity, long longValue) {
        super(longValue, 1000L);
        this.otpActivity = otpActivity;
    }

    @Override
    public final void onFinish() {
        long initialSec = otpActivity.timeoutMillis / 1000;

        otpActivity.countText.setText(String.valueOf(initialSec));
        otpActivity.countText.setText("60");
        CustomerVerifyMobileOTP.TimerStatus status = CustomerVerifyMobileOTP.TimerStatus.STARTED;
        otpActivity.resendLayout.setVisibility(View.GONE);
        otpActivity.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Whole seconds, truncated: 59400 ms left shows "59".
        long seconds = millisUntilFinished / 1000;
        otpActivity.countText.setText(String.valueOf(seconds));
    }
}
