/*
 * Runs the resend cooldown on the OTP verification screen. It shows the whole seconds left each
 * second; at the end it hides the countdown layout and shows the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

/** Counts down the OTP resend cooldown on the OTP verification screen. */
public final class OtpTimer extends CountDownTimer {
    public final VerifyOTP verifyOtpActivity;

    public OtpTimer(VerifyOTP verifyOtpActivity, long countdownMillis) {
        // The 1000 ms interval updates the count once per second.
        super(countdownMillis, 1000L);
        this.verifyOtpActivity = verifyOtpActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Truncating division: 30,400 ms left shows as 30.
        verifyOtpActivity.countText.setText(String.valueOf(millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        verifyOtpActivity.countText.setText(String.valueOf((verifyOtpActivity.countdownMillis) / 1000L));
        verifyOtpActivity.countText.setText("60");
        verifyOtpActivity.resendLayout.setVisibility(View.GONE);
        verifyOtpActivity.resendText.setVisibility(View.VISIBLE);
    }
}
