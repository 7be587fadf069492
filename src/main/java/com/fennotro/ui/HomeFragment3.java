/*
 * Drives a home screen fragment that loads its figures through chained server requests: each
 * resume fetches balance, sale and commission, and the first reply after the view is built sends a
 * second request whose reply fills the user, news ticker, popup image, service tile grids and
 * carousel. Every reply lands in navigateAfterLogin, which branches on the single requestState
 * field, so that field must be set before each request. Add money opens a dialog of payment
 * options switched by server flags. Some financial tiles go through onFlags, which may run
 * permission, location reading and a location request in turn.
 */
package com.fennotro.ui;

import app.home.actions.HomeFundRequestClickListener;
import app.home.actions.HomeSelectUpiAppClickListener;
import app.home.actions.HomeFragment3AddMoneyIciciListener;
import app.home.actions.HomeFragment3CollectPayListener;
import app.home.actions.HomeFragment3CashfreeUpiListener;
import app.home.actions.HomeFragment3CashfreeCreditCardListener;
import app.home.actions.HomeFragment3CashfreeDebitCardListener;
import app.home.actions.HomeFragment3CashfreeNetBankingListener;
import app.home.actions.HomeFragment3CashfreeWalletListener;
import app.home.actions.HomeFragment3CashfreeVpaListener;
import app.home.actions.HomeFragment3AllUpiListener;
import app.home.actions.HomeFragment3UpiPaymentListener;
import app.home.actions.DismissOnlyCallback;
import app.home.actions.HomeFragment3ProfileQrCallback;
import app.home.actions.NoOpTaskCompleteListener;
import app.home.actions.HomeFragment3AddMoneyListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.ProductImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.profile.Profile1;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.wallet.QRAddMoney;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;

import request.ApiRequest;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import app.network.ApiResponseHandler;
import onboarding.PartnerView;
import app.payment.PaymentOptionsListener;
import app.response.ResponseHandler;

import in.srplus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several callback interfaces so the request helpers it creates can report back here;
 * several of these callbacks check attachedContext first, because replies can arrive after detach,
 * when requireContext would throw.
 */
public class HomeFragment3 extends Fragment implements LoginResultCallback, BooleanCallback2, PaymentOptionsListener, FlagsCallback, PartnerView {
    /**
     * Same value requestState starts with; 0 matches none of the three request states, so a reply
     * arriving in that state runs no branch of navigateAfterLogin.
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * Set in onAttach and cleared in onDetach; a null value tells the asynchronous callbacks below
     * that the fragment is gone, so they skip any work that needs a context.
     */
    public Context attachedContext;
    public LinearLayout addMoneyLayout, qrLayout, transactionReportLayout, walletSummaryLayout, transactionHistoryLayout;
    public TextView walletBalanceText, todaysSaleText, commissionText, newsText;
    public CardView financialServicesCard, rechargeCard, billPaymentCard;
    public GridLayout financialServicesGrid, rechargeGrid, billPaymentGrid;
    public ShimmerFrameLayout financialShimmer, rechargeShimmer, billPaymentShimmer;
    /**
     * qrHidden is set true just before the payment options request for users whose id does not
     * start with CT, and onPaymentOptions clears it, so only the first such reply changes the QR
     * tile. isLoading stays true from view creation until the service data is applied, which
     * limits the second home request to once per created view.
     */
    public Boolean qrHidden = false, isLoading = false;
    public CarouselView carouselView;
    /**
     * Replaced in applyHomeData with the notifications of alert type 1, and handed whole to the
     * news list screen when the ticker is tapped.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * Holds the state of the most recently sent request; navigateAfterLogin reads it when a reply
     * arrives, so a reply is interpreted by whatever state was set last, not by the request that
     * produced it.
     */
    public Integer requestState = 0;
    /**
     * Boxed Integers, compared with compareTo in navigateAfterLogin so the check is by value
     * rather than by reference.
     */
    public final Integer stateAddMoney = 1, stateBalanceRefresh = 2, stateServiceRefresh = 3;
    /**
     * Id of the last financial tile sent through the flags request; while it is empty onFlags
     * matches no branch and opens nothing.
     */
    public String selectedServiceId = "";

