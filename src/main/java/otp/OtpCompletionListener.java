/*
 * Callback with no arguments; it only signals completion.
 */
package otp;

/** Called when the OTP field holds a complete code. */
public interface OtpCompletionListener {
    void onOtpCompleted();
}
