/*
 * Handles the result of a Firebase phone sign-in. On success it ends the OTP screen with
 * RESULT_OK. A rejected code shows a toast. Any other failure leaves the screen as it is.
 */
package com.fennotro.b2c;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.data.AppUtils;

import in.srplus.R;

public final class OtpVerifyCallback implements OnCompleteListener<AuthResult> {

    public final UserRegVerifyOTP otp;

    public OtpVerifyCallback(UserRegVerifyOTP otp) {
        this.otp = otp;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // UserRegistration's onActivityResult acts only on RESULT_OK for request 1234, so this
            // result is what lets the registration data return.
            otp.setResult(UserRegVerifyOTP.RESULT_OK, new Intent(otp, UserRegistration.class));
            otp.finish();
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(otp, otp.getResources().getString(R.string.invalid_code));
        }
    }
}
