// Stand-in for Firebase Authentication's PhoneAuthProvider. There is no SMS service: for a number
// with a code given by a test (FirebaseAuthSettings) the code counts as sent and auto-retrieved
// (onCodeSent, then onVerificationCompleted); any other number fails verification.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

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

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        String code = FirebaseAuth.getInstance().getFirebaseAuthSettings().smsCodeFor(phoneNumber);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == null) {
                callbacks.onVerificationFailed(new FirebaseException("No SMS service for " + phoneNumber));
            } else {
                callbacks.onCodeSent(phoneNumber, new ForceResendingToken());
                callbacks.onVerificationCompleted(new PhoneAuthCredential(phoneNumber, code));
            }
        });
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
