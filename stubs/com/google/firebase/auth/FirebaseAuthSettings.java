// Stand-in for Firebase Authentication's FirebaseAuthSettings. There is no SMS service: a phone
// number has a code only when a test gives one with setAutoRetrievedSmsCodeForPhoneNumber.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuthSettings {
    final Map<String, String> smsCodes = new HashMap<>();

    public synchronized void setAutoRetrievedSmsCodeForPhoneNumber(String phoneNumber, String smsCode) {
        smsCodes.put(phoneNumber, smsCode);
    }

    synchronized String smsCodeFor(String phoneNumber) {
        return smsCodes.get(phoneNumber);
    }
}
