// Stand-in for Firebase Remote Config's FirebaseRemoteConfigClientException (a fetch failed on
// the client side, e.g. no network).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigClientException extends FirebaseRemoteConfigException {
    public FirebaseRemoteConfigClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
