/*
 * Checks a six-digit SMS code against the code supplied by the launching screen, then sends the
 * user on to a screen that depends on the flow. The launch intent carries the number, the expected
 * code and one flow flag. The in-app keyboard or a completed OTP view triggers verification. The
 * SMS User Consent broadcast can fill the code automatically through a consent screen whose result
 * is parsed in onActivityResult. A 60-second countdown hides the resend link, and a resend whose
 * response has status "1" replaces the expected code and restarts the countdown.
 */
package com.fennotro;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.mukesh.OtpView;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.LoginRouter;
import com.fennotro.other_services.EmailVerification;
import com.fennotro.views.InAppKeyboard;

import in.srplus.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class VerifyMobileOTPNormal extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public OtpView otpView;
    /**
     * expectedOtp must exactly equal the trimmed code the user entered. It starts empty and is
     * replaced by each successful resend response.
     */
    public String mobileNumber = "", expectedOtp = "";
    /**
     * Countdown length in milliseconds; 60000 matches the 60 shown in the count text.
     */
    public final Long timeoutMillis = 60000L;
    public enum TimerStatus { STARTED, STOPPED }
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    public String referCode = "", password = "";
    /**
     * At most one of these flags is set from the launch intent, because the extras are checked in
     * a fixed order. If none is set, verifyOtp does nothing after a correct code.
     */
    public Boolean isRegistration = false, isGoogleRegistration = false, isForgotPassword = false, isLoginOtp = false, isDtRegistration = false;

    public InAppKeyboard keyboard;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_otpnormal);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent i = getIntent();
        // Without both extras, mobileNumber and expectedOtp stay empty, so no six-digit entry can
        // match.
        if (i.hasExtra("MobileNumber") && i.hasExtra("OTP")) {
            mobileNumber = i.getStringExtra("MobileNumber");
            expectedOtp = i.getStringExtra("OTP");

            // ReferCode takes priority, so Password is ignored when both are supplied.
            if(i.hasExtra("ReferCode")) {
                referCode = i.getStringExtra("ReferCode");
            }  else if (i.hasExtra("Password")) {
                password = i.getStringExtra("Password");
            }

            // Only the first present flag key is read, in the order registration, Google
            // registration, forgot password, login OTP, DT registration. A key holding false still
            // blocks every later key.
            if(i.hasExtra("isRegistration")) {
                isRegistration = i.getBooleanExtra("isRegistration", false);
            } else if (i.hasExtra("isGoogleRegistration")) {
                isGoogleRegistration = i.getBooleanExtra("isGoogleRegistration", false);
            } else if (i.hasExtra("isForgotPassword")) {
                isForgotPassword = i.getBooleanExtra("isForgotPassword", false);
            } else if (i.hasExtra("isLoginOTP")) {
                isLoginOtp = i.getBooleanExtra("isLoginOTP", false);
            } else if (i.hasExtra("isDTRegistration")) {
                isDtRegistration = i.getBooleanExtra("isDTRegistration", false);
            }
        }

        countText.setText("60");
        startCountdown();

        com.fennotro.data.ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new MobileOtpTouchListener());
        // The custom keyboard types into the OTP view through this connection and calls
        // onBooleanResult when its submit key is pressed.
        InputConnection ic = ViewUtils.createOtpInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Filling every digit starts verification without a submit press.
        otpView.setOtpCompletionListener(() -> verifyOtp());

        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // A null sender filter asks for consent on a message from any sender.
        client.startSmsUserConsent(null);

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Play services sends this broadcast from outside the app, so it is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    public final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;

                Bundle extras = intent.getExtras();
                // Expects the extras to carry a Status. A cast failure or null is caught by the
                // outer handler and only logged.
                int status = ((Status) extras.get(SmsRetriever.EXTRA_STATUS)).getStatusCode();
                switch (status) {
                    case CommonStatusCodes.SUCCESS:
                        try {
                            Intent smsIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                            // The consent intent shows the message to the user, and request code 2
                            // routes the outcome to onActivityResult.
                            startActivityForResult(smsIntent, 2);
                        } catch (ActivityNotFoundException a) {
                            a.printStackTrace();
                            AppUtils.showToast(context, getResources().getString(R.string.failed_to_retrieve_otp));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        AppUtils.showToast(context, getResources().getString(R.string.failed_to_retrieve_otp_timeout_error));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        try {
            // Unregister failures are caught and logged, so pausing always reaches super.onPause.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK means the user allowed this message to be read.
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                // Takes the first run of six digits. For example, "Code 12345678" yields "123456",
                // and a message with no such run clears the view.
                Pattern pattern = Pattern.compile("(\\d{6})");
                Matcher matcher = pattern.matcher(message);
                String otp = matcher.find() ? matcher.group(0) : "";
                otpView.setText(otp);
            }
        }
    }

    @Override
    public void onBooleanResult(Boolean result) {
        // The keyboard reports true on submit; false is ignored.
        if (result) verifyOtp();
    }

    // Function To Verify Otp
    public void verifyOtp() {
        boolean isValid = false;
        // Empty or wrong-length input gets a toast. A six-character code that differs from
        // expectedOtp gets an inline error on the view instead.
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 6) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (!otpView.getText().toString().trim().equals(expectedOtp)) {
            otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else
            isValid = true;

        if(isValid) {
            Intent intent;
            // Branches follow the flag set in onCreate. Every successful branch except login
            // closes this screen through finish.
            if (isRegistration) {
                intent = new Intent(VerifyMobileOTPNormal.this, MobileNumberVerified.class);
                intent.putExtra("MobileNumber", mobileNumber);
                intent.putExtra("ReferCode", referCode);
                startActivity(intent);
            } else if (isGoogleRegistration) {
                intent = new Intent(VerifyMobileOTPNormal.this, UserRegistration.class);
                // The Google flow hands RESULT_OK back to its caller instead of starting another
                // screen.
                setResult(RESULT_OK, intent);
            } else if (isForgotPassword) {
                intent = new Intent(VerifyMobileOTPNormal.this, ForgotPassword.class);
                intent.putExtra("MobileNumber", mobileNumber);
                startActivity(intent);
            } else if (isLoginOtp) {
                // Login saves the credentials and leaves navigation to LoginRouter. It returns
                // before finish, so this screen stays open meanwhile.
                AppUtils.saveLoginCredentials(this, mobileNumber, password);
                new LoginRouter(true, false).registerFirebaseToken(this, this);
                return;
            } else if (isDtRegistration) {
                intent = new Intent(VerifyMobileOTPNormal.this, EmailVerification.class);
                intent.putExtra("MobileNumber", mobileNumber);
                startActivity(intent);
            } else {
                // With no flow flag set, a correct code leaves the screen open.
                return;
            }
            finish();
        }
    }

    // Function To Start Resend OTP Countdown
    public void startCountdown() {
        // The resend link stays hidden while the count runs, so a new code cannot be requested
        // early.
        resendText.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);

        new CountDownTimer(timeoutMillis, 1000) {
            // Function To Change Countdown Timer Text On Every Interval
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows 59.
                countText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            // Function To Reset Countdown Timer When Timer Finish
            @Override
            public void onFinish() {
                countText.setText(String.valueOf(timeoutMillis / 1000));
                countText.setText("60");
                // Once the count ends, the resend link takes the place of the countdown row.
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    // Onclick Function To Handle Send Again Button
    private class MobileOtpTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            VerifyMobileOTPNormal.this.keyboard.setVisibility(View.VISIBLE);
            // Consuming the touch stops the view from handling it further, so only the in-app
            // keyboard is shown.
            return true;
        }
    }

    /**
     * The layout calls this by name. The number is AES-encrypted through AppUtils before it is
     * sent.
     */
    public void onResendCodeClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", AppUtils.encryptAes(mobileNumber));

        // This activity is passed as the result callback, so the response arrives in
        // navigateAfterLogin.
        new ApiRequestTask(VerifyMobileOTPNormal.this, VerifyMobileOTPNormal.this, ApiUrls.sendOtpUrl, params, this, true).sendRequest();
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Error responses are dropped silently. A status other than "1" shows the server's
        // message, and a missing field or bad JSON is only logged.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("1")) {
                    expectedOtp = json.getString("otp");
                    startCountdown();
                } else {
                    String message = json.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
