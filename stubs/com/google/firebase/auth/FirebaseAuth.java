// Stand-in for Firebase Authentication's FirebaseAuth: a phone credential signs in only with the
// code last sent to its number (FirebaseAuthSettings), a Google credential only with the id token
// of a Google sign-in account (none unless a test's own call gives one).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    /**
     * No user is kept after a successful sign-in here, and any other credential type fails, while
     * Firebase signs the user in through its server.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        boolean valid;
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            String code = settings.smsCodeFor(phoneCredential.verificationId);
            valid = code != null && code.equals(phoneCredential.smsCode);
        } else if (credential instanceof GoogleAuthProvider.GoogleCredential) {
            // Any non-null token passes here, while Firebase verifies it with Google.
            valid = ((GoogleAuthProvider.GoogleCredential) credential).idToken != null;
        } else {
            valid = false;
        }
        if (!valid) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The credential is invalid"));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }
}
