// Stand-in for Firebase Authentication's GoogleAuthProvider: a credential from the Google sign-in
// account's id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /**
     * The access token is dropped here, while Firebase's credential keeps both tokens.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new GoogleCredential(idToken);
    }

    static final class GoogleCredential extends AuthCredential {
        final String idToken;

        GoogleCredential(String idToken) {
            this.idToken = idToken;
        }

        @Override
        public String getProvider() {
            return "google.com";
        }
    }
}
