/*
 * Runs the resend cooldown on the login OTP screen. It shows the whole seconds left once per
 * second; at the end it hides the countdown layout and reveals the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

/** Counts down the OTP resend cooldown on the login verification screen. */
public final class LoginOtpTimer extends CountDownTimer {
    public final VerifyLoginOTP verifyLoginOtpActivity;

    public LoginOtpTimer(VerifyLoginOTP verifyLoginOtpActivity, long countdownMillis) {
        // The 1000 ms interval gives one tick per second.
        super(countdownMillis, 1000L);
        this.verifyLoginOtpActivity = verifyLoginOtpActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The division truncates, so 59,999 ms shows as 59.
        verifyLoginOtpActivity.countText.setText(String.valueOf(millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        verifyLoginOtpActivity.countText.setText(String.valueOf((verifyLoginOtpActivity.timeoutMillis) / 1000L));
        verifyLoginOtpActivity.countText.setText("60");
        verifyLoginOtpActivity.resendLayout.setVisibility(View.GONE);
        verifyLoginOtpActivity.resendText.setVisibility(View.VISIBLE);
    }
}