    /**
     * Created in getLocation; the callback removes its own updates after its first result, so each
     * getLocation call produces at most one stored location.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult to pick out the reply
     * to the location permission request.
     */
    public final Integer locationPermissionRequestCode = 101;
    /**
     * Both stay 0.0 until a location arrives; requestLocationData treats exactly 0.0 for both as
     * no location, and the onboarding intent sends them as text, for example "0.0" before any
     * reading.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Builds a two-button ConfirmationDialog: the upload button's callback is constructed with the
     * fragment, the cancel button uses a separate callback. requireActivity and getResources need
     * the fragment attached, so call this only while it is.
     */
    public static void showKycNotVerifiedDialog(HomeFragment3 fragment) {
        FragmentActivity activity = fragment.requireActivity();
        String title = fragment.getResources().getString(R.string.kyc_not_verified);
        String message = fragment.getResources().getString(R.string.pg_kyc_not_verified_msg);
        String uploadText = fragment.getResources().getString(R.string.upload_kyc);
        HomeFragment3ProfileQrCallback uploadCallback = new HomeFragment3ProfileQrCallback(fragment);
        DialogButton uploadButton = new DialogButton(uploadText, R.drawable.ic_baseline_check_30, uploadCallback);
        String cancelText = fragment.getResources().getString(R.string.cancel);
        DismissOnlyCallback cancelCallback = new DismissOnlyCallback();
        DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelCallback);
        new ConfirmationDialog(activity, title, message, false, uploadButton, cancelButton).show();
    }

    /**
     * Caches the view references and wires the fixed tiles; all figures and service tiles arrive
     * later through the requests started in onResume.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home3, container, false);
        // Marks the first load so the balance reply in navigateAfterLogin chains the service data
        // request; cleared once that data has been applied.
        isLoading = true;

        walletBalanceText = view.findViewById(R.id.tvWalletBalance);
        todaysSaleText = view.findViewById(R.id.tvTodaysSale);
        commissionText = view.findViewById(R.id.tvCommission);
        newsText = view.findViewById(R.id.tvNews);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        qrLayout = view.findViewById(R.id.qr_layout);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        financialServicesCard = view.findViewById(R.id.cvFinancialServices);
        financialServicesGrid = view.findViewById(R.id.glFinancialServices);
        financialShimmer = view.findViewById(R.id.shimmer_layout_2);
        rechargeCard = view.findViewById(R.id.cvRecharge);
        rechargeGrid = view.findViewById(R.id.glRecharge);
        rechargeShimmer = view.findViewById(R.id.shimmer_layout);
        billPaymentCard = view.findViewById(R.id.cvBillPayment);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        billPaymentShimmer = view.findViewById(R.id.shimmer_layout_1);
        carouselView = view.findViewById(R.id.carouselView);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);

        // Both tiles start hidden: transaction history is revealed in applyHomeData for ids
        // starting with CT, and the QR tile through onPaymentOptions for other users.
        qrLayout.setVisibility(View.GONE);
        transactionHistoryLayout.setVisibility(View.GONE);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before sending so navigateAfterLogin builds the payment options dialog from
                // the reply; any request sent after this one and before its reply would overwrite
                // the state.
                requestState = stateAddMoney;

                HashMap<String, String> params = new HashMap<>();
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.addMoneyUrl, params, HomeFragment3.this, true).sendRequest();
            }
        });
        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });
        walletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the QR flag of the user stored by applyHomeData; a value other than "1"
                // shows a toast asking the user to contact the admin instead of opening the
                // screen.
                if (AppUtils.currentUser.getIcici_qr().equals("1")) {
                    Intent intent = new Intent(requireContext(), QRAddMoney.class);
                    startActivity(intent);
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.please_contact_admin_to_activate_qr));
                }
            }
        });
        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });
        newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });

        // Selecting the text view lets a marquee-style ticker scroll without the view holding
        // focus.
        newsText.setSelected(true);
        ViewUtils.applyClickEffect(newsText, addMoneyLayout, walletSummaryLayout, qrLayout, transactionHistoryLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeActivity.lockDrawer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    /**
     * Runs on every resume, so the balance, sale and commission refresh whenever the user comes
     * back to this screen; the reply goes to the stateBalanceRefresh branch.
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        requestState = stateBalanceRefresh;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.homeUrl, params, this, false).sendRequest();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so pending request, image and location callbacks see null and skip the work that
        // would call requireContext.
        attachedContext = null;
    }

    /**
     * Error replies and replies after detach are dropped with no feedback; otherwise the branch is
     * picked by the current requestState value.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError && attachedContext != null) {
            if (requestState.compareTo(stateAddMoney) == 0) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                    // Values are read with getString, so a missing key throws JSONException and
                    // the whole dialog is skipped; only the keys guarded by has fall back. A flag
                    // counts as on only when its text is exactly "1".
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean upi = jsonObject.getString("upi").equals("1");
                    Boolean upiApp = jsonObject.getString("upi_apps").equals("1");
                    String upiMsg = jsonObject.getString("upi_msg");
                    String upiAppMsg = jsonObject.getString("upi_app_msg");

                    Boolean pgwStatus = jsonObject.getString("pgw_status").equals("1");
                    Boolean pgwNetBanking = jsonObject.getString("pgw_netbanking").equals("1");
                    // Prefers pgw_debit_card and falls back to pgw_card when it is absent; if
                    // neither exists the exception ends this branch.
                    Boolean pgwDebitCard = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
                    Boolean pgwUpi = jsonObject.getString("pgw_upi").equals("1");
                    Boolean pgwCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
                    Boolean pgwWallet = jsonObject.getString("pgw_wallet").equals("1");
                    String pgwMsg = jsonObject.getString("pgw_msg");
                    // Prefers pg_cc_message and falls back to cc_msg; the net banking, UPI and
                    // wallet messages below are picked with the same newer-key-first pattern.
                    String ccMsg = jsonObject.getString(!jsonObject.has("pg_cc_message") ? "cc_msg" : "pg_cc_message");
                    // The debit card text defaults to the general gateway message and is replaced
                    // only when pg_dc_message is present.
                    String debitCardMessage = pgwMsg;
                    if (jsonObject.has("pg_dc_message")) {
                        debitCardMessage = jsonObject.getString("pg_dc_message");
                    }
                    String netBankingMessage = jsonObject.getString(!jsonObject.has("pg_nb_message") ? "nb_msg" : "pg_nb_message");
                    String upiMessage = jsonObject.getString(!jsonObject.has("pg_upi_message") ? "pg_upi_msg" : "pg_upi_message");
                    String walletMessage = jsonObject.getString(!jsonObject.has("pg_wallet_message") ? "wallet_msg" : "pg_wallet_message");

                    Boolean iciciBank = jsonObject.getString("icici_bank").equals("1");
                    String iciciBankMsg = jsonObject.getString("icici_bank_msg");
                    Boolean collectRequest = jsonObject.getString("collect_pay").equals("1");

                    Boolean creditCard = jsonObject.getString("credit_card").equals("1");
                    // Appends the charge on a new line, for example a message "Pay by card" with
                    // charges "2" becomes "Pay by card", newline, "Charges: ₹ 2".
                    ccMsg = ccMsg + "\nCharges: ₹ " + jsonObject.getString("credit_card_charges");

                    // These three keys are optional: when missing, the VPA option is hidden, its
                    // message is blank and the VPA listener receives a blank issuer.
                    Boolean vpa = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
                    String vpaMsg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
                    String vpaIssuer = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

                    // Inflated with no parent because the AlertDialog supplies its own container
                    // through setView.
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog_1, null);

                    RoundRectView upiLayout = (RoundRectView) view.findViewById(R.id.upi_layout);
                    RoundRectView bankLayout = (RoundRectView) view.findViewById(R.id.bank_layout);
                    RoundRectView upiApps = (RoundRectView) view.findViewById(R.id.upi_apps_layout);
                    RoundRectView iciciAccount = (RoundRectView) view.findViewById(R.id.icici_layout);
                    RoundRectView collectPay = (RoundRectView) view.findViewById(R.id.collect_pay_request_layout);
                    RoundRectView pgUpi = (RoundRectView) view.findViewById(R.id.pg_upi_layout);
                    RoundRectView pgCreditCard = (RoundRectView) view.findViewById(R.id.pg_cc_layout);
                    RoundRectView pgDebitCard = (RoundRectView) view.findViewById(R.id.pg_dc_layout);
                    RoundRectView pgNetBanking = (RoundRectView) view.findViewById(R.id.pg_nb_layout);
                    RoundRectView pgWallet = (RoundRectView) view.findViewById(R.id.pg_wallet_layout);
                    RoundRectView pgVpa = (RoundRectView) view.findViewById(R.id.vpa_layout);
                    RoundRectView allUpiLayout = (RoundRectView) view.findViewById(R.id.all_upi_layout);
                    RoundRectView upiPaymentGatewayLayout = (RoundRectView) view.findViewById(R.id.upi_gateway_layout);

                    TextView tvUPIMsg = (TextView) view.findViewById(R.id.tvUPIMsg);
                    TextView tvBankMsg = (TextView) view.findViewById(R.id.tvBankMsg);
                    TextView tvUPIAppMsg = (TextView) view.findViewById(R.id.tvUPIAppMsg);
                    TextView tvICICIMsg = (TextView) view.findViewById(R.id.tvICICIMsg);
                    TextView tvPGUPIMsg = (TextView) view.findViewById(R.id.tvPGUPIMsg);
                    TextView tvPGCCMsg = (TextView) view.findViewById(R.id.tvPGCCMsg);
                    TextView tvPGDCMsg = (TextView) view.findViewById(R.id.tvPGDCMsg);
                    TextView tvPGNBMsg = (TextView) view.findViewById(R.id.tvPGNBMsg);
                    TextView tvPGWalletMsg = (TextView) view.findViewById(R.id.tvPGWalletMsg);
                    TextView tvPGVPAMsg = (TextView) view.findViewById(R.id.tvVPAMsg);
                    TextView tvAllUPIMsg = (TextView) view.findViewById(R.id.tvAllUPIMsg);
                    TextView tvUPIPaymentGatewayMsg = (TextView) view.findViewById(R.id.tvUPIGatewayMsg);

                    tvUPIMsg.setText(upiMsg);
                    tvUPIAppMsg.setText(upiAppMsg);
                    tvICICIMsg.setText(iciciBankMsg);
                    tvPGUPIMsg.setText(upiMessage);
                    tvPGCCMsg.setText(ccMsg);
                    tvPGDCMsg.setText(debitCardMessage);
                    tvPGNBMsg.setText(netBankingMessage);
                    tvPGWalletMsg.setText(walletMessage);
                    tvPGVPAMsg.setText(vpaMsg);
                    // These two options get blank text and are hidden further down for every
                    // reply, whatever flags it carries.
                    tvAllUPIMsg.setText("");
                    tvUPIPaymentGatewayMsg.setText("");

                    // The direct options follow only their own flag; the bank option is never
                    // changed here, so it keeps the visibility its layout gives it.
                    if (upi) {
                        upiLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiLayout.setVisibility(View.GONE);
                    }
                    if (upiApp) {
                        upiApps.setVisibility(View.VISIBLE);
                    } else {
                        upiApps.setVisibility(View.GONE);
                    }
                    if (iciciBank) {
                        iciciAccount.setVisibility(View.VISIBLE);
                    } else {
                        iciciAccount.setVisibility(View.GONE);
                    }
                    if (collectRequest) {
                        collectPay.setVisibility(View.VISIBLE);
                    } else {
                        collectPay.setVisibility(View.GONE);
                    }

                    // Gateway options need the master pgw_status flag as well as their own, so
                    // with it off all five are hidden even when their own flags are on; credit
                    // card also needs the separate credit_card flag.
                    if (pgwStatus) {
                        if (pgwUpi) {
                            pgUpi.setVisibility(View.VISIBLE);
                        } else {
                            pgUpi.setVisibility(View.GONE);
                        }
                        if (pgwCreditCard && creditCard) {
                            pgCreditCard.setVisibility(View.VISIBLE);
                        } else {
                            pgCreditCard.setVisibility(View.GONE);
                        }
                        if (pgwDebitCard) {
                            pgDebitCard.setVisibility(View.VISIBLE);
                        } else {
                            pgDebitCard.setVisibility(View.GONE);
                        }
                        if (pgwNetBanking) {
                            pgNetBanking.setVisibility(View.VISIBLE);
                        } else {
                            pgNetBanking.setVisibility(View.GONE);
                        }
                        if (pgwWallet) {
                            pgWallet.setVisibility(View.VISIBLE);
                        } else {
                            pgWallet.setVisibility(View.GONE);
                        }
                    } else {
                        pgUpi.setVisibility(View.GONE);
                        pgCreditCard.setVisibility(View.GONE);
                        pgDebitCard.setVisibility(View.GONE);
                        pgNetBanking.setVisibility(View.GONE);
                        pgWallet.setVisibility(View.GONE);
                    }

                    if (vpa) {
                        pgVpa.setVisibility(View.VISIBLE);
                    } else {
                        pgVpa.setVisibility(View.GONE);
                    }

                    allUpiLayout.setVisibility(View.GONE);
                    upiPaymentGatewayLayout.setVisibility(View.GONE);

                    builder.setView(view);
                    AlertDialog dialog = builder.create();
                    // A transparent window background lets the dialog layout's rounded shapes show
                    // instead of the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // Listeners are attached after show; each is built with this fragment and the
                    // dialog, and the VPA listener also gets the issuer read above.
                    upiLayout.setOnClickListener(new HomeFragment3AddMoneyListener(this, dialog));
                    bankLayout.setOnClickListener(new HomeFundRequestClickListener(this, dialog));
                    upiApps.setOnClickListener(new HomeSelectUpiAppClickListener(this, dialog));
                    iciciAccount.setOnClickListener(new HomeFragment3AddMoneyIciciListener(this, dialog));
                    collectPay.setOnClickListener(new HomeFragment3CollectPayListener(this, dialog));
                    pgUpi.setOnClickListener(new HomeFragment3CashfreeUpiListener(this, dialog));
                    pgCreditCard.setOnClickListener(new HomeFragment3CashfreeCreditCardListener(this, dialog));
                    pgDebitCard.setOnClickListener(new HomeFragment3CashfreeDebitCardListener(this, dialog));
                    pgNetBanking.setOnClickListener(new HomeFragment3CashfreeNetBankingListener(this, dialog));
                    pgWallet.setOnClickListener(new HomeFragment3CashfreeWalletListener(this, dialog));
                    pgVpa.setOnClickListener(new HomeFragment3CashfreeVpaListener(this, dialog, vpaIssuer));
                    allUpiLayout.setOnClickListener(new HomeFragment3AllUpiListener(this, dialog));
                    upiPaymentGatewayLayout.setOnClickListener(new HomeFragment3UpiPaymentListener(this, dialog));

                    ViewUtils.applyClickEffect(upiLayout, bankLayout, upiApps, iciciAccount, collectPay, pgUpi, pgCreditCard, pgDebitCard, pgNetBanking, pgWallet, pgVpa, allUpiLayout);
                } catch (JSONException e) {
                    // A parse failure is only logged, so the user sees no dialog and no message.
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateBalanceRefresh) == 0) {
                try {
                    // This reply must carry balance and may carry sale and commission; a missing
                    // balance throws and skips all three updates, but the follow-up request below
                    // still runs.
                    JSONObject jsonObject = new JSONObject(response);

                    // Wallet Balance
                    String result = jsonObject.getString("balance");
                    BigDecimal balance;
                    try {
                        // An unparsable amount shows 0.00 instead of failing; amounts round half
                        // up to two places, for example 123.456 gives 123.46, 2.345 gives 2.35 and
                        // 5 gives 5.00.
                        balance = new BigDecimal(result);
                    } catch (Exception ex) {
                        balance = BigDecimal.ZERO;
                    }
                    result = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    walletBalanceText.setText(result);

                    // Today's Sale
                    if (jsonObject.has("sale")) {
                        // Runs only when the key is present; otherwise the text keeps its previous
                        // value, and the commission below follows the same rule.
                        result = jsonObject.getString("sale");
                        try {
                            balance = new BigDecimal(result);
                        } catch (Exception ex) {
                            balance = BigDecimal.ZERO;
                        }
                        result = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        todaysSaleText.setText(result);
                    }

                    // Commission
                    if (jsonObject.has("commission")) {
                        result = jsonObject.getString("commission");
                        try {
                            balance = new BigDecimal(result);
                        } catch (Exception ex) {
                            balance = BigDecimal.ZERO;
                        }
                        result = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        commissionText.setText(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the first reply after the view is created chains the second request, and
                // the three grids are swapped for shimmer placeholders until its reply comes.
                // requestState changes before sending so that reply reaches the service branch.
                if (isLoading) {
                    HashMap<String, String> params = new HashMap<>();
                    requestState = stateServiceRefresh;
                    rechargeGrid.setVisibility(View.GONE);
                    billPaymentGrid.setVisibility(View.GONE);
                    financialServicesGrid.setVisibility(View.GONE);
                    rechargeShimmer.setVisibility(View.VISIBLE);
                    billPaymentShimmer.setVisibility(View.VISIBLE);
                    financialShimmer.setVisibility(View.VISIBLE);
                    // The reply to this follow-up request is the one applyHomeData parses for
                    // customer details, notifications, services and sliders.
                    new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.balanceUrl, params, this, false).sendRequest();
                }
            } else if (requestState.compareTo(stateServiceRefresh) == 0) {
                // The grids are restored before applyHomeData fills them, so a parse failure there
                // still hides the shimmers.
                rechargeGrid.setVisibility(View.VISIBLE);
                billPaymentGrid.setVisibility(View.VISIBLE);
                financialServicesGrid.setVisibility(View.VISIBLE);
                rechargeShimmer.setVisibility(View.GONE);
                billPaymentShimmer.setVisibility(View.GONE);
                financialShimmer.setVisibility(View.GONE);
                applyHomeData(response);
                // Starts one more request with this fragment as callback, then clears isLoading so
                // later resumes refresh only the balance.
                new ApiResponseHandler(requireContext(), requireActivity(), this, false, 11).request();
                isLoading = false;
            }
        }
    }

    /**
     * Parses the home reply into the shared user and service list, then updates the views. Steps
     * run in order inside one try, so a missing key stops everything after it; for example a
     * missing refer_earn object leaves the carousel untouched. The options menu is refreshed even
     * after a failure.
     */
    public void applyHomeData(String response) {
        try {
            // A new shared list is started on each call, so statuses from an earlier load are
            // dropped, and other readers of HomeActivity.serviceStatuses see this list as it is
            // filled.
            HomeActivity.serviceStatuses = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(response);

            // Profile Details
            JSONObject customerDetails = jsonObject.getJSONObject("customer_details");
            // The five fields read with getString are required and throw when absent; email is set
            // only when present.
            User user = new User();
            user.setFname(customerDetails.getString("first_name"));
            user.setLname(customerDetails.getString("last_name"));
            user.setId(customerDetails.getString("customer_display_id"));
            user.setMobile(customerDetails.getString("mobile"));
            user.setType(customerDetails.getString("customer_type"));

            if (customerDetails.has("email")) {
                user.setEmail(customerDetails.getString("email"));
            }
            // Replaces the shared user that the QR tile, the KYC check, onFlags and the onboarding
            // intent read afterwards.
            AppUtils.currentUser = user;

            // Ids starting with CT reveal the transaction history tile; other users set qrHidden
            // and then send a payment options request whose reply, through onPaymentOptions,
            // decides the QR tile.
            if (AppUtils.currentUser.getId().startsWith("CT")) {
                transactionHistoryLayout.setVisibility(View.VISIBLE);
            } else {
                qrHidden = true;
                // Uses the payment package's ResponseHandler, not the one used for the location
                // request, and passes it qrHidden along with this fragment.
                new app.payment.ResponseHandler(requireContext(), requireActivity(), ApiUrls.addMoneyUrl, new HashMap<String, String>(), HomeFragment3.this, qrHidden, 3).execute();
            }
            // Tags crash reports with the user's id and full name, then calls subscribeToTopic2
            // with a value derived from the user's type.
            FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            AppUtils.subscribeToTopic2(AppUtils.getUserType(AppUtils.currentUser));

            // Each optional customer flag becomes a named status, added before the services so the
            // financial tile handlers can query them by these names; an absent key adds no entry.
            if (customerDetails.has("money_transfer_status")) {
                Boolean enabled = customerDetails.getString("money_transfer_status").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("DMT", enabled);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }
            if (customerDetails.has("teldevik_dmt")) {
                Boolean enabled = customerDetails.getString("teldevik_dmt").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_DMT", enabled);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }
            if (customerDetails.has("aeps_status")) {
                Boolean enabled = customerDetails.getString("aeps_status").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("AePS", enabled);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }
            if (customerDetails.has("teldevik_aeps")) {
                Boolean enabled = customerDetails.getString("teldevik_aeps").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_AEPS", enabled);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }
            if (customerDetails.has("teldevik_matm")) {
                Boolean enabled = customerDetails.getString("teldevik_matm").equals("1");
                ServiceStatus serviceStatus = new ServiceStatus("MATM", enabled);
                HomeActivity.serviceStatuses.add(serviceStatus);
            }

            // News
            JSONArray notifications = jsonObject.getJSONArray("notifications");
            String popupImage = "";
            newsPanels = new ArrayList<>();
            // Alert type 1 entries become ticker items; any other type is taken as the popup image
            // name, and when several exist the last one wins.
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject JO = notifications.getJSONObject(i);
                if (JO.getString("alert_type").equals("1")) {
                    NewsPanel newsPanel = new NewsPanel();
                    newsPanel.setNews(JO.getString("html_code"));
                    newsPanels.add(newsPanel);
                } else {
                    popupImage = JO.getString("html_code");
                }
            }
            AppUtils.newsPanels = newsPanels;

            // Joins items with five tab characters between them and none at the ends, for example
            // A and B give A, five tabs, B; no items leaves the ticker text empty.
            String news = "";
            for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                if (!news.equals("")) {
                    news += "\t\t\t\t\t";
                }
                news += AppUtils.newsPanels.get(i).getNews();
            }
            // ProductImageGetter serves any img tags in the news HTML; API 24 and later use the
            // overload with the legacy mode flag, earlier versions the older overload.
            try {
                ProductImageGetter getter = new ProductImageGetter(requireContext(), newsText);
                Spanned htmlParsed;
                if (Build.VERSION.SDK_INT >= 24) {
                    htmlParsed = Html.fromHtml(news, Html.FROM_HTML_MODE_LEGACY, getter, null);
                } else {
                    htmlParsed = Html.fromHtml(news, getter, null);
                }
                newsText.setText(htmlParsed);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The popup shows only while HomeActivity.initialized is true, and ShowImageDialogTask
            // clears that flag after showing. Without a saved show_image preference the popup is
            // allowed; with one, its value decides.
            if (HomeActivity.initialized) {
                boolean showImages = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE).contains("show_image") ?
                        requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE).getBoolean("show_image", false) : true;
                if (showImages && !popupImage.equals("")) {
                    // The popup name is appended to the configured base URL and downloaded off the
                    // main thread.
                    String imageLink = AppConfig.popupImageBaseUrl + popupImage;
                    new ShowImageDialogTask().execute(imageLink);
                }
            }

            // Service Status
            JSONArray services = jsonObject.getJSONArray("services");
            // Every service is added whatever its status, with type as the last constructor
            // argument; the grids filter on status and type afterwards.
            for (int i = 0; i < services.length(); i++) {
                JSONObject JO = services.getJSONObject(i);
                String serviceName = JO.getString("service");
                Boolean isActive = JO.getString("status").equals("1");
                String service_id = JO.getString("service_id");
                String image = JO.getString("image");
                String gstIn = JO.getString("type");
                ServiceStatus serviceItem = new ServiceStatus(serviceName, isActive, service_id, image, "", gstIn);
                HomeActivity.serviceStatuses.add(serviceItem);
            }

            // Builds the grids now, before Refer & Earn is appended, so that entry is not part of
            // this pass.
            refreshServiceGrids();

            // Refer and Earn
            JSONObject referAndEarn = jsonObject.getJSONObject("refer_earn");
            // refer_earn is a required object; its status becomes one more named entry in the
            // shared list.
            Boolean isActive = referAndEarn.getString("status").equals("1");
            ServiceStatus serviceItem = new ServiceStatus("Refer & Earn", isActive);
            HomeActivity.serviceStatuses.add(serviceItem);

            // Carousel Sliders
            JSONArray sliders = jsonObject.getJSONArray("sliders");
            ArrayList<String> sliderImages = new ArrayList<>();
            for (int i = 0; i < sliders.length(); i++) {
                sliderImages.add(sliders.getJSONObject(i).getString("slider_image"));
            }
            // With no sliders the carousel is left as it was; otherwise the size is set, then the
            // listener, and show comes last.
            if (sliderImages.size() > 0) {
                carouselView.setSize(sliderImages.size());
                carouselView.setCarouselViewListener(new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int i) {
                        ImageView imageView = view.findViewById(R.id.slider_image);
                        // The page index picks the slider name, joined to the configured base URL;
                        // every bind starts a new download, even for a page shown before.
                        String imageUrl = AppConfig.sliderImageBaseUrl + sliderImages.get(i);
                        new LoadImageTask(imageView).execute(imageUrl);
                    }
                });
                carouselView.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Called through the onboarding callback interface; mobile, business name and email come from
     * the shared user set in applyHomeData, and the coordinates are sent as text. Request code 999
     * is matched in onActivityResult.
     */
    @Override
    public void startTeldevikOnboarding(String pId, String pApiKey, String mCode) {
        Intent intent = new Intent(requireContext(), HostActivity.class);
        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey", pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled, and then only its message is shown as a toast; data is
        // expected to be present in that case.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            boolean status = data.getBooleanExtra("status", false);
            int responseCode = data.getIntExtra("response", 0);
            String responseMsg = data.getStringExtra("message");
            AppUtils.showToast(requireContext(), responseMsg);
        }
    }

    /**
     * Checks the location settings first and asks for updates only once they pass; the callback
     * below stops updates after its first result, stores the coordinates and calls
     * requestLocationData if the fragment is still attached.
     */
    public void getLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(requireContext());
        SettingsClient settingsClient = LocationServices.getSettingsClient(requireContext());

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation returns the newest location in this result and may be null.
                Location location = locationResult.getLastLocation();
                // Removing updates here makes the request one-shot; removal is started before the
                // location is used.
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(new NoOpTaskCompleteListener());

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    if (attachedContext != null)
                        requestLocationData();
                } else if (attachedContext != null) {
                    // A null location only shows a message; nothing retries.
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Intervals 10000 and 5000 at high accuracy are passed to ViewUtils.createLocationRequest.
        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);
        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient)
                .addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    // In this class getLocation runs only after fine location has been found or
                    // reported granted, which is why the lint check is suppressed; updates arrive
                    // on the calling thread's looper.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Initialize Google Fused Location
                        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(requireActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // RESOLUTION_REQUIRED lets the platform show its own prompt to change
                        // settings, started with request code 100, and that outcome returns to the
                        // host activity. Status codes other than the two handled here do nothing.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                    resolvableApiException.startResolutionForResult(requireActivity(), 100);
                                } catch (IntentSender.SendIntentException ex) {
                                    AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                AppUtils.showToast(requireContext(), getResources().getString(R.string.gps_not_enabled));
                                break;
                        }
                    }
                });
    }

    /**
     * Fetches the location at once when fine location is already granted; otherwise requests it,
     * and the answer is handled in onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        // Check Permission
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When permission is not granted
            if (requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // When permission is denied
                // Request permission
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            } else {
                // When permission denied
                //  Request permission
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            }
        } else {
            // When permission is granted
            getLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted starts the fetch. An empty result, as when the request is interrupted, or a
        // denial that can still be asked again shows the dialog; a denial with no rationale, as
        // after never ask again, shows only a toast.
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // When permission are granted
                getLocation();
            } else if (grantResults.length == 0 || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationRequiredDialog();
            } else {
                AppUtils.showToast(requireContext(), getResources().getString(R.string.location_is_required_for_this_transaction));
            }
        }
    }

    /**
     * Non-cancelable, with one button that asks for permission again, so each denial that can
     * still be asked again brings the dialog back. Showing can throw if the host activity is
     * finishing, and that is only logged.
     */
    public void showLocationRequiredDialog() {
        // Initialize dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestLocationPermission();
            }
        });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs a stored location: exactly 0.0 for both coordinates counts as none and brings the
     * dialog back. Double.compareTo ranks -0.0 below 0.0, so only positive zeros match. Otherwise
     * sends the location request with this fragment as callback.
     */
    public void requestLocationData() {
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationRequiredDialog();
        } else {
            new ResponseHandler(requireContext(), requireActivity(), ApiUrls.locationRequestUrl, new HashMap<String, String>(), this, true, 24).execute();
        }
    }

    /**
     * Shows the KYC prompt when the status equals STATUS_THREE, or equals STATUS_ONE while any of
     * the five document fields is an empty string.
     */
    @Override
    public void onBoolean(Boolean val) {
        if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_THREE) || (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_ONE) && (AppUtils.currentUser.getAdhar_file().equals("") ||
                AppUtils.currentUser.getAdhar_file_back().equals("") || AppUtils.currentUser.getPhoto_file().equals("") || AppUtils.currentUser.getPan_file().equals("") ||
                AppUtils.currentUser.getBank_document().equals("")))) {

            View v = LayoutInflater.from(requireContext()).inflate(R.layout.kyc_alert_dialog, null);
            Button cancelButton = v.findViewById(R.id.btnCancel);
            Button uploadButton = v.findViewById(R.id.btnUploadKYC);

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // Non-cancelable, so it closes only through its two buttons; a show failure is only
            // logged, and the buttons are wired either way.
            builder.setCancelable(false);
            builder.setView(v);
            AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            cancelButton.setOnClickListener(new DismissDialogClickListener(dialog));
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before leaving so the dialog is not left behind; the profile
                    // screen opens with is_qr_view set to true.
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), Profile1.class);
                    intent.putExtra("is_qr_view", true);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Acts only while a request started with qrHidden set is pending, then clears the flag so
     * later replies leave the QR tile as it is.
     */
    @Override
    public void onPaymentOptions(Boolean upi, Boolean upiApps, Boolean pgw, Boolean netBanking, Boolean pgwUpi, Boolean showQr, String upiMsg, String upiAppMsg, String pgwMsg, String iciciAccountMsg, Boolean vpa, String issuerVpa) {
        if (attachedContext != null) {
            if (qrHidden) {
                if (showQr) {
                    qrLayout.setVisibility(View.VISIBLE);
                } else {
                    qrLayout.setVisibility(View.GONE);
                }
                qrHidden = false;
            }
        }
    }

    /**
     * Loads one carousel image per bound page; the image view is updated only if the fragment is
     * still attached when the download ends.
     */
    public final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        public final ImageView imageView;

        public LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                // The stream is opened through Firebase Performance so the request is measured; a
                // bad URL, network failure or undecodable data yields null, which clears the
                // image.
                URL aURL = new URL(strings[0]);
                InputStream inputStream = FirebasePerfUrlConnection.openStream(aURL);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            if (attachedContext != null) {
                imageView.setImageBitmap(image);
            }
        }
    }

    /**
     * Downloads the popup image and shows it in a non-cancelable dialog that closes through its
     * close icon.
     */
    public final class ShowImageDialogTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                URL aURL = new URL(strings[0]);
                InputStream inputStream = FirebasePerfUrlConnection.openStream(aURL);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            if (attachedContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView cancelDialogBox = (ImageView) view.findViewById(R.id.ivClose);
                ImageView img = (ImageView) view.findViewById(R.id.imageView);
                // A failed download leaves a null bitmap, so the dialog still opens with an empty
                // image.
                img.setImageBitmap(image);

                builder.setView(view);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                cancelDialogBox.setOnClickListener(new DismissAction(dialog));

                // Clearing the flag stops applyHomeData from showing the popup again on later
                // loads until it is set back.
                HomeActivity.initialized = false;
            }
        }
    }

    /**
     * Rebuilds all three grids from the shared list, clearing old tiles first. Recharges take
     * active type "1" entries, bill payments type "2" and financial services type "3" except
     * service id 30. Any exception stops the rebuild part way and is only logged.
     */
    public void refreshServiceGrids() {
        try {
            // Recharges
            rechargeGrid.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("1")) {
                    // Inflated without a parent because addView below supplies the layout params.
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    final TextView textView = (TextView) view.findViewById(R.id.textView);
                    final RoundRectView tagView = (RoundRectView) view.findViewById(R.id.tagView);

                    com.fennotro.data.AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.serviceImageBaseUrl + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tile captures its own ServiceStatus, so openService receives
                            // the entry for the tapped tile.
                            openService(HomeFragment3.this, serviceStatus);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // Weight 1 with width 0 makes the tiles in a row share the width equally;
                    // Integer.MIN_VALUE is GridLayout.UNDEFINED, leaving column placement
                    // automatic.
                    layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                    layoutParams.width = 0;
                    rechargeGrid.addView(view, layoutParams);
                }
            }
            // Hides the whole card when no active recharge tile was added; bill payments below
            // follow the same rule.
            if (rechargeGrid.getChildCount() == 0) {
                rechargeCard.setVisibility(View.GONE);
            }

            // Bill Payments
            billPaymentGrid.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("2")) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    final TextView textView = (TextView) view.findViewById(R.id.textView);
                    final RoundRectView tagView = (RoundRectView) view.findViewById(R.id.tagView);

                    com.fennotro.data.AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.serviceImageBaseUrl + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openService(HomeFragment3.this, serviceStatus);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                    layoutParams.width = 0;
                    billPaymentGrid.addView(view, layoutParams);
                }
            }
            if (billPaymentGrid.getChildCount() == 0) {
                billPaymentCard.setVisibility(View.GONE);
            }

            // Financial Services
            financialServicesGrid.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("3") && !serviceStatus.getService_id().equals(String.valueOf(30))) {
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    final TextView textView = (TextView) view.findViewById(R.id.textView);
                    final RoundRectView tagView = (RoundRectView) view.findViewById(R.id.tagView);

                    com.fennotro.data.AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.serviceImageBaseUrl + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For ids 9, 27, 16, 29 and 28, an enabled matching customer status
                            // opens the transfer screen at once and returns; when that status is
                            // off, control falls through to the flags request. Any other id does
                            // nothing.
                            if (serviceStatus.getService_id().equals(String.valueOf(9))) {
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            }
                            else if(serviceStatus.getService_id().equals(String.valueOf(27))) {
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            }
                            else if (serviceStatus.getService_id().equals(String.valueOf(16))) {
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            }
                            else if(serviceStatus.getService_id().equals(String.valueOf(29))) {
                                if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else if (serviceStatus.getService_id().equals(String.valueOf(28))) {
                                if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                    intent.putExtra("ServiceID", serviceStatus.getService_id());
                                    startActivity(intent);
                                    return;
                                }
                            } else {
                                return;
                            }
                            // Stored for onFlags, which picks the screen from this id; the request
                            // receives this fragment as its callback.
                            selectedServiceId = serviceStatus.getService_id();
                            new ApiRequest(requireContext(), requireActivity(), new HashMap<String, String>(), HomeFragment3.this, true, 2).send();
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                    layoutParams.width = 0;
                    financialServicesGrid.addView(view, layoutParams);
                }
            }
            // The card's visibility follows whether any financial tile was added.
            if (financialServicesGrid.getChildCount() == 0) {
                financialServicesCard.setVisibility(View.GONE);
            } else {
                financialServicesCard.setVisibility(View.VISIBLE);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes the last selected financial service by the access flags: without access the
     * instructions screen opens with a status extra for that service, with access the request
     * screen opens. Ids 27 and 29 also need the user to be onboarded, else the location sequence
     * starts and no screen opens.
     */
    @Override
    public void onFlags(boolean hasDmtAccess, boolean hasAepsAccess, boolean hasMatmAccess) {
        if (attachedContext != null) {
            Intent intent;
            // Ids 9, 16 and 28 build the intent in either branch and start it once afterwards; ids
            // 27 and 29 start inside each branch because the onboarding path opens no screen.
            if (selectedServiceId.equals(String.valueOf(9))) {
                if (hasDmtAccess) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("DMTStatus", true);
                }
                startActivity(intent);
            } else if(selectedServiceId.equals(String.valueOf(27))) {
                if (hasDmtAccess) {
                    // An onboard value other than "1" means no screen opens here; onboarding
                    // continues through permission, location reading and location request.
                    if(!AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                        // Location arrives asynchronously, so requestLocationData runs from the
                        // location callback once the fix is stored.
                        requestLocationPermission();
                    } else {
                        intent = new Intent(requireContext(), MoneyTransferRequest.class);
                        intent.putExtra("ServiceID", selectedServiceId);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("DMTStatus", true);
                    startActivity(intent);
                }
            } else if(selectedServiceId.equals(String.valueOf(16))) {
                if (hasAepsAccess) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("AEPSStatus", true);
                }
                startActivity(intent);
            } else if(selectedServiceId.equals(String.valueOf(29))) {
                if (hasAepsAccess) {
                    if(!AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                        requestLocationPermission();
                    } else {
                        intent = new Intent(requireContext(), MoneyTransferRequest.class);
                        intent.putExtra("ServiceID", selectedServiceId);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("AEPSStatus", true);
                    startActivity(intent);
                }
            } else if(selectedServiceId.equals(String.valueOf(28))) {
                // This branch checks the MATM access flag, while ids 16 and 29 use the AePS flag
                // and ids 9 and 27 the DMT flag.
                if (hasMatmAccess) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("MATMStatus", true);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Service id 1 opens the mobile recharge screen as prepaid; any other id opens operator
     * selection with the whole ServiceStatus as an extra. It is static, so it takes the fragment
     * explicitly.
     */
    public static void openService(HomeFragment3 fragment, ServiceStatus serviceStatus) {
        if (serviceStatus.getService_id().equals(String.valueOf(1))) {
            Intent intent = new Intent(fragment.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Prepaid-Mobile");
            fragment.startActivity(intent);
        } else {
            Intent intent = new Intent(fragment.requireContext(), SelectOperatorNew1.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            fragment.startActivity(intent);
        }
    }
}
