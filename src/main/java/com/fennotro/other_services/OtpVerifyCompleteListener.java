/*
 * Receives the result of the Firebase sign-in attempt made with the entered OTP. On success it
 * opens email verification with the mobile number and closes the OTP screen. A rejected code shows
 * an invalid-code toast, and any other failure shows nothing.
 */
package com.fennotro.other_services;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.data.AppUtils;

import in.srplus.R;

public final class OtpVerifyCompleteListener implements OnCompleteListener<AuthResult> {
    public final VerifyFirebaseMobileOTP otp;

    public OtpVerifyCompleteListener(VerifyFirebaseMobileOTP verifyFirebaseMobileOTP) {
        this.otp = verifyFirebaseMobileOTP;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(this.otp, EmailVerification.class);
            intent.putExtra("MobileNumber", this.otp.mobileNumber);
            this.otp.startActivity(intent);
            // Finishing removes the OTP screen, so going back from email verification does not
            // return to it.
            this.otp.finish();
        }
        else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException)
            AppUtils.showToast(this.otp, this.otp.getResources().getString(R.string.invalid_code));
    }
}
