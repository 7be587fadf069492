/*
 * Counts down the wait before an OTP can be resent, showing the seconds left in the verify
 * screen's counter and then swapping the countdown row for the resend link.
 */
package com.fennotro.b2c;

import android.os.CountDownTimer;
import android.view.View;

public final class OtpResendTimer extends CountDownTimer {
    public final UserRegVerifyOTP otp;

    @Override
    public final void onFinish() {
        otp.countText.setText(String.valueOf(otp.timeoutMillis / 1000L));
        otp.countText.setText(String.valueOf("60"));

        UserRegVerifyOTP.TimerStatus timerStatus = UserRegVerifyOTP.TimerStatus.STARTED;

        otp.resendLayout.setVisibility(View.GONE);
        otp.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long l) {
        // Whole seconds remain, so 59400 ms left shows "59".
        String sec = String.valueOf(l / 1000L);
        otp.countText.setText(sec);
    }

    public OtpResendTimer(UserRegVerifyOTP otp, long timeoutMillis) {
        // A one-second interval gives roughly one onTick per second.
        super(timeoutMillis, 1000);
        this.otp = otp;
    }
}
