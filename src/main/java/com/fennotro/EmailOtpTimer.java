/*
 * Runs the resend cooldown on the email OTP screen. Each second it writes the whole seconds left
 * into that screen's count text; at the end it hides the countdown layout and shows the resend
 * prompt.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

/** Counts down the email-OTP resend cooldown on the login verification screen. */
public final class EmailOtpTimer extends CountDownTimer {
    public final VerifyLoginEmailOTP verifyEmailOtpActivity;

    public EmailOtpTimer(VerifyLoginEmailOTP verifyEmailOtpActivity, long countdownMillis) {
        // A 1000 ms interval makes the count drop by one per tick.
        super(countdownMillis, 1000L);
        this.verifyEmailOtpActivity = verifyEmailOtpActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 45,900 ms left shows as 45.
        verifyEmailOtpActivity.countText.setText(String.valueOf(millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        verifyEmailOtpActivity.countText.setText(String.valueOf((verifyEmailOtpActivity.resendTimeoutMillis) / 1000L));
        verifyEmailOtpActivity.countText.setText("60");
        verifyEmailOtpActivity.resendLayout.setVisibility(View.GONE);
        verifyEmailOtpActivity.resendText.setVisibility(View.VISIBLE);
    }
}
