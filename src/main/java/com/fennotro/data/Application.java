/*
 * Registers the process-wide application object, which watches every activity's lifecycle to keep
 * app-level session and UI behaviour in one place. Counting started and stopped activities lets it
 * detect when the whole app moves to the background or foreground, and it sends a session-end or
 * session-start request at those moments through ApiRequestTask. The answer comes back to
 * navigateAfterLogin, and syncState tells it which request that answer belongs to. It also copies
 * the static session fields in AppUtils into each activity's saved state and restores them on
 * recreation. It marks the listed payment screens secure, and it shows status popups from local
 * broadcasts on whichever activity is currently resumed.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.CustomerVerifyEmailOTP;
import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.CustomerVerifyOTP;
import com.fennotro.EnterPIN;
import com.fennotro.VerifyLoginEmailOTP;
import com.fennotro.VerifyLoginOTP;
import com.fennotro.VerifyOTP;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.SelectBank;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSUploadDocuments;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikSelectBank;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.money_transfer.dmt.eko.EkoAddRecipient;
import com.fennotro.money_transfer.dmt.eko.EkoCustomerRegistration;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoRecipients;
import com.fennotro.money_transfer.dmt.eko.EkoVerifyOTP;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.money_transfer.dmt.go_processing.GPTransferVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerifyBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayBeneficiaries;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterRegistration;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterVerificationCode;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.fennotro.money_transfer.dmt.netlink.NetlinkBeneficiaries;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkSenderRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikBeneficiaries;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikRemitterRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikVerifyBeneficiary;
import com.fennotro.money_transfer.matm.MATMReceipt;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.RetailerQRScanner;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ProfileNew;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.evvania.AdisMobileActivity;
import com.fennotro.wallet.AddMoney;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passes itself to registerActivityLifecycleCallbacks in onCreate and as the result callback of
 * its own ApiRequestTask calls, so one instance drives the lifecycle hooks and receives the
 * session responses.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks, LoginResultCallback {

    /**
     * Holds the handler that was the process default before onCreate replaced it. exceptionHandler
     * forwards to it.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Holds the most recently resumed activity. paymentReceiver uses it as the window owner for
     * its dialogs, because a dialog cannot be shown on the application context.
     */
    public Activity currentActivity;
    /**
     * Rises with each start and falls with each stop, so zero means no activity is visible.
     * Example: A starts (1), B starts (2), A stops (1); no background transition is seen until B
     * also stops (0).
     */
    public int startedActivityCount = 0;
    /**
     * Written on every stop and read on the next start. During a rotation the old activity stops
     * (count 0, flag true) and the new one starts (count 1, flag still true), so neither session
     * request is sent.
     */
    public boolean changingConfigurations = false;
    /**
     * Starts false, so the first foreground after the process starts sends no session-start
     * request. Only a session-end request sets it to true.
     */
    public Boolean needsSync = false;

    /**
     * Installed as the default handler and passes every uncaught exception unchanged to the
     * previous default.
     */
    public final Thread.UncaughtExceptionHandler exceptionHandler = new  Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Application.this.defaultExceptionHandler.uncaughtException(t, e);
        }
    };

    /**
     * Records which session request was sent last, either stateStopped (1) or stateStarted (2).
     * The initial 0 matches neither branch in navigateAfterLogin.
     */
    public Integer syncState = 0;
    public final Integer stateStopped = 1;
    public final Integer stateStarted = 2;
    @Override
    public final void onCreate() {
        super.onCreate();
        // The previous default must be read before setting the new one; otherwise exceptionHandler
        // would capture itself and forward to itself without end.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        this.registerActivityLifecycleCallbacks(this);
    }

    /**
     * A non-null bundle means the activity is being recreated, possibly in a new process whose
     * AppUtils statics have been reset, so they are restored from the keys written in
     * onActivitySaveInstanceState. Both methods must keep the same key strings.
     */
    @Override
    public final void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            AppUtils.sessionToken = savedInstanceState.getString("USER_ID");
            AppUtils.sessionKey = savedInstanceState.getString("TOKEN");
            AppUtils.currentUser = (User) savedInstanceState.getSerializable("USER");
            AppUtils.newsPanels = (ArrayList) savedInstanceState.getSerializable("NEWS");
            AppUtils.pendingTopic = savedInstanceState.getString("FIREBASE_TOKEN");
        }

        // Sets FLAG_SECURE on the listed money-transfer, AEPS, MATM, settlement and UPI order
        // screens, which keeps their window content out of screenshots and non-secure displays. A
        // new screen gets this protection only if it is added to this check.
        if (activity instanceof MoneyTransfer || activity instanceof MoneyTransferInstructions || activity instanceof MoneyTransferRequest
                || activity instanceof DMTAddBeneficiary || activity instanceof DMTBeneficiaries || activity instanceof DMTCharges
                || activity instanceof DMTMobileVerification || activity instanceof DMTMoneyTransfer || activity instanceof DMTMyEarning || activity instanceof DMTReceipt
                || activity instanceof DMTSenderRegistration || activity instanceof DMTTransactionHistory || activity instanceof DMTTransactionHistoryDetails
                || activity instanceof DMTVerificationCode || activity instanceof DMTWalletSummary || activity instanceof GPAddBeneficiary || activity instanceof GPAddBeneficiaryVerificationCode
                || activity instanceof GPBeneficiaries || activity instanceof GPBeneficiaryVerificationCode || activity instanceof GPMobileVerification || activity instanceof GPMoneyTransfer
                || activity instanceof GPSenderRegistration || activity instanceof GPTransferVerificationCode || activity instanceof GPVerificationCode || activity instanceof GPVerifyBeneficiaryVerificationCode
                || activity instanceof AEPSAddBeneficiary || activity instanceof AEPSBeneficiaries || activity instanceof AEPSFundTransfer || activity instanceof AEPSTransactionHistory
                || activity instanceof AEPSTransactionHistoryDetails || activity instanceof AEPSWalletSummary || activity instanceof SettlementTransfer || activity instanceof InternalPaymentTransfer
                || activity instanceof AEPSActivity || activity instanceof AEPSMenu || activity instanceof AEPSSettlement || activity instanceof BarcodeScanner || activity instanceof SelectBank
                || activity instanceof ViewStatement || activity instanceof INSTPayAddBeneficiary || activity instanceof INSTPayBeneficiaries || activity instanceof INSTPayMobileVerification
                || activity instanceof INSTPayMoneyTransfer || activity instanceof INSTPayRemitterRegistration || activity instanceof INSTPayRemitterVerificationCode || activity instanceof AEPSReceipt
                || activity instanceof EkoAddRecipient || activity instanceof EkoCustomerRegistration || activity instanceof EkoMobileVerification
                || activity instanceof EkoMoneyTransfer || activity instanceof EkoRecipients || activity instanceof EkoVerifyOTP || activity instanceof EkoAEPSAddBeneficiary
                || activity instanceof NetlinkAddBeneficiary || activity instanceof NetlinkBeneficiaries || activity instanceof NetlinkMobileVerification
                || activity instanceof NetlinkMoneyTransfer || activity instanceof NetlinkSenderRegistration
                || activity instanceof MoneyTransferAEPS || activity instanceof MoneyTransferAEPS2 || activity instanceof MoneyTransferAEPS3 || activity instanceof MoneyTransferAEPSNew
                || activity instanceof TeldevikAEPSActivity || activity instanceof TeldevikAEPSMenu || activity instanceof TeldevikSelectBank
                || activity instanceof TeldevikAddBeneficiary || activity instanceof TeldevikBeneficiaries || activity instanceof TeldevikMobileVerification
                || activity instanceof TeldevikMoneyTransfer || activity instanceof TeldevikRemitterRegistration || activity instanceof TeldevikVerifyBeneficiary
                || activity instanceof MATMActivity || activity instanceof MATMMenu || activity instanceof MATMReceipt || activity instanceof MATMTransactionHistory || activity instanceof MATMTransactionHistoryDetails
                || activity instanceof DMTTransactionHistory1 || activity instanceof TeldevikAEPSAddBeneficiary || activity instanceof TeldevikAEPSBeneficiaries || activity instanceof TeldevikAEPSSettlement
                || activity instanceof TeldevikAEPSUploadDocuments || activity instanceof EkoOfflineBankTransfer || activity instanceof EkoOfflineBankTransferReport
                || activity instanceof UpiGatewayOrder) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Treats the app as returning to the foreground when the count reaches one and the last stop
     * was not a configuration change.
     */
    @Override
    public final void onActivityStarted(@NonNull Activity activity) {
        startedActivityCount++;
        if (startedActivityCount == 1 && !changingConfigurations) {
            // going to foreground from here
            if (needsSync && !AppUtils.sessionToken.equals("") && !(activity instanceof Profile ||  activity instanceof AddMoney ||
                    activity instanceof ProfileNew || activity instanceof MobileActivity || activity instanceof EnterPIN ||
                    activity instanceof CustomerVerifyEmailOTP || activity instanceof CustomerVerifyMobileOTP || activity instanceof DMTVerificationCode ||
                    activity instanceof VerifyEmailOTP || activity instanceof VerifyLoginOTP || activity instanceof VerifyMobileOTP ||
                    activity instanceof VerifyOTP || activity instanceof EditMember || activity instanceof GPAddBeneficiaryVerificationCode ||
                    activity instanceof GPBeneficiaryVerificationCode || activity instanceof GPTransferVerificationCode ||
                    activity instanceof GPVerificationCode || activity instanceof GPVerifyBeneficiaryVerificationCode ||
                    activity instanceof VerifyFirebaseMobileOTP || activity instanceof CustomerVerifyOTP || activity instanceof BarcodeScanner ||
                    activity instanceof INSTPayRemitterVerificationCode || activity instanceof RetailerQRScanner || activity instanceof EkoVerifyOTP ||
                    activity instanceof AdisMobileActivity || activity instanceof VerifyLoginEmailOTP || activity instanceof MATMActivity)) {
                // Set before sending, so the response reaching navigateAfterLogin can be matched
                // to this start request.
                syncState = stateStarted;
                HashMap<String, String> urlParams = new HashMap<>();
                // Passes this object as the result callback, so the response goes to
                // navigateAfterLogin. The map is empty because the request needs no extra URL
                // parameters.
                new ApiRequestTask(activity, activity, ApiUrls.SESSION_START_URL, urlParams, this, false).sendRequest();
                // Cleared once sent, so each background period produces at most one start request.
                needsSync = false;
            }
        }
    }

    @Override
    public final void onActivityResumed(@NonNull Activity activity) {
        // Updated on every resume, so popups always attach to the screen in front.
        currentActivity = activity;
        // The receiver is registered only while an activity is resumed and removed again in
        // onActivityPaused. The outgoing activity pauses before the next one resumes, so it is
        // registered at most once at a time, and broadcasts sent while nothing is resumed are not
        // shown.
        LocalBroadcastManager.getInstance(activity).registerReceiver((paymentReceiver),
                new IntentFilter("RechargePopup"));
    }

    @Override
    public final void onActivityPaused(@NonNull Activity activity) {
        // Pairs with the registration in onActivityResumed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(paymentReceiver);
        // Hides the soft keyboard of the focused view so it does not stay over the next screen.
        // When nothing has focus there is no keyboard to close.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public final void onActivityStopped(@NonNull Activity activity) {
        // Must be captured before the count check, because both this check and the next
        // onActivityStarted read it.
        changingConfigurations = activity.isChangingConfigurations();
        startedActivityCount--;
        // The count dropping to zero without a configuration change means no activity is visible
        // any more. The same token check and excluded screens as in onActivityStarted apply here,
        // so leaving the app from an excluded screen sends no end request and does not set
        // needsSync.
        if (startedActivityCount == 0 && !changingConfigurations) {
            // going to background from here
            if (!AppUtils.sessionToken.equals("") && !(activity instanceof Profile ||  activity instanceof AddMoney ||
                    activity instanceof ProfileNew || activity instanceof MobileActivity || activity instanceof EnterPIN ||
                    activity instanceof CustomerVerifyEmailOTP || activity instanceof CustomerVerifyMobileOTP || activity instanceof DMTVerificationCode ||
                    activity instanceof VerifyEmailOTP || activity instanceof VerifyLoginOTP || activity instanceof VerifyMobileOTP ||
                    activity instanceof VerifyOTP || activity instanceof EditMember || activity instanceof GPAddBeneficiaryVerificationCode ||
                    activity instanceof GPBeneficiaryVerificationCode || activity instanceof GPTransferVerificationCode ||
                    activity instanceof GPVerificationCode || activity instanceof GPVerifyBeneficiaryVerificationCode ||
                    activity instanceof VerifyFirebaseMobileOTP || activity instanceof CustomerVerifyOTP || activity instanceof BarcodeScanner ||
                    activity instanceof INSTPayRemitterVerificationCode || activity instanceof RetailerQRScanner || activity instanceof EkoVerifyOTP ||
                    activity instanceof AdisMobileActivity || activity instanceof VerifyLoginEmailOTP || activity instanceof MATMActivity)) {
                // Lets the next foreground send a start request. syncState is set before sending
                // so the response can be matched.
                needsSync = true;
                syncState = stateStopped;
                HashMap<String, String> urlParams = new HashMap<>();
                new ApiRequestTask(activity, activity, ApiUrls.SESSION_END_URL, urlParams, this, false).sendRequest();
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Runs for every activity, so each saved bundle carries the full static session snapshot,
        // whichever activity gets recreated first. currentUser and newsPanels must stay
        // Serializable for putSerializable.
        outState.putString("USER_ID", AppUtils.sessionToken);
        outState.putString("TOKEN", AppUtils.sessionKey);
        outState.putSerializable("USER", AppUtils.currentUser);
        outState.putSerializable("NEWS", AppUtils.newsPanels);
        outState.putString("FIREBASE_TOKEN", AppUtils.pendingTopic);
    }

    @Override
    public final void onActivityDestroyed(@NonNull Activity activity) { }

    /**
     * Receives the responses to both session requests and chooses a branch by syncState, which was
     * set just before each send.
     */
    @Override
    public final void navigateAfterLogin(String result, boolean isError) {

        // compareTo compares the numeric values of the boxed Integer fields rather than object
        // identity.
        if (this.syncState.compareTo(this.stateStopped) == 0) {
            if (result.equals(StatusCodes2.CODE_27.toString())) {

            }
        } else if (this.syncState.compareTo(this.stateStarted) == 0) {
            if (result.equals(StatusCodes2.CODE_27.toString())) {

            }
        }
    }

    /**
     * Handles "RechargePopup" local broadcasts carrying title, message and id extras. A "PAYMENT
     * ADDED" title with payee_name, upi_id and amount all present shows the add-money summary; any
     * other combination shows the generic popup, or the cashback dialog.
     */
    public final BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // Defaults to 0 when the broadcast has no id. The value is used only as the link for
            // the cashback dialog.
            int link = intent.getIntExtra("id", 0);

            // The generic branch runs unless all four conditions hold. Example: "PAYMENT ADDED"
            // without an amount extra lands here and shows a green generic popup.
            if (!title.equals("PAYMENT ADDED") || !intent.hasExtra("payee_name") || !intent.hasExtra("upi_id") || !intent.hasExtra("amount")) {
                try {
                    // Cashback popups are built entirely by AppUtils.showCashbackDialog, which
                    // receives this object, the current activity and the extras.
                    if (title.equals("CASHBACK")) {
                        AppUtils.showCashbackDialog(Application.this, currentActivity, title, message, link);
                    } else {
                        // Not cancelable, so the dialog closes only through its buttons. The
                        // layout is inflated with the application context, but the dialog window
                        // belongs to currentActivity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setCancelable(false);

                        View dialogView = LayoutInflater.from(Application.this).inflate(R.layout.popup_view, null);
                        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                        ImageView ivImage = dialogView.findViewById(R.id.ivImage);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        Button btnOk = dialogView.findViewById(R.id.btnOk);
                        LinearLayout llBackground = dialogView.findViewById(R.id.background);
                        Button btnAddMoney = dialogView.findViewById(R.id.btnAddMoney);

                        // The add-money button is hidden, so its click listener below is never
                        // reached from this popup.
                        btnAddMoney.setVisibility(View.GONE);

                        tvTitle.setText(title);
                        // The message extra is rendered as HTML, so it may carry markup.
                        tvMessage.setText(AppUtils.fromHtmlText(message));

                        // Success styling applies only to these two titles. Every other title,
                        // including unknown ones, gets the red error styling.
                        if (title.equals("RECHARGE SUCCESS") || title.equals("PAYMENT ADDED")) {
                            tvTitle.setTextColor(Application.this.getResources().getColor(R.color.green));
                            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                        } else {
                            tvTitle.setTextColor(Application.this.getResources().getColor(android.R.color.holo_red_dark));
                            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
                        }

                        builder.setView(dialogView);

                        final AlertDialog dialog = builder.create();
                        // Makes the default dialog window background transparent, so only the
                        // inflated layout is drawn.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        // AppUtils picks the sound from the title, and it plays after the dialog
                        // is shown.
                        Uri notification = AppUtils.getStatusRingtoneUri(Application.this, title);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();

                        // The OK button gets the dialog together with the activity that was
                        // current when the popup was built.
                        btnOk.setOnClickListener(new UpiOrderDismissListener(dialog, currentActivity));

                        btnAddMoney.setOnClickListener(new DismissClickListener(Application.this, dialog));

                        ViewUtils.applyClickEffect(btnOk);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The extras are shown exactly as received, with no parsing or formatting of the
                // amount.
                String payee_name = intent.getStringExtra("payee_name");
                String upi_id = intent.getStringExtra("upi_id");
                String amount = intent.getStringExtra("amount");

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

                    View dialogView = LayoutInflater.from(Application.this).inflate(R.layout.add_money_status_dialog, null);
                    TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                    TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
                    TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);
                    RoundRectView app_layout = dialogView.findViewById(R.id.app_layout);

                    // The summary layout hides its app section and always shows the fixed
                    // wallet-credit message with the success icon.
                    app_layout.setVisibility(View.GONE);
                    tvMessage.setText(R.string.money_added_to_wallet_successfully);
                    ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    tvPayeeName.setText(payee_name);
                    tvUPIID.setText(upi_id);
                    tvAmount.setText(amount);

                    builder.setView(dialogView);
                    // Not cancelable, so only btnOk closes it. Unlike the generic popup, it keeps
                    // the default window background.
                    builder.setCancelable(false);

                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    // Here title is always "PAYMENT ADDED", so the sound chosen matches the
                    // success case.
                    Uri notification = AppUtils.getStatusRingtoneUri(Application.this, title);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();

                    // The OK button gets the dialog and the current activity through
                    // PaymentOkListener.
                    btnOk.setOnClickListener(new PaymentOkListener(dialog, currentActivity));

                    ViewUtils.applyClickEffect(btnOk);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
