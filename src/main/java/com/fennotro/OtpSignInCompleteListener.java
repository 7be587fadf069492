/*
 * Records the outcome of an OTP sign-in on CustomerVerifyOTP by setting its mobileOtpMatches flag.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.data.AppUtils;

import in.srplus.R;

public final class OtpSignInCompleteListener implements OnCompleteListener<AuthResult> {
    public final CustomerVerifyOTP otpActivity;

    public OtpSignInCompleteListener(CustomerVerifyOTP otpActivity) {
        this.otpActivity = otpActivity;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        Boolean result = Boolean.TRUE;

        if (task.isSuccessful()) {
            result = true;
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(otpActivity, otpActivity.getResources().getString(R.string.invalid_code));
            result = false;
        } else {
            return;
        }

        otpActivity.mobileOtpMatches = result;
    }
}
