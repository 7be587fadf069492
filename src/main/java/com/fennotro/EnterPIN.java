/*
 * Gates entry with a four-character PIN or, where the device allows it, a fingerprint, then opens
 * the home screen or hands a chosen service screen back to the caller. Digits arrive from an
 * in-app keyboard wired to the OtpView. A full PIN or the keyboard's submit key sends the
 * encrypted PIN to verifyPin, while a successful BiometricPrompt calls regenerateToken instead.
 * Both replies come back through navigateAfterLogin, which tells them apart by requestState, so
 * that field must be set before each request. On success the returned token is stored in
 * AppUtils.sessionKey and navigateAfterAuthentication picks the destination from the launching
 * intent's extras.
 */
package com.fennotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.mukesh.OtpView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.other_services.RTToRTTransferPayment;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.ElectricityBill;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.recharge.InsuranceConfirm;
import com.fennotro.recharge.LandlineBillConfirm;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.recharge.more_services.LoanConfirm;
import com.fennotro.recharge.more_services.MetroConfirm;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.recharge.more_services.WaterConfirm;
import com.fennotro.services.ServiceConfirm;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;
import com.fennotro.views.InAppKeyboard;

import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import in.srplus.R;
import otp.OtpCompletionListener;

import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Implements BooleanCallback for the in-app keyboard's submit key and LoginResultCallback for the
 * replies to both server requests.
 */
public class EnterPIN extends AppCompatActivity implements BooleanCallback, LoginResultCallback {

