/*
 * Handles the Firebase sign-in made with the entered OTP. On success it moves to the
 * ForgotPassword screen, carrying the mobile number; an invalid code shows a toast instead.
 */
package com.fennotro;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.data.AppUtils;

import in.srplus.R;

/** Checks the OTP with Firebase and, on success, opens the ForgotPassword screen. */
public final class OtpVerifyListener implements OnCompleteListener<AuthResult> {
    public final VerifyOTP verifyOtpActivity;

    public OtpVerifyListener(VerifyOTP verifyOtpActivity) {
        this.verifyOtpActivity = verifyOtpActivity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(verifyOtpActivity, ForgotPassword.class);
            // ForgotPassword receives the number under the "MobileNumber" extra key, so both
            // screens must use the same key.
            intent.putExtra("MobileNumber", verifyOtpActivity.mobileNumber);
            verifyOtpActivity.startActivity(intent);
            // Finishing the verify screen removes it from the back stack, so pressing back does
            // not return to OTP entry.
            verifyOtpActivity.finish();
        } else {
            // Only invalid-credential failures give feedback; other failures produce no message.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(verifyOtpActivity, verifyOtpActivity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
