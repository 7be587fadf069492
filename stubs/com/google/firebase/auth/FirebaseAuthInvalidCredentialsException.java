// Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (e.g. a wrong
// SMS code).
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
