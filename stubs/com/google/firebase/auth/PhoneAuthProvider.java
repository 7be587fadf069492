// Stand-in for Firebase Authentication's PhoneAuthProvider. There is no SMS service: each
// verification makes a new six-digit code for the number, keeps it where the SMS would be read
// (FirebaseAuthSettings) and calls onCodeSent with the number as the verification id; the user
// types the code, and FirebaseAuth's sign-in checks it.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * The timeout, activity and resend token are ignored here, and the number is never checked.
     * Neither onVerificationCompleted nor onVerificationFailed is ever called, while Firebase
     * reports a bad number or exceeded quota through onVerificationFailed.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        FirebaseAuth.getInstance().getFirebaseAuthSettings().sendSmsCode(phoneNumber, code);
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(phoneNumber, new ForceResendingToken()));
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
