/*
 * Handles the result of the Firebase sign-in made with the login OTP. On success it stores the
 * screen's credentials and continues login through LoginRouter; a rejected code shows an
 * invalid-code toast.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginRouter;

import in.srplus.R;

/** Checks the login OTP with Firebase and, on success, logs the user in. */
public final class LoginOtpVerifyListener implements OnCompleteListener<AuthResult> {
    public final VerifyLoginOTP verifyLoginOtpActivity;

    public LoginOtpVerifyListener(VerifyLoginOTP verifyLoginOtpActivity) {
        this.verifyLoginOtpActivity = verifyLoginOtpActivity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The mobile number and password held by the screen are saved before routing
            // continues, so they are stored even if later steps fail.
            AppUtils.saveLoginCredentials(verifyLoginOtpActivity, verifyLoginOtpActivity.mobileNumber, verifyLoginOtpActivity.password);
            new LoginRouter(true, false).registerFirebaseToken(verifyLoginOtpActivity, verifyLoginOtpActivity);
        } else {
            // Only invalid-credential failures give feedback; any other failure is silently
            // ignored.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(verifyLoginOtpActivity, verifyLoginOtpActivity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