    public InAppKeyboard inAppKeyboard;
    public OtpView otpView;
    /**
     * Both are set from the launching intent in onCreate. isLogin means this screen guards app
     * entry and leads to HomeActivity; isRecharge means it confirms a payment and returns a result
     * instead.
     */
    public Boolean isRecharge = false, isLogin = false;
    /**
     * Selects the result screen in navigateAfterAuthentication and is matched exactly and
     * case-sensitively. It stays empty unless both the isRecharge and ServiceType extras arrive.
     */
    public String serviceType = "";
    public TextView forgotPinText, continueToLoginText, fingerprintLoginText;
    public static final int initialState = 0;
    /**
     * Records which request was sent last so navigateAfterLogin knows how to read its reply; while
     * it stays at initialState, every reply is ignored.
     */
    public Integer requestState = initialState;
    /**
     * These are compared by value with compareTo, never by reference.
     */
    public final Integer pinRequestState = 1, fingerprintRequestState = 2;
    /**
     * Kept as a field so the prompt object outlives authenticateWithFingerprint; each new prompt
     * replaces it.
     */
    public BiometricPrompt biometricPrompt;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_p_i_n);

        otpView = findViewById(R.id.otp_view);
        inAppKeyboard = findViewById(R.id.keyboard);
        forgotPinText = findViewById(R.id.tvForgotPIN);
        continueToLoginText = findViewById(R.id.tvContinueToLogin);
        fingerprintLoginText = findViewById(R.id.tvLoginUsingFingerprint);

        // Touching the PIN boxes would otherwise raise the system keyboard; this hides it so
        // digits come only from inAppKeyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false lets OtpView still receive and handle the touch itself.
                return false;
            }
        });

        // The in-app keyboard writes its keys into otpView through this connection, and its submit
        // key reports to onBooleanResult.
        InputConnection inputConnection = ViewUtils.createOtpInputConnection(otpView);
        inAppKeyboard.setInputConnection(inputConnection);
        inAppKeyboard.setSubmitListener(this);

        // Fingerprint login is on unless the stored preference turned it off
        SharedPreferences sharedPref = getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        // When enabled, the biometric check runs straight away, before the intent extras below are
        // read. That order is fine because the prompt's success callback runs later on the main
        // thread, after onCreate has finished setting the flags.
        if (!sharedPref.contains("login_using_fingerprint") || Boolean.valueOf(sharedPref.getBoolean("login_using_fingerprint", false)))
            enableFingerprintLogin();

        Intent intent = getIntent();
        // isLogin wins when present. The recharge extras are read only when it is absent and only
        // when isRecharge and ServiceType both exist, so a lone ServiceType leaves serviceType
        // empty.
        if(intent.hasExtra("isLogin"))
            isLogin = intent.getBooleanExtra("isLogin", false);
        else if(intent.hasExtra("isRecharge") && intent.hasExtra("ServiceType")) {
            isRecharge = intent.getBooleanExtra("isRecharge", false);
            serviceType = intent.getStringExtra("ServiceType");
        }

        // Completing the PIN boxes submits automatically; the keyboard's submit key reaches the
        // same submitPin.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                submitPin();
            }
        });

        com.fennotro.data.ViewUtils.applyClickEffect(forgotPinText, continueToLoginText, fingerprintLoginText);
    }

    /**
     * Shows the fingerprint link and immediately tries a biometric login;
     * checkBiometricAvailability hides the link again when the device has no usable sensor.
     */
    public final void enableFingerprintLogin() {
        fingerprintLoginText.setVisibility(View.VISIBLE);
        checkBiometricAvailability(true);
    }

    /**
     * Maps BiometricManager.canAuthenticate() to an action. With authenticate false it only
     * updates the link's visibility; with true it also starts the prompt on success, or offers
     * enrolment when no fingerprint is registered. Any result code not listed here, and any
     * exception, leaves the screen unchanged apart from a logged stack trace.
     */
    public final void checkBiometricAvailability(Boolean authenticate) {
        try {
            BiometricManager biometricManager = BiometricManager.from(this);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                    if(authenticate)
                        authenticateWithFingerprint();
                    break;
                // Hardware that exists but cannot be used right now, like missing hardware below,
                // hides the link so the PIN is the only way in.
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    fingerprintLoginText.setVisibility(View.GONE);
                    break;
                // A sensor is present but nothing is enrolled, so the user is asked whether to
                // open the system enrolment screen; with authenticate false nothing is shown.
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    if(authenticate) {
                        String title = getResources().getString(R.string.app_name);
                        String message = getResources().getString(R.string.fingerprint_message);
                        String yesText = getResources().getString(R.string.register);
                        ConfirmDialog.DialogListener positiveListener = new ConfirmDialog.DialogListener() {
                            @Override
                            public void onClick(ConfirmDialog dialog) {
                                dialog.dismiss();

                                try {
                                    Intent intent;
                                    // Picks the most specific settings screen the OS offers:
                                    // biometric enrolment from API 30 (allowing strong biometrics
                                    // or the device credential), fingerprint enrolment on API 28
                                    // and 29, and general security settings below that.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                                        final int authenticators =
                                                BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL;
                                        intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, authenticators);
                                    } else if (Build.VERSION.SDK_INT >= 28) {
                                        intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                                    } else {
                                        intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                    }
                                    // If no activity can handle the intent, startActivityForResult
                                    // throws; the catch below turns that into a toast instead of a
                                    // crash.
                                    startActivityForResult(intent, 1234);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.unable_to_open_settings));
                                }
                            }
                        };
                        DialogButton positiveButton = new DialogButton(yesText, R.drawable.ic_baseline_add_task_24, positiveListener);
                        String noText = getResources().getString(R.string.no);
                        // No only closes the dialog, and the PIN entry stays available.
                        DialogButton negativeButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, new FingerprintDialogCancelListener());
                        ConfirmationDialog fingerprintDialog = new ConfirmationDialog(this, title, message, false, positiveButton, negativeButton);
                        fingerprintDialog.show();
                    }
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    fingerprintLoginText.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a BiometricPrompt. Only a successful match sends a request:
     * regenerateToken, with regenerate_token set to the encrypted string "1". navigateAfterLogin
     * then handles the reply as a fingerprint login.
     */
    public final void authenticateWithFingerprint() {
        try {
            // The main executor runs the prompt callbacks on the UI thread, so they can show
            // toasts and start activities directly.
            Executor executor = ContextCompat.getMainExecutor(this);

            biometricPrompt = new BiometricPrompt(EnterPIN.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    // Must be set before the request so the reply is checked against the
                    // fingerprint success status rather than read as a PIN answer.
                    requestState = fingerprintRequestState;
                    HashMap<String, String> data = new HashMap<>();
                    data.put("regenerate_token", AppUtils.encryptAes("1"));
                    new ApiRequestTask(EnterPIN.this, EnterPIN.this, ApiUrls.regenerateToken, data, EnterPIN.this, true).sendRequest();
                }

                @Override
                public void onAuthenticationFailed() {
                    AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.authentication_failed));
                }
            });

            BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
            builder.setTitle(getResources().getString(R.string.login_using_fingerprint));
            builder.setSubtitle(getResources().getString(R.string.login_using_your_fingerprint_registered_on_device));
            // BiometricPrompt requires negative button text when the device credential is not an
            // allowed authenticator, and build() throws without it. Pressing the button closes the
            // prompt and leaves the user at PIN entry.
            builder.setNegativeButtonText(getResources().getString(R.string.login_using_pin));
            BiometricPrompt.PromptInfo promptInfo = builder.build();
            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBooleanResult(Boolean result) {
        if (result) {
            submitPin();
        }
    }

    /**
     * Asks for confirmation before leaving for login. The Continue button hands this activity to
     * EnterPinCompleteListener.
     */
    public void onContinueToLoginClick(View view) {
        String title = getResources().getString(R.string.continue_to_login);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_go_to_login);
        String yesText = getResources().getString(R.string.continue_1);
        DialogButton positiveButton = new DialogButton(yesText, R.drawable.ic_baseline_exit_to_app_24, new EnterPinCompleteListener(this));
        String noText = getResources().getString(R.string.no);
        DialogButton negativeButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, new DialogDismissNoOpSecond());
        ConfirmationDialog dialog = new ConfirmationDialog(this, title, message, false, positiveButton, negativeButton);
        dialog.show();
    }


    /**
     * Rejects an empty PIN, or one whose length is not exactly four, with a toast. Otherwise it
     * marks requestState as a PIN request and posts the trimmed PIN, passed through
     * AppUtils.encryptAes, to verifyPin.
     */
    public final void submitPin() {
        Boolean value = true;
        // For example, "123" has length 3, so it is refused and focus returns to the boxes; "1234"
        // passes both checks.
        if (ViewUtils.isOtpEqualTo(otpView, "") || ViewUtils.getOtpLength(otpView) != 4) {
            value = false;
            AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.please_enter_valid_pin));
            otpView.requestFocus();
        }

        if (value) {
            // Set first so that navigateAfterLogin reads the reply as a PIN answer.
            requestState = pinRequestState;
            HashMap<String, String> data = new HashMap<>();
            data.put("pin", AppUtils.encryptAes(otpView.getText().toString().trim()));
            new ApiRequestTask(EnterPIN.this, EnterPIN.this, ApiUrls.verifyPin, data, EnterPIN.this, true).sendRequest();
        }
    }

    @Override
    public final void onBackPressed() {
        // On the login gate, Back asks before leaving instead of returning to an earlier screen.
        // Elsewhere it just closes this screen; in recharge mode no result has been set, so the
        // caller receives RESULT_CANCELED.
        if (isLogin) {
            String title = getResources().getString(R.string.exit);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
            String yesText = getResources().getString(R.string.yes);
            DialogButton positiveButton = new DialogButton(yesText, R.drawable.ic_baseline_exit_to_app_24, new ConfirmDialog.DialogListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    // Yes brings the launcher home screen to the front, then finishes this
                    // activity and ends the process.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            });
            String noText = getResources().getString(R.string.no);
            DialogButton negativeButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, new ExitDialogCancelListener());
            ConfirmationDialog dialog = new ConfirmationDialog(EnterPIN.this, title, message, false, positiveButton, negativeButton);
            dialog.show();
        } else
            super.onBackPressed();
    }

    public void onFAQClick(View view) {
        startActivity(new Intent(EnterPIN.this, FAQ.class));
    }

    public void onContactClick(View view) {
        startActivity(new Intent(EnterPIN.this, Support.class));
    }

    public void onEmailClick(View view) {
        Intent intent = new Intent(EnterPIN.this, Support.class);
        // Opens the same screen as onContactClick, plus an extra whose key and value are both
        // "email".
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    public void onDemoClick(View view) {
    }

    public void onForgotPINClick(View view) {
        startActivity(new Intent(EnterPIN.this, ForgotPIN.class));
    }

    /**
     * With isLogin it opens HomeActivity and finishes. Otherwise it finishes; in recharge mode it
     * first sets RESULT_OK with an intent that names the screen for serviceType. That intent is
     * never started here, so what happens next is up to the caller.
     */
    public final void navigateAfterAuthentication() {
        if (isLogin) {
            startActivity(new Intent(EnterPIN.this, HomeActivity.class));
            finish();
        } else {
            if (isRecharge) {
                Intent intent = null;
                // Matching is exact: "DTH" selects DTHCustomerInfo, while "Gas" or any unlisted
                // name falls through to ServiceConfirm.
                if (serviceType.equals("Mobile"))
                    intent = new Intent(EnterPIN.this, MobileRechargeConfirm.class);
                else if (serviceType.equals("DTH"))
                    intent = new Intent(EnterPIN.this, DTHCustomerInfo.class);
                else if (serviceType.equals("Landline"))
                    intent = new Intent(EnterPIN.this, LandlineBillConfirm.class);
                else if (serviceType.equals("Electricity"))
                    intent = new Intent(EnterPIN.this, ElectricityBill.class);
                else if (serviceType.equals("GAS"))
                    intent = new Intent(EnterPIN.this, GasBillConfirm.class);
                else if (serviceType.equals("Insurance"))
                    intent = new Intent(EnterPIN.this, InsuranceConfirm.class);
                else if (serviceType.equals("DMT"))
                    intent = new Intent(EnterPIN.this, DMTMoneyTransfer.class);
                else if (serviceType.equals("GP_DMT"))
                    intent = new Intent(EnterPIN.this, GPMoneyTransfer.class);
                else if (serviceType.equals("AePS Transfer"))
                    intent = new Intent(EnterPIN.this, AEPSFundTransfer.class);
                else if (serviceType.equals("AePS Settlement"))
                    intent = new Intent(EnterPIN.this, SettlementTransfer.class);
                else if (serviceType.equals("Internal Payment Transfer"))
                    intent = new Intent(EnterPIN.this, InternalPaymentTransfer.class);
                else if (serviceType.equals("InstantPay AePS Settlement"))
                    intent = new Intent(EnterPIN.this, AEPSSettlement.class);
                else if (serviceType.equals("INST_PAY_DMT"))
                    intent = new Intent(EnterPIN.this, INSTPayMoneyTransfer.class);
                else if (serviceType.equals("FasTag"))
                    intent = new Intent(EnterPIN.this, FastagConfirm.class);
                else if (serviceType.equals("EKO_DMT"))
                    intent = new Intent(EnterPIN.this, EkoMoneyTransfer.class);
                else if (serviceType.equals("Loan Emi"))
                    intent = new Intent(EnterPIN.this, LoanConfirm.class);
                else if (serviceType.equals("Google Play"))
                    intent = new Intent(EnterPIN.this, GooglePlayStoreConfirm.class);
                else if (serviceType.equals("Water"))
                    intent = new Intent(EnterPIN.this, WaterConfirm.class);
                else if (serviceType.equals("BroadBand"))
                    intent = new Intent(EnterPIN.this, BroadbandConfirm.class);
                else if (serviceType.equals("Utilities Payments"))
                    intent = new Intent(EnterPIN.this, UtilitiesPaymentsConfirm.class);
                else if (serviceType.equals("Gift Vouchers"))
                    intent = new Intent(EnterPIN.this, GiftVouchersConfirm.class);
                else if (serviceType.equals("Metro"))
                    intent = new Intent(EnterPIN.this, MetroConfirm.class);
                else if (serviceType.equals("NETLINK_DMT"))
                    intent = new Intent(EnterPIN.this, NetlinkMoneyTransfer.class);
                else if (serviceType.equals("TELDEVIK_DMT"))
                    intent = new Intent(EnterPIN.this, TeldevikMoneyTransfer.class);
                else if (serviceType.equals("Teldevik AePS Settlement"))
                    intent = new Intent(EnterPIN.this, TeldevikAEPSSettlement.class);
                else if (serviceType.equals("Offline Bank Transfer"))
                    intent = new Intent(EnterPIN.this, EkoOfflineBankTransfer.class);
                else if (serviceType.equals("IFT"))
                    intent = new Intent(EnterPIN.this, RTToRTTransferPayment.class);
                else
                    // ServiceConfirm's services come with their service id.
                    intent = new Intent(EnterPIN.this, ServiceConfirm.class);
                // Whichever screen was chosen, the returned intent carries Status true.
                intent.putExtra("Status", true);
                setResult(Activity.RESULT_OK, intent);
            }
            // Without isRecharge no result is set before finishing, so the caller receives
            // RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(pinRequestState) == 0) {
                // A plain "2" means the PIN was wrong; any other reply is parsed as JSON with
                // status and token fields.
                if (result.equals("2"))
                    AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.please_enter_valid_pin));
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only status CODE_1 counts as success, and any other status does nothing
                        // visible. A body that is not JSON, or lacks a field, is caught and only
                        // logged.
                        if (jsonObject.getString("status").equals(StatusCodes2.CODE_1.toString())) {
                            // The token is stored in the static AppUtils.sessionKey before
                            // navigating, so it is already in place when the next screen starts.
                            AppUtils.sessionKey = jsonObject.getString("token");
                            navigateAfterAuthentication();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestState.compareTo(fingerprintRequestState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Fingerprint replies succeed only with status CODE_27. Any other status shows
                    // a failure toast, while unparsable JSON is only logged.
                    if (jsonObject.getString("status").equals(StatusCodes2.CODE_27.toString())) {
                        AppUtils.sessionKey = jsonObject.getString("token");
                        navigateAfterAuthentication();
                    } else
                        AppUtils.showToast(EnterPIN.this, getResources().getString(R.string.failed_to_validate_fingerprint));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lets the user bring the prompt back, for example after cancelling it. The availability check
     * runs first, so enrolment is offered again if no fingerprint is registered yet.
     */
    public void onFingerprintLoginClick(View view) {
        try {
            checkBiometricAvailability(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
