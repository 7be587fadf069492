// Stand-in for Firebase Authentication's FirebaseAuthSettings. There is no SMS service: the code
// PhoneAuthProvider sends to a number is kept here, where the phone would read the SMS
// (smsCodeFor), as the backend stand-in keeps the OTPs it sends.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuthSettings {
    final Map<String, String> smsCodes = new HashMap<>();

    synchronized void sendSmsCode(String phoneNumber, String smsCode) {
        smsCodes.put(phoneNumber, smsCode);
    }

    /** The code last sent by SMS to the number (as "+91..."), null when none was sent. */
    public synchronized String smsCodeFor(String phoneNumber) {
        return smsCodes.get(phoneNumber);
    }
}
