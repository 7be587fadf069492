// Stand-in for Firebase Authentication's PhoneAuthCredential: a verification id (here the phone
// number the code went to) and the SMS code.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    @Override
    public String getProvider() {
        return "phone";
    }
}
