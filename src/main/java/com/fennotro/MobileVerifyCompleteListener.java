/*
 * Handles the end of a Firebase sign-in on CustomerVerifyMobileOTP: on success it opens
 * MobileNumberVerified with the activity's mobile number and refer code and closes the OTP screen.
 */
package com.fennotro;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.data.AppUtils;

import in.srplus.R;

public final class MobileVerifyCompleteListener implements OnCompleteListener<AuthResult> {
    public final CustomerVerifyMobileOTP otpActivity;

    public MobileVerifyCompleteListener(CustomerVerifyMobileOTP otpActivity) {
        this.otpActivity = otpActivity;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(otpActivity, MobileNumberVerified.class);
            intent.putExtra("MobileNumber", otpActivity.mobileNumber);
            intent.putExtra("ReferCode", otpActivity.referCode);
            otpActivity.startActivity(intent);
            // Finishing removes the OTP screen from the back stack, so Back from the next screen
            // does not return to it.
            otpActivity.finish();
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            AppUtils.showToast(otpActivity, otpActivity.getResources().getString(R.string.invalid_code));
        }
    }
}
