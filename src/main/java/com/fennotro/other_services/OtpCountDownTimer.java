/*
 * Counts down the OTP wait on the Firebase verification screen and shows the remaining whole
 * seconds in its count text. When the time runs out, it hides the resend layout and shows the
 * resend text.
 */
package com.fennotro.other_services;

import android.os.CountDownTimer;
import android.view.View;

public final class OtpCountDownTimer extends CountDownTimer {
    public final VerifyFirebaseMobileOTP otp;

    public OtpCountDownTimer(VerifyFirebaseMobileOTP verifyFirebaseMobileOTP, long initialCount) {
        // initialCount is the total duration in milliseconds, and onTick is called about once
        // every 1000 ms.
        super(initialCount, 1000L);
        this.otp = verifyFirebaseMobileOTP;
    }

    @Override
    public final void onFinish() {
        String showTime = String.valueOf(this.otp.timeoutMillis / 1000L);
        this.otp.countText.setText(showTime);
        this.otp.countText.setText("60");
        VerifyFirebaseMobileOTP.TimerStatus newTimerStatus = VerifyFirebaseMobileOTP.TimerStatus.STARTED;
        this.otp.resendLayout.setVisibility(View.GONE);
        this.otp.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long remainingMilli) {
        // Integer division drops the fraction, so 4500 ms remaining is shown as 4.
        String showTime = String.valueOf(remainingMilli / 1000L);
        this.otp.countText.setText(showTime);
    }
}
