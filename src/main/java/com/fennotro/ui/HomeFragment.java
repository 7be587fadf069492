/*
 * Runs the app's home screen. It binds the dashboard views, loads wallet figures and the user's
 * profile from the server, builds service tile grids from the returned statuses, and opens
 * whatever screen a tapped tile or option needs. Server replies reach navigateAfterLogin, which
 * picks its branch from the shared currentAction field, so each request sets that field first.
 * onResume asks for the balance; while balanceVisible is still true, that reply chains into the
 * home-data request, whose reply fills HomeActivity.serviceStatuses and AppUtils.currentUser
 * before loadServiceGrids reads them. Late callbacks check attachedContext, which onAttach sets
 * and onDetach clears.
 */
package com.fennotro.ui;

import forms.FormUtils;

import app.home.actions.CloseDialogCallback;
import app.home.actions.HomeFragmentAddMoneyClickListener;
import app.home.actions.HomeFragmentAddMoneyIciciListener;
import app.home.actions.HomeFragmentCollectPayListener;
import app.home.actions.HomeFragmentFundRequestListener;
import app.home.actions.HomeFragmentHdfcBankListener;
import app.home.actions.HomeFragmentProfileQrCallback;
import app.home.actions.HomeFragmentRazorpayListener;
import app.home.actions.HomeFragmentRazorpayUpiListener;
import app.home.actions.HomeFragmentSelectUpiAppListener;
import app.home.actions.HomeFragmentUpiPaymentListener;
import app.home.actions.HomeServiceClickListener;
import app.home.actions.NoOpTaskCompleteListenerAlt;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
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
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.BankAccountOpening;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.OffersActivity1;
import com.fennotro.WebViewActivityNoToolbar;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ServiceTile;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.data.ProductImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.payment_gateway.all_upi.AllUPI;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import in.srplus.R;
import app.payment.PaymentOptionsListener;
import app.payment.WalletListener;
import app.qr.ResultCallback;
import app.network.ApiResponseHandler;
import request.ApiRequest;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import onboarding.PartnerView;

/**
 * Serves as the callback for several interfaces at once, so server replies, settings flags, wallet
 * toggles, QR results and partner onboarding all land on this one instance and act on the same
 * view fields. Each of these entry points can be called after the fragment has left its activity,
 * which is why most of them test attachedContext before touching views or resources.
 */
public class HomeFragment extends Fragment implements LoginResultCallback,
        BooleanCallback2, FlagsCallback, PaymentOptionsListener,
        WalletListener, ResultCallback, PartnerView, SettingsCallback {

    public static final int NO_OP_INDEX = 0;

    /**
     * View references below are filled by findViewById in onCreateView and are null before it
     * runs, so any code that touches them must run after the view has been created.
     */
    public ImageView profileImage;
    public TextView memberName;
    public LinearLayout addMoneyLayout, transactionHistoryLayout,
            walletSummaryLayout, moneyTransferLayout, requestLayout,
            qrLayout, transactionReportLayout, whatsappSupportLayout,
            ecommerceLayout, utiServicesLayout;
    public LinearLayout aepsLayout, dmtMoneyTransferLayout, aepsSettlementLayout,
            aepsWalletSummaryLayout, accountOpeningLayout,
            internalPaymentTransferLayout;
    public LinearLayout financialServicesLayout;

    public TextView walletBalance, aepsWalletBalance;
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid,
            utilitiesGrid, paymentGrid, financialServicesGrid;
    public TextView newsText;
    public CarouselView bannerCarousel, secondaryCarousel;
    /**
     * Each shimmer placeholder pairs with the grid of the same section. The balance branch of
     * navigateAfterLogin shows the shimmers and hides the grids just before the home-data request,
     * and the profile branch reverses that when the reply arrives.
     */
    public ShimmerFrameLayout shimmerRecharge, shimmerBillPayment, shimmerBooking,
            shimmerOthers, shimmerUtilities, shimmerPayment,
            shimmerFinancialServices;
    public TextView todaysSale;
    public TextView commission;
    /**
     * Cards wrap whole sections. loadServiceGrids hides a card when its tile list comes out empty,
     * and showOfferBanners shows or hides cardOffersSlider from the number of banners parsed.
     */
    public CardView cardRecharge, cardBillPayment, cardBooking, cardOthers,
            cardUtilities, cardPayment, cardOffersSlider, cardAeps,
            cardOffers, cardRewards, cardReferAndEarn, cardSocialMedia;
    public LinearLayout youtubeLayout, telegramLayout, instagramLayout,
            facebookLayout;

    /**
     * Set in onAttach and set back to null in onDetach; callbacks that can arrive late test it for
     * null before using requireContext or any view, because requireContext throws
     * IllegalStateException once the fragment is detached.
     */
    public Context attachedContext;

    /**
     * Replaced with a new list on every profile reply, so the news screen always receives the
     * entries from the latest reply rather than an accumulated history.
     */
    public ArrayList<NewsPanel> newsList = new ArrayList<>();

    /**
     * Created on the first getLocation call and null until then; onDetach removes location updates
     * only when both this client and locationCallback exist.
     */
    public FusedLocationProviderClient fusedLocationClient;

    /**
     * balanceVisible marks that the next balance reply must also trigger the home-data load.
     * utiRegistrationEnabled and utiCouponEnabled are forwarded as extras to UTIServices, and
     * utiEnabled decides whether the UTI tile shows; loadUtiAccess sets these three to true and
     * never back to false.
     */
    public Boolean balanceVisible = false, utiRegistrationEnabled = false,
            utiCouponEnabled = false, utiEnabled = false;

    /**
     * Stay at 0.0 until a fix arrives through getLocation's callback. startTeldevikOnboarding
     * sends them as strings, so without a fix the onboarding screen receives "0.0" for both.
     */
    public Double longitude = 0.0D;
    public Double latitude = 0.0D;
    /**
     * Replaced on each getLocation call; onDetach and the callback itself remove whichever
     * instance is current from fusedLocationClient.
     */
    public LocationCallback locationCallback;

    /**
     * Codes stored in currentAction so navigateAfterLogin can tell which request a reply belongs
     * to; every code must stay distinct. 0, the start value of currentAction, matches none of
     * them, so a reply arriving before any code has been set falls through every branch and is
     * ignored.
     */
    public final Integer ACTION_PROFILE = 1;
    public final Integer ACTION_BALANCE = 2;
    public final Integer ACTION_PAN = 3;
    public final Integer ACTION_INSURANCE = 4;
    public final Integer ACTION_WHATSAPP = 5;
    public final Integer ACTION_UTI_ACCESS = 6;
    public final Integer ACTION_PAYMENT_GATEWAY = 7;
    public final Integer ACTION_ADD_MONEY = 8;
    public final Integer ACTION_OFFERS = 9;
    public final Integer ACTION_YOUTUBE = 10;
    public final Integer ACTION_INSTAGRAM = 11;
    public final Integer ACTION_TELEGRAM = 12;
    public final Integer ACTION_FACEBOOK = 13;

    /**
     * Request code for the fine-location permission. requestPermissions receives it unboxed to an
     * int, and onRequestPermissionsResult compares it using intValue(), so both sides agree on the
     * value 101.
     */
    public final Integer locationRequestCode = 101;

    /**
     * offersLayout receives one inflated banner per offer in showOfferBanners; offersContainer is
     * hidden in onCreateView.
     */
    public LinearLayout offersLayout, offersContainer;

    /**
     * Shared between every outgoing request and navigateAfterLogin. A click handler writes the
     * matching ACTION_* code just before sending, and the reply is interpreted by whatever value
     * the field holds when it arrives. The balance branch overwrites it with ACTION_PROFILE before
     * the home-data request, and socialCallback swaps it only for the length of one dispatch.
     */
    public Integer currentAction = 0;

    /**
     * Reloads the profile photo when the callback reports true and the current user has a photo
     * file name. One copy is downloaded into this fragment's profileImage by ProfileImageTask; the
     * other goes to the activity's static profileImage through AppUtils.loadAppImage.
     * AppUtils.currentUser must already be set when this runs.
     */
    @Override
    public void onBoolean(Boolean result) {
        // The name is trimmed before the empty check, so a file name made only of spaces counts as
        // no photo and nothing is loaded.
        if (result && attachedContext != null && ! AppUtils.currentUser.getPhoto_file()
                .trim().equals("")) {
            // The download URL is the configured image base followed directly by the photo file
            // name, with no separator added here.
            new ProfileImageTask().execute(new String[]{AppConfig.IMAGE_BASE_URL + AppUtils.currentUser
                    .getPhoto_file()});
            AppUtils.loadAppImage(requireContext(), HomeActivity.profileImage, AppUtils.currentUser.getPhoto_file());
        }
    }

    /**
     * Of the eight settings flags, the add-money tile follows addMoneyStatus; the others leave
     * this screen as it is. Nothing happens once the fragment is detached.
     */
    @Override
    public void onSettingsChanged(Boolean electricityStatus, Boolean billPaymentStatus, Boolean ecommerceStatus, Boolean utiStatus, Boolean bankAccountOpeningStatus, Boolean offersStatus, Boolean internalPaymentTransferStatus, Boolean addMoneyStatus) {
        if (attachedContext != null) {
            if (addMoneyStatus) {
                addMoneyLayout.setVisibility(View.VISIBLE);
            } else {
                addMoneyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the QR tile when either wallet flag is on and hides it only when both are false.
     * Example: (false, true) makes it visible; (false, false) hides it.
     */
    @Override
    public void onWalletToggle(Boolean status1, Boolean status2) {
        if (attachedContext != null) {
            if (status1 || status2) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * QR tile visibility follows the status flag alone, and only while the fragment is attached.
     */
    @Override
    public void onResult(String result, Boolean status) {
        if (attachedContext != null) {
            if (status) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses where a money-transfer tap goes from three service flags. With at least one flag on,
     * MoneyTransferRequest opens with the request type of the first true flag in the order DMT,
     * AePS, mATM. With none on, MoneyTransferInstructions opens instead. Detached calls return at
     * once.
     */
    @Override
    public void onFlags(
            boolean dmtStatus,
            boolean aepsStatus,
            boolean matmStatus
    ) {

        if (attachedContext == null) {
            return;
        }

        Intent intent;

        // If any money transfer service enabled
        if (dmtStatus || aepsStatus || matmStatus) {

            // Starts at 0, but the if chain below always replaces it, because this block runs only
            // when at least one flag is true. Example: dmtStatus false, aepsStatus true,
            // matmStatus true gives ResultCodes.AEPS, since AePS is tested before mATM.
            Integer requestType = 0;

            if (dmtStatus) {
                requestType = ResultCodes.DMT;
            } else if (aepsStatus) {
                requestType = ResultCodes.AEPS;
            } else if (matmStatus) {
                requestType = ResultCodes.MATM;
            }

            intent = new Intent(
                    requireContext(),
                    MoneyTransferRequest.class
            );

            // Carries the string form of StatusCodes2.response to the next screen along with the
            // request type.
            intent.putExtra(
                    "Response",
                    StatusCodes2.response.toString()
            );

            intent.putExtra(
                    "RequestType",
                    requestType
            );

        } else {

            intent = new Intent(
                    requireContext(),
                    MoneyTransferInstructions.class
            );
        }

        // Both branches assign intent, so exactly one screen is started on every attached call.
        startActivity(intent);
    }

    /**
     * Shared by the money-transfer, AePS and DMT tiles. If any of the five money-transfer entries
     * in HomeActivity.serviceStatuses reports active, MoneyTransferAEPS opens directly. Otherwise
     * an ApiRequest with an empty parameter map and request code 2 is sent with this fragment as
     * its callback. The five names checked here are the ones the profile branch of
     * navigateAfterLogin adds from customer_details keys.
     */
    public void startMoneyTransferFlow() {

        if (
                ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)
                        || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)
                        || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)
                        || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)
                        || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)
        ) {

            startActivity(
                    new Intent(requireContext(), MoneyTransferAEPS.class)
            );

        } else {

            HashMap<String, String> params = new HashMap<>();

            new ApiRequest(
                    requireContext(),
                    requireActivity(),
                    params,
                    this,
                    true,
                    2
            ).send();
        }
    }

    /**
     * Calls lockDrawer on the host once the activity has been created. The cast means this
     * fragment can only be hosted by HomeActivity; any other host throws ClassCastException here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity)getActivity()).lockDrawer();
    }

    /**
     * Stores the context as the attached marker that asynchronous callbacks test; onDetach sets it
     * back to null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        attachedContext = context;

    }

    /**
     * Inflates the home layout, binds every view field, sets each section's starting visibility
     * and wires the click handlers. No data is loaded here; loading starts from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_home, container, false);

        // Set true so the first balance reply after creation also requests the home data. The
        // profile branch of navigateAfterLogin sets it false again once that data has been
        // handled.
        balanceVisible = true;

        profileImage = layout.findViewById(R.id.ivPhoto);
        memberName = layout.findViewById(R.id.tvMemberName);
        addMoneyLayout = layout.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = layout.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = layout.findViewById(R.id.wallet_summary_layout);
        moneyTransferLayout = layout.findViewById(R.id.money_transfer_layout);
        rechargeGrid = layout.findViewById(R.id.glRecharge);
        bannerCarousel = layout.findViewById(R.id.carouselView);
        newsText = layout.findViewById(R.id.tvNews);
        walletBalance = layout.findViewById(R.id.tvWalletBalance);
        shimmerRecharge = layout.findViewById(R.id.shimmer_layout);
        billPaymentGrid = layout.findViewById(R.id.glBillPayment);
        shimmerBillPayment = layout.findViewById(R.id.shimmer_layout_1);
        cardBooking = layout.findViewById(R.id.cvBooking);
        bookingGrid = layout.findViewById(R.id.glBooking);
        shimmerBooking = layout.findViewById(R.id.shimmer_layout_2);
        cardOthers = layout.findViewById(R.id.cvOthers);
        othersGrid = layout.findViewById(R.id.glOthers);
        shimmerOthers = layout.findViewById(R.id.shimmer_layout_3);
        requestLayout = layout.findViewById(R.id.request_layout);
        qrLayout = layout.findViewById(R.id.qr_layout);
        transactionReportLayout = layout.findViewById(R.id.transaction_report_layout);
        todaysSale = layout.findViewById(R.id.tvTodaysSale);
        commission = layout.findViewById(R.id.tvCommission);
        cardRecharge = layout.findViewById(R.id.cvRecharge);
        cardBillPayment = layout.findViewById(R.id.cvBillPayment);
        whatsappSupportLayout = layout.findViewById(R.id.whatsapp_support_layout);
        ecommerceLayout = layout.findViewById(R.id.ecommerce_layout);
        utiServicesLayout = layout.findViewById(R.id.uti_services_layout);
        cardAeps = layout.findViewById(R.id.aeps_layout);
        aepsLayout = layout.findViewById(R.id.aeps);
        dmtMoneyTransferLayout = layout.findViewById(R.id.dmt_money_transfer);
        aepsSettlementLayout = layout.findViewById(R.id.aeps_settlement);
        aepsWalletSummaryLayout = layout.findViewById(R.id.aeps_wallet_summary);
        aepsWalletBalance = layout.findViewById(R.id.tvAEPSWalletBalance);
        accountOpeningLayout = layout.findViewById(R.id.account_opening_layout);
        internalPaymentTransferLayout = layout.findViewById(R.id.internal_payment_transfer_layout);
        ImageView ivAddMoney = layout.findViewById(R.id.ivAddMoney);
        ImageView ivDMTAEPS = layout.findViewById(R.id.ivDMTAEPS);
        cardUtilities = layout.findViewById(R.id.cvUtilities);
        utilitiesGrid = layout.findViewById(R.id.glUtilities);
        shimmerUtilities = layout.findViewById(R.id.shimmer_layout_4);
        cardOffersSlider = layout.findViewById(R.id.cvOffersSlider);
        offersLayout = layout.findViewById(R.id.offersLayout);
        offersContainer = layout.findViewById(R.id.llOffers);
        cardOffers = layout.findViewById(R.id.cvOffers);
        cardRewards = layout.findViewById(R.id.cvRewards);
        cardReferAndEarn = layout.findViewById(R.id.cvReferAndEarn);
        cardPayment = layout.findViewById(R.id.cvPayment);
        paymentGrid = layout.findViewById(R.id.glPayment);
        shimmerPayment = layout.findViewById(R.id.shimmer_layout_5);
        secondaryCarousel = layout.findViewById(R.id.carouselView1);
        cardSocialMedia = layout.findViewById(R.id.cvSocialMedia);
        youtubeLayout = layout.findViewById(R.id.ivYoutube);
        telegramLayout = layout.findViewById(R.id.ivTelegram);
        instagramLayout = layout.findViewById(R.id.ivInstagram);
        facebookLayout = layout.findViewById(R.id.ivFacebook);
        financialServicesLayout = layout.findViewById(R.id.cvFinancialServices);
        financialServicesGrid = layout.findViewById(R.id.glFinancialServices);
        shimmerFinancialServices = layout.findViewById(R.id.shimmer_layout_6);

        // Starting visibility: sections filled from server data begin hidden, booking and others
        // begin shown, and later replies change them.
        cardAeps.setVisibility(View.GONE);
        cardBooking.setVisibility(View.VISIBLE);
        cardOthers.setVisibility(View.VISIBLE);

        cardUtilities.setVisibility(View.GONE);
        cardOffersSlider.setVisibility(View.GONE);
        offersContainer.setVisibility(View.GONE);
        cardPayment.setVisibility(View.GONE);
        secondaryCarousel.setVisibility(View.GONE);
        cardSocialMedia.setVisibility(View.GONE);
        financialServicesLayout.setVisibility(View.GONE);

        // Every action tile starts hidden. moneyTransferLayout is hidden with the others and then
        // shown again below, so it ends up visible until the profile reply sets it from the
        // service statuses.
        qrLayout.setVisibility(View.GONE);
        moneyTransferLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.GONE);
        transactionReportLayout.setVisibility(View.GONE);
        whatsappSupportLayout.setVisibility(View.GONE);
        ecommerceLayout.setVisibility(View.GONE);
        utiServicesLayout.setVisibility(View.GONE);
        accountOpeningLayout.setVisibility(View.GONE);
        internalPaymentTransferLayout.setVisibility(View.GONE);

        moneyTransferLayout.setVisibility(View.VISIBLE);

        // Add Money first asks the server which options are available. The reply reaches
        // navigateAfterLogin under ACTION_ADD_MONEY and showUpiOptions turns it into the option
        // dialog. currentAction must be set before sendRequest so that the reply is matched to
        // this action.
        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentAction = ACTION_ADD_MONEY;
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.ADD_MONEY_OPTIONS, new HashMap<>(), HomeFragment.this, Boolean.TRUE).sendRequest();
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), TransactionHistory.class));
            }
        });

        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), TransactionReport.class));
            }
        });

        walletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), WalletSummary.class));
            }
        });

        moneyTransferLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startMoneyTransferFlow();
                    }
                }
        );

        requestLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), FundRequest.class));
            }
        });

        // Hands the news from the last profile reply to NewsList. The list goes in as a
        // Serializable extra, so every NewsPanel in it must be serializable when the intent's
        // extras are written.
        newsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                intent.putExtra("NewsList", newsList);
                startActivity(intent);
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), QRActivity.class));
            }
        });

        // Support chat needs the support number from the server first. The reply is handled under
        // ACTION_WHATSAPP, which builds the chat link from its whatsapp_support value.
        whatsappSupportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentAction = ACTION_WHATSAPP;
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.WHATSAPP_SUPPORT, new HashMap<>(), HomeFragment.this, Boolean.TRUE).sendRequest();
            }
        });

        ecommerceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), EcommerceActivity.class));
            }
        });

        // UTI services open only for a user whose kyc_status equals the string form of
        // StatusCodes3.VERIFIED, and the two extras carry the flags set by loadUtiAccess. Any
        // other status shows a confirmation dialog instead; its upload button is handled by
        // HomeFragmentProfileQrCallback and its cancel button by CloseDialogCallback.
        utiServicesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.VERIFIED.toString())) {
                    Intent intent = new Intent(requireContext(), UTIServices.class);
                    intent.putExtra("uti_registration", utiRegistrationEnabled);
                    intent.putExtra("uti_coupon", utiCouponEnabled);
                    startActivity(intent);
                } else {
                    String title = getResources().getString(R.string.kyc_not_verified);
                    String message = getResources().getString(R.string.uti_kyc_not_verified_msg);
                    DialogButton uploadButton = new DialogButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new HomeFragmentProfileQrCallback(HomeFragment.this));
                    DialogButton cancelButton = new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new CloseDialogCallback());
                    new ConfirmationDialog(requireActivity(), title, message, false, uploadButton, cancelButton).show();
                }
            }
        });

        // A TextView has to be selected before a marquee ellipsize setting from the layout will
        // scroll, so the news strip is selected once here.
        newsText.setSelected(true);

        // The AePS and DMT tiles share the money-transfer path, so all three tiles route the same
        // way through startMoneyTransferFlow.
        aepsLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startMoneyTransferFlow();
                    }
                }
        );

        dmtMoneyTransferLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startMoneyTransferFlow();
                    }
                }
        );

        // AePS settlement and AePS wallet summary each show the service_not_active toast when
        // ServiceStatus reports the "AePS" entry as off.
        aepsSettlementLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.service_not_active));
                }
            }
        });

        aepsWalletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.service_not_active));
                }
            }
        });

        accountOpeningLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), BankAccountOpening.class));
            }
        });

        internalPaymentTransferLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), RTToRTTransfer.class));
            }
        });

        cardOffers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), OffersActivity1.class));
            }
        });

        cardRewards.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), Rewards.class));
            }
        });

        cardReferAndEarn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), ReferAndEarn.class));
            }
        });

        // Applies the shared press effect to all listed views in one call.
        ViewUtils.applyClickEffect(newsText, addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, moneyTransferLayout, requestLayout, qrLayout, ecommerceLayout, aepsLayout, dmtMoneyTransferLayout, aepsSettlementLayout, aepsWalletSummaryLayout, accountOpeningLayout, internalPaymentTransferLayout, cardOffers, cardRewards, cardReferAndEarn);

        youtubeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each social button passes its own action with the shared SOCIAL_MEDIA request,
                // because the response format is the same for all four.
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialCallback(ACTION_YOUTUBE), Boolean.TRUE).sendRequest();
            }
        });

        telegramLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialCallback(ACTION_TELEGRAM), Boolean.TRUE).sendRequest();
            }
        });

        instagramLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialCallback(ACTION_INSTAGRAM), Boolean.TRUE).sendRequest();
            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(), socialCallback(ACTION_FACEBOOK), Boolean.TRUE).sendRequest();
            }
        });

        return layout;
    }

    /**
     * Wraps the fragment's own navigateAfterLogin so that a social-media reply is dispatched under
     * its own action without leaving that action behind: currentAction is swapped to the given
     * code for the call and then restored. Example: with currentAction at ACTION_BALANCE and a
     * reply for ACTION_TELEGRAM arriving, the dispatch runs the Telegram branch, and currentAction
     * is ACTION_BALANCE again afterwards.
     */
    private LoginResultCallback socialCallback(final Integer action) {
        return new LoginResultCallback() {
            public void navigateAfterLogin(String response, boolean isError) {
                Integer saved = currentAction;
                currentAction = action;
                HomeFragment.this.navigateAfterLogin(response, isError);
                currentAction = saved;
            }
        };
    }

    /**
     * Clears attachedContext first so pending callbacks treat the fragment as gone, then stops
     * location updates if getLocation ever registered them; without this the location callback
     * could keep receiving fixes after detachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        attachedContext = null;

        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Handles only the location request code. A grant starts getLocation. A denial for which the
     * system still wants a rationale shows the explanation dialog again. A denial without a
     * rationale, as after the user has chosen not to be asked again, ends the flow silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationRequestCode.intValue()) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestLocationPermission();
            }
        }
    }

    /**
     * Builds the add-money choice dialog. Each of eight option rows is shown or hidden by its own
     * flag, some rows get message text from the arguments, and each row's click handler receives
     * this fragment and the dialog. The bank row has no flag and keeps the visibility set in the
     * layout. Callers pass false for any option they do not offer.
     */
    public void showAddMoneyDialog(Boolean upiStatus, Boolean upiAppsStatus, Boolean paymentGatewayStatus, Boolean iciciStatus, Boolean collectPayStatus, String upiMessage, String upiAppsMessage, String paymentGatewayMessage, String iciciMessage, Boolean vpaStatus, Boolean upiGatewayStatus, String upiGatewayMessage, Boolean hdfcStatus) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
        View background = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = background.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = background.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = background.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = background.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = background.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = background.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaLayout = background.findViewById(R.id.vpa_layout);
        RoundRectView upiGatewayLayout = background.findViewById(R.id.upi_gateway_layout);
        RoundRectView hdfcLayout = background.findViewById(R.id.hdfc_layout);

        TextView tvUPIMsg = background.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = background.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = background.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = background.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = background.findViewById(R.id.tvICICIMsg);
        TextView tvVPAMsg = background.findViewById(R.id.tvVPAMsg);
        TextView tvUPIGatewayMsg = background.findViewById(R.id.tvUPIGatewayMsg);
        TextView tvHDFCMsg = background.findViewById(R.id.tvHDFCMsg);

        tvUPIMsg.setText(upiMessage);
        tvUPIAppMsg.setText(upiAppsMessage);
        tvPaymentGatewayMsg.setText(paymentGatewayMessage);
        tvICICIMsg.setText(iciciMessage);
        // The VPA and hdfc rows get no message text; only their flags decide whether they appear.
        tvVPAMsg.setText("");
        tvUPIGatewayMsg.setText(upiGatewayMessage);
        tvHDFCMsg.setText("");

        if (upiStatus) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (upiAppsStatus) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (paymentGatewayStatus) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (iciciStatus) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (collectPayStatus) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        if (vpaStatus) {
            vpaLayout.setVisibility(View.VISIBLE);
        } else {
            vpaLayout.setVisibility(View.GONE);
        }

        if (upiGatewayStatus) {
            upiGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            upiGatewayLayout.setVisibility(View.GONE);
        }

        if (hdfcStatus) {
            hdfcLayout.setVisibility(View.VISIBLE);
        } else {
            hdfcLayout.setVisibility(View.GONE);
        }

        alertDialog.setView(background);

        AlertDialog dialog = alertDialog.create();

        // A transparent window background lets the rounded layout show without the dialog's
        // default frame. getWindow returns a window here because the dialog has already been
        // created.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        upiLayout.setOnClickListener(new HomeFragmentAddMoneyClickListener(this, dialog));

        bankLayout.setOnClickListener(new HomeFragmentFundRequestListener(this, dialog));

        upiAppsLayout.setOnClickListener(new HomeFragmentSelectUpiAppListener(this, dialog));

        paymentGatewayLayout.setOnClickListener(new HomeFragmentRazorpayListener(this, dialog));

        iciciLayout.setOnClickListener(new HomeFragmentAddMoneyIciciListener(this, dialog));

        collectPayLayout.setOnClickListener(new HomeFragmentCollectPayListener(this, dialog));

        vpaLayout.setOnClickListener(new HomeFragmentRazorpayUpiListener(this, dialog));

        upiGatewayLayout.setOnClickListener(new HomeFragmentUpiPaymentListener(this, dialog));

        hdfcLayout.setOnClickListener(new HomeFragmentHdfcBankListener(this, dialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayLayout, upiGatewayLayout);
    }

    /**
     * Downloads one image URL, passed as the first element of a String array, on a background
     * thread and shows it in profileImage. Any failure while opening or decoding is printed and
     * yields a null bitmap, which onPostExecute still applies, leaving profileImage empty. Nothing
     * is applied once the fragment is detached.
     */
    public class ProfileImageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] args) {
            // execute must be given a String[]; because varargs passes that array through as args,
            // the cast succeeds, while any other array type would throw ClassCastException.
            String imageURL = ((String[]) args)[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(imageURL)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (attachedContext != null) {
                profileImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Feeds a GridView of extra services. Each row shows its tile's icon and name. When tapped,
     * the row opens SelectOperatorNew with a ServiceID string and the name's string resource id,
     * or shows a coming_soon toast when the name matches none of the known services.
     */
    public class MoreServicesAdapter extends ArrayAdapter<ServiceTile> {

        final Context context;
        final ArrayList<ServiceTile> items;
        final int layoutId;

        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView imageView = row.findViewById(R.id.imageView);
            TextView textView = row.findViewById(R.id.textView);

            ServiceTile serviceItem2 = items.get(i);
            imageView.setImageResource(serviceItem2.icon);
            textView.setText(serviceItem2.name);

            row.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            // serviceId and serviceName are final and assigned once in each
                            // branch. The else branch returns, so both are definitely assigned
                            // wherever they are read below.
                            final int serviceId;
                            final int serviceName;
                            // Names are tested in order and the first match wins. ServiceID goes
                            // as a String while ServiceName goes as an int resource id, so the
                            // receiving screen must read each with the matching type. Example: a
                            // tile whose name matches R.string.water yields ServiceID "14".
                            if (FormUtils.isMenuItem(HomeFragment.this, R.string.fastag, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 19;
                                serviceName = R.string.fastag;
                            } else if (serviceItem2.name.equals(getResources().getString(R.string.google_play_store))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 18;
                                serviceName = R.string.google_play_store;
                            } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.broadband, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 10;
                                serviceName = R.string.broadband;
                            } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.credit_card, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 11;
                                serviceName = R.string.credit_card;
                            } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.loan_emi, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 12;
                                serviceName = R.string.loan_emi;
                            } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.cable_tv, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 13;
                                serviceName = R.string.cable_tv;
                            } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.water, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 14;
                                serviceName = R.string.water;
                            } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.utilities_payments, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 20;
                                serviceName = R.string.utilities_payments;
                            } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.gas, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 7;
                                serviceName = R.string.gas;
                            } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.landline, serviceItem2.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                serviceId = 5;
                                serviceName = R.string.landline;
                            } else {
                                AppUtils.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                                return;
                            }

                            intent.putExtra(
                                    "ServiceID",
                                    String.valueOf(serviceId)
                            );
                            intent.putExtra("ServiceName", serviceName);
                            startActivity(intent);
                        }
                    }
            );

            return row;
        }

        /**
         * Passes more_services_view to ArrayAdapter and keeps the same id for getView's own
         * inflation.
         */
        public MoreServicesAdapter(Context context, ArrayList<ServiceTile> items) {
            super(context, R.layout.more_services_view, items);
            this.context = context;
            layoutId = R.layout.more_services_view;
            this.items = items;
        }
    }

    /**
     * Rebuilds the four tile grids. The recharge and bill-payment grids include a tile only when
     * HomeActivity.serviceStatuses reports that service active, so this must run after the profile
     * reply has filled the list. Booking and others always get four fixed tiles. A grid whose list
     * ends empty has its card hidden. The whole body sits in one try, so an exception in one grid
     * stops the grids after it.
     */
    public void loadServiceGrids() {
        try {

            ArrayList<ServiceTile> rechargeList = new ArrayList<>();
            // Statuses are looked up by exact names such as "Prepaid-Mobile" and "GAS", which must
            // match the service names the server sends.
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus serviceStatus = ServiceStatus.getService("Prepaid-Mobile", HomeActivity.serviceStatuses);
                rechargeList.add(new ServiceTile(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                rechargeList.add(new ServiceTile(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                rechargeList.add(new ServiceTile(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                rechargeList.add(new ServiceTile(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }


            // Each grid is cleared before it is refilled, so a second profile reply replaces the
            // tiles instead of appending a second set.
            rechargeGrid.removeAllViews();
            if (rechargeList.size() > 0) {
                for (int i = 0; i < rechargeList.size(); i++) {
                    final View photoView = LayoutInflater.from(
                            requireContext()
                    )
                            .inflate(
                                    R.layout.gridlayout_item,
                                    null
                            );

                    ImageView imageView = photoView.findViewById(R.id.imageView);
                    TextView textView = photoView.findViewById(R.id.textView);

                    RoundRectView tagView = photoView.findViewById(R.id.tagView);
                    TextView tvTag = photoView.findViewById(R.id.tvTag);

                    final ServiceTile serviceItem2 = rechargeList.get(i);
                    tagView.setVisibility(View.GONE);
                    // A tile that carries a server image name loads it from SERVICE_IMAGES;
                    // otherwise the bundled icon resource is used.
                    if (serviceItem2.image != null) {
                        AppUtils.loadRawImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceItem2.image);
                    } else {
                        imageView.setImageResource(serviceItem2.icon);
                    }
                    textView.setText(serviceItem2.name);

                    photoView.setOnClickListener(
                    new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                // Matches the tapped tile's name against string resources. Both
                                // the prepaid name and the mobile_recharge name open
                                // MobileActivity with ServiceType "Prepaid-Mobile". A name
                                // matching none of the branches returns without opening anything.
                                if (
                                        FormUtils.isMenuItem(HomeFragment.this, R.string.prepaid, serviceItem2.name) ||
                                        FormUtils.isMenuItem(HomeFragment.this, R.string.mobile_recharge, serviceItem2.name)
                                ){
                                    intent = new Intent(requireContext(), MobileActivity.class);
                                    intent.putExtra("ServiceType", "Prepaid-Mobile");
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.postpaid, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), MobileActivity.class);
                                    intent.putExtra("ServiceType", "Postpaid-Mobile");
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.dth, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), DTHActivity.class);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.landline, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), Landline.class);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.new_dth_connection, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    intent.putExtra("ServiceID", "26");
                                    intent.putExtra("ServiceName", R.string.new_dth_connection);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.google_play_store, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    intent.putExtra("ServiceID", "18");
                                    intent.putExtra("ServiceName", R.string.google_play_store);
                                } else {
                                    return;
                                }

                                startActivity(intent);
                            }
                        }
                    );

                    ViewUtils.applyClickEffect(photoView);

                    // A weight of 1 on an undefined column together with width 0 makes GridLayout
                    // split the row evenly between columns instead of sizing each tile to its
                    // content. Margins are 5 pixels on each side.
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.setMargins(5, 5, 5, 5);
                    layoutParams.width = 0;
                    rechargeGrid.addView(photoView, layoutParams);
                }
            } else {
                // An empty recharge list hides the whole card rather than leaving an empty grid on
                // screen.
                cardRecharge.setVisibility(View.GONE);
            }

            ArrayList<ServiceTile> billPaymentList = new ArrayList<>();

            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                ServiceStatus serviceStatus = ServiceStatus.getService("Electricity", HomeActivity.serviceStatuses);
                billPaymentList.add(new ServiceTile(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                ServiceStatus serviceStatus = ServiceStatus.getService("GAS", HomeActivity.serviceStatuses);
                billPaymentList.add(new ServiceTile(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                ServiceStatus serviceStatus = ServiceStatus.getService("Insurance", HomeActivity.serviceStatuses);
                billPaymentList.add(new ServiceTile(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                billPaymentList.add(new ServiceTile(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }


            billPaymentGrid.removeAllViews();
            // Same tile-building steps as the recharge grid: clear first, add one weighted tile
            // per active service, and hide cardBillPayment when no bill service is active.
            if (billPaymentList.size() > 0) {
                for (int i = 0; i < billPaymentList.size(); i++) {
                    final View photoView = LayoutInflater.from(
                            requireContext()
                    )
                            .inflate(
                                    R.layout.gridlayout_item,
                                    null
                            );

                    ImageView imageView = photoView.findViewById(R.id.imageView);
                    TextView textView = photoView.findViewById(R.id.textView);

                    RoundRectView tagView = photoView.findViewById(R.id.tagView);
                    TextView tvTag = photoView.findViewById(R.id.tvTag);

                    final ServiceTile serviceItem2 = billPaymentList.get(i);
                    tagView.setVisibility(View.GONE);
                    if (serviceItem2.image != null) {
                        AppUtils.loadRawImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceItem2.image);
                    } else {
                        imageView.setImageResource(serviceItem2.icon);
                    }
                    textView.setText(serviceItem2.name);

                    photoView.setOnClickListener(
                    new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent;
                                // Electricity, gas and insurance open their own screens, and
                                // broadband shows the coming_soon toast. An unmatched name returns
                                // without action.
                                if (FormUtils.isMenuItem(HomeFragment.this, R.string.electricity, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), Electricity.class);
                                } else if (serviceItem2.name.equals(getResources().getString(R.string.gas))) {
                                    intent = new Intent(requireContext(), Gas.class);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.insurance, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), Insurance.class);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.broadband, serviceItem2.name)) {
                                    AppUtils.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                                    return;
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.more, serviceItem2.name)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                                    View photoView = LayoutInflater.from(requireContext()).inflate(R.layout.more_services_layout, null);

                                    GridView gridView = photoView.findViewById(R.id.gvServices);

                                    ArrayList<ServiceTile> serviceItems = new ArrayList<>();

                                    MoreServicesAdapter adapter = new MoreServicesAdapter(requireContext(), serviceItems);
                                    gridView.setAdapter(adapter);

                                    builder.setView(photoView);
                                    builder.create().show();
                                    return;
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.google_play_store, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), GooglePlayStore.class);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.fastag, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    intent.putExtra("ServiceID", "19");
                                    intent.putExtra("ServiceName", R.string.fastag);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.loan_emi, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    intent.putExtra("ServiceID", "12");
                                    intent.putExtra("ServiceName", R.string.loan_emi);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.water, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    intent.putExtra("ServiceID", "14");
                                    intent.putExtra("ServiceName", R.string.water);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.credit_card, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    intent.putExtra("ServiceID", "11");
                                    intent.putExtra("ServiceName", R.string.credit_card);
                                } else if (FormUtils.isMenuItem(HomeFragment.this, R.string.cable_tv, serviceItem2.name)) {
                                    intent = new Intent(requireContext(), SelectOperatorNew.class);
                                    intent.putExtra("ServiceID", "13");
                                    intent.putExtra("ServiceName", R.string.cable_tv);
                                } else {
                                    return;
                                }

                                startActivity(intent);
                            }
                        }
                    );

                    ViewUtils.applyClickEffect(photoView);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.setMargins(5, 5, 5, 5);
                    layoutParams.width = 0;
                    billPaymentGrid.addView(photoView, layoutParams);
                }
            } else {
                cardBillPayment.setVisibility(View.GONE);
            }

            // Booking tiles are fixed and do not depend on service statuses; tapping any of the
            // four names only shows the coming_soon toast.
            ArrayList<ServiceTile> bookingList = new ArrayList<>();
            bookingList.add(
                    new ServiceTile(
                            R.drawable.ic_baseline_hotel_24,
                            getResources().getString(R.string.hotel)
                    )
            );
            bookingList.add(
                    new ServiceTile(
                            R.drawable.ic_baseline_flight_24,
                            getResources().getString(R.string.flight)
                    )
            );
            bookingList.add(
                    new ServiceTile(
                            R.drawable.ic_baseline_directions_bus_24,
                            getResources().getString(R.string.bus)
                    )
            );
            bookingList.add(
                    new ServiceTile(
                            R.drawable.ic_baseline_train_24,
                            getResources().getString(R.string.railway)
                    )
            );


            bookingGrid.removeAllViews();
            if (bookingList.size() > 0) {
                for (int i = 0; i < bookingList.size(); i++) {
                    final View itemView = LayoutInflater.from(
                            requireContext()
                    )
                            .inflate(
                                    R.layout.gridlayout_item,
                                    null
                            );

                    ImageView imageView = itemView.findViewById(R.id.imageView);
                    TextView textView = itemView.findViewById(R.id.textView);

                    final ServiceTile serviceItem2 = bookingList.get(i);
                    imageView.setImageResource(serviceItem2.icon);
                    textView.setText(serviceItem2.name);

                    itemView.setOnClickListener(
                    new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (
                                        FormUtils.isMenuItem(HomeFragment.this, R.string.hotel, serviceItem2.name)
                                        || serviceItem2.name.equals(getResources().getString(R.string.flight))
                                        || FormUtils.isMenuItem(HomeFragment.this, R.string.bus, serviceItem2.name)
                                        || FormUtils.isMenuItem(HomeFragment.this, R.string.railway, serviceItem2.name)
                                ) {
                                    AppUtils.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                                }
                            }
                        }
                    );

                    ViewUtils.applyClickEffect(itemView);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.setMargins(5, 5, 5, 5);
                    layoutParams.width = 0;
                    bookingGrid.addView(itemView, layoutParams);
                }
            } else {
                cardBooking.setVisibility(View.GONE);
            }

            // Others tiles are fixed as well. PAN and new insurance both request
            // ApiUrls.SERVICE_LINKS and differ only in their ACTION code, so navigateAfterLogin
            // reads the "pan" or the "insurance" link from the same kind of reply.
            ArrayList<ServiceTile> othersList = new ArrayList<>();

            othersList.add(
                    new ServiceTile(
                            R.drawable.ic_card,
                            getResources().getString(R.string.pan_card_uti)
                    )
            );
            othersList.add(
                    new ServiceTile(
                            R.drawable.insurance,
                            getResources().getString(R.string.new_insurance)
                    )
            );
            othersList.add(
                    new ServiceTile(
                            R.drawable.ic_baseline_account_balance_24,
                            getResources().getString(R.string.bank_account_opening)
                    )
            );
            othersList.add(
                    new ServiceTile(
                            R.drawable.ic_baseline_account_balance_wallet_24,
                            getResources().getString(R.string.paytm_wallet)
                    )
            );

            othersGrid.removeAllViews();
            if (othersList.size() > 0) {
                for (int i = 0; i < othersList.size(); i++) {
                    // Others tiles use gridlayout_item_1 instead of gridlayout_item, and unlike
                    // the first two grids they set no tag view and no server image.
                    final View itemView = LayoutInflater.from(
                            requireContext()
                    )
                            .inflate(
                                    R.layout.gridlayout_item_1,
                                    null
                            );

                    ImageView imageView = itemView.findViewById(R.id.imageView);
                    TextView textView = itemView.findViewById(R.id.textView);

                    final ServiceTile serviceItem2 = othersList.get(i);
                    imageView.setImageResource(serviceItem2.icon);
                    textView.setText(serviceItem2.name);

                    itemView.setOnClickListener(
                    new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each branch sets its ACTION code before sending, because the
                                // reply is dispatched by whatever currentAction holds when it
                                // arrives.
                                if (FormUtils.isMenuItem(HomeFragment.this, R.string.pan_card_uti, serviceItem2.name)) {
                                    currentAction = ACTION_PAN;
                                    new ApiRequestTask(
                                            requireContext(),
                                            requireActivity(),
                                            ApiUrls.SERVICE_LINKS,
                                            new HashMap<>(),
                                            HomeFragment.this,
                                            true
                                    ).sendRequest();
                                } else if (serviceItem2.name.equals(getResources().getString(R.string.new_insurance))) {
                                    currentAction = ACTION_INSURANCE;
                                    new ApiRequestTask(
                                            requireContext(),
                                            requireActivity(),
                                            ApiUrls.SERVICE_LINKS,
                                            new HashMap<>(),
                                            HomeFragment.this,
                                            true
                                    ).sendRequest();
                                } else if (
                                        FormUtils.isMenuItem(HomeFragment.this, R.string.bank_account_opening, serviceItem2.name)
                                        || FormUtils.isMenuItem(HomeFragment.this, R.string.paytm_wallet, serviceItem2.name)
                                        || FormUtils.isMenuItem(HomeFragment.this, R.string.fastag, serviceItem2.name)
                                ) {
                                    AppUtils.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                                }
                            }
                        }
                    );

                    ViewUtils.applyClickEffect(itemView);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.setMargins(5, 5, 5, 5);
                    layoutParams.width = 0;
                    othersGrid.addView(itemView, layoutParams);
                }
            } else {
                cardOthers.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the notification image and shows it in a dialog that cannot be cancelled by the
     * back key or an outside tap; the close icon gets a DismissOnClickListener for the dialog.
     * After showing, it sets HomeActivity.initialized to false, so the profile branch skips the
     * image alert on later home-data replies until that flag is set again. A failed download still
     * opens the dialog with no image.
     */
    public class ImageAlertTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] args) {
            String imageURL = ((String[]) args)[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(imageURL)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (attachedContext != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
                View background = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView ivClose = background.findViewById(R.id.ivClose);
                ImageView imageView = background.findViewById(R.id.imageView);

                imageView.setImageBitmap(bitmap);

                alertDialog.setView(background);
                alertDialog.setCancelable(false);

                AlertDialog dialog = alertDialog.create();

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                ivClose.setOnClickListener(new DismissOnClickListener(dialog));

                HomeActivity.initialized = false;
            }
        }
    }

    /**
     * Fetches one location fix. It checks the device location settings against a request built by
     * com.fennotro.ViewUtils and, when they pass, registers locationCallback, which removes itself
     * on the first result and stores the coordinates. When the check fails with a resolvable
     * status, the system settings dialog is started through the activity with request code 100.
     */
    public void getLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext());
        SettingsClient client = LocationServices.getSettingsClient(requireContext());

        // Built anew on each call and stored in the field, so onDetach and the callback itself
        // always remove the instance that is currently registered.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A result delivered after onDetach only unregisters, because requireContext below
                // would throw IllegalStateException once the fragment is detached.
                if (attachedContext == null) {
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    return;
                }
                Location location = locationResult.getLastLocation();
                // Updates are removed on the first result, so the request acts as a one-shot fix.
                // The completion listener is registered against the activity, so the Task API
                // drops it when that activity stops.
                fusedLocationClient.removeLocationUpdates(locationCallback)
                        .addOnCompleteListener(requireActivity(), new NoOpTaskCompleteListenerAlt());

                // A null last location keeps the previous coordinates, 0.0 at first, and only
                // shows a toast.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Declared final so the anonymous success listener can capture it; the same request object
        // serves both the settings check and the update registration.
        final LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000L, 5000L, LocationRequest.PRIORITY_HIGH_ACCURACY);
        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, client)
                .addOnSuccessListener(requireActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Looper.myLooper() returns the looper of the thread running this
                        // listener. Listeners registered with an activity run on the main thread,
                        // so location results are delivered there.
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(requireActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Relies on the settings task failing with an ApiException; the status
                        // code it carries selects the case below.
                        int statusCode = ((ApiException) e).getStatusCode();

                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The resolution is started through the activity, so the
                                    // outcome for request code 100 is delivered to the activity's
                                    // onActivityResult, not to this fragment's.
                                    rae.startResolutionForResult(requireActivity(), 100);
                                } catch (IntentSender.SendIntentException sie) {
                                    AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;

                            // Settings that cannot be changed on this device show gps_not_enabled;
                            // any other status code falls through the switch with no feedback.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                AppUtils.showToast(requireContext(), getResources().getString(R.string.gps_not_enabled));
                                break;
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent data
    ) {

        super.onActivityResult(requestCode, resultCode, data);

        // 999 matches the onboarding launch in startTeldevikOnboarding. Only the message extra is
        // used; the status and response extras are read and discarded.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            data.getBooleanExtra("status", false);
            data.getIntExtra("response", 0);
            String message = data.getStringExtra("message");

            AppUtils.showToast(requireContext(), message);
        }
    }

    /**
     * Launches the partner onboarding HostActivity with the partner values received as arguments,
     * plus the current user's mobile, business name and email and the last stored coordinates.
     * Coordinates go as strings, so without a fix from getLocation they read "0.0". The result
     * returns to onActivityResult under request code 999.
     */
    @Override
    public void startTeldevikOnboarding(
            String pId,
            String pApiKey,
            String mCode
    ) {

        Intent intent = new Intent(requireContext(), HostActivity.class);

        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey", pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", String.valueOf(latitude));
        intent.putExtra("lng", String.valueOf(longitude));
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());

        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animation when the onboarding
        // screen opens.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_ANIMATION
        );

        startActivityForResult(intent, 999);
    }

    /**
     * Uses the same download-and-decode steps as ProfileImageTask, but the target ImageView comes
     * from the constructor. A failed download sets a null bitmap on it, and nothing is set once
     * the fragment is detached.
     */
    public class ImageLoadTask extends AsyncTask {

        public final ImageView imageView;

        @Override
        protected Object doInBackground(Object[] args) {
            String imageURL = ((String[]) args)[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(imageURL)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (attachedContext != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Turns the add-money options reply into the add-money dialog. "upi" and "upi_apps" are
     * required and count as enabled only when exactly "1"; "upi_gateway" and its message are
     * optional and default to off and empty. Gateway, icici, collect-pay, VPA and hdfc options are
     * always passed as off. Example: {"upi":"1","upi_apps":"0","upi_msg":"a","upi_app_msg":"b"}
     * shows the UPI row with text a and hides the apps row. A missing required key is printed and
     * no dialog appears.
     */
    public void showUpiOptions(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Boolean upiStatus = jsonObject.getString("upi").equals("1");
            Boolean upiAppsStatus = jsonObject.getString("upi_apps").equals("1");
            String upi_msg = jsonObject.getString("upi_msg");
            String upi_app_msg = jsonObject.getString("upi_app_msg");

            Boolean upiGatewayStatus = false;

            if (jsonObject.has("upi_gateway")) {
                upiGatewayStatus = jsonObject.getString("upi_gateway").equals("1");
            }

            String upi_gateway_msg = "";
            if (jsonObject.has("upi_gateway_msg")) {
                upi_gateway_msg = jsonObject.getString("upi_gateway_msg");
            }

            showAddMoneyDialog(upiStatus, upiAppsStatus, false, false, false, upi_msg, upi_app_msg, "", "", false, upiGatewayStatus, upi_gateway_msg, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only the UPI and UPI-apps flags together with the four message strings. The pg,
     * icici, collect-pay, VPA and gateway options are passed as off whatever the arguments say.
     * Ignored once the fragment is detached.
     */
    @Override
    public void onPaymentOptions(Boolean upi, Boolean upi_apps, Boolean pg, Boolean icici, Boolean collectPay, Boolean vpaStatus, String upi_msg, String upi_apps_msg, String pg_msg, String icici_msg, Boolean upiGatewayStatus, String upiGatewayMsg) {
        if (attachedContext != null) {
            showAddMoneyDialog(upi, upi_apps, false, false, false, upi_msg, upi_apps_msg, pg_msg, icici_msg, false, false, "", false);
        }
    }

    /**
     * Builds the larger add-money dialog from a gateway-options reply, reading each flag as on
     * only for "1". Several message keys have a second, fallback name chosen with has(), so either
     * reply shape is read. Row visibility then follows the flags, and gateway rows can appear only
     * when pgw_status is on. Each row closes the dialog before opening its screen.
     */
    public void showPaymentGatewayOptions(String response) {

        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
            JSONObject jsonObject = new JSONObject(response);

            Boolean upi_status = jsonObject.getString("upi").equals("1");
            Boolean upiAppsStatus = jsonObject.getString("upi_apps").equals("1");
            String upi_msg = jsonObject.getString("upi_msg");
            String upi_app_msg = jsonObject.getString("upi_app_msg");

            Boolean pgwStatus = jsonObject.getString("pgw_status").equals("1");

            Boolean netbanking = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean upi = jsonObject.getString("pgw_upi").equals("1");
            // Example: a reply with "pgw_card":"1" and no "pgw_debit_card" reads the fallback key
            // and enables the debit-card row. If neither key exists, getString throws and the
            // whole dialog is skipped.
            String pgDebitCardKey = "pgw_debit_card";
            if (!jsonObject.has(pgDebitCardKey)) {
                pgDebitCardKey = "pgw_card";
            }
            Boolean debit_card = jsonObject.getString(pgDebitCardKey).equals("1");
            Boolean credit_card = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean wallet = jsonObject.getString("pgw_wallet").equals("1");
            String pgw_msg = jsonObject.getString("pgw_msg");
            String ccKey = "pg_cc_message";
            if (!jsonObject.has(ccKey)) {
                ccKey = "cc_msg";
            }
            String cc_msg = jsonObject.getString(ccKey);
            // Debit-card text has no second key name; when pg_dc_message is absent, the generic
            // pgw_msg is shown instead.
            String dc_msg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pgw_msg;
            String nbKey = "pg_nb_message";
            if (!jsonObject.has(nbKey)) {
                nbKey = "nb_msg";
            }
            String nb_msg = jsonObject.getString(nbKey);
            String upiKey = "pg_upi_message";
            if (!jsonObject.has(upiKey)) {
                upiKey = "pg_upi_msg";
            }
            String pg_upi_msg = jsonObject.getString(upiKey);
            String walletKey = "pg_wallet_message";
            if (!jsonObject.has(walletKey)) {
                walletKey = "wallet_msg";
            }
            String wallet_msg = jsonObject.getString(walletKey);

            // The VPA flag, its message and the VPA address are optional: a missing flag keeps the
            // VPA row hidden, and a missing message or address defaults to an empty string.
            Boolean vpaStatus = false;
            if (jsonObject.has("cashfree_vpa")) {
                vpaStatus = jsonObject.getString("cashfree_vpa").equals("1");
            }

            String vpa_msg = "";
            if (jsonObject.has("cashfree_vpa_msg")) {
                vpa_msg = jsonObject.getString("cashfree_vpa_msg");
            }

            String vpa = "";
            if (jsonObject.has("vpa")) {
                vpa = jsonObject.getString("vpa");
            }

            View background = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upiLayout = background.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = background.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = background.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = background.findViewById(R.id.icici_layout);
            RoundRectView collectPayLayout = background.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pgUPIlayout = background.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCCLayout = background.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDCLayout = background.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNBLayout = background.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWalletLayout = background.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaLayout = background.findViewById(R.id.vpa_layout);
            RoundRectView allUPILayout = background.findViewById(R.id.all_upi_layout);
            RoundRectView upiGatewayLayout = background.findViewById(R.id.upi_gateway_layout);

            TextView tvUPIMsg = background.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = background.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = background.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = background.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = background.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = background.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = background.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = background.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = background.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = background.findViewById(R.id.tvVPAMsg);
            TextView tvAllUPIMsg = background.findViewById(R.id.tvAllUPIMsg);
            TextView tvUPIGatewayMsg = background.findViewById(R.id.tvUPIGatewayMsg);

            tvUPIMsg.setText(upi_msg);
            tvUPIAppMsg.setText(upi_app_msg);
            tvICICIMsg.setText(""); // ICICI message
            tvPGUPIMsg.setText(pg_upi_msg); // PG UPI message
            tvPGCCMsg.setText(cc_msg); // PG Credit message
            tvPGDCMsg.setText(dc_msg); // PG Debit message
            tvPGNBMsg.setText(nb_msg); // PG NB message
            tvPGWalletMsg.setText(wallet_msg); // PG Wallet message
            tvVPAMsg.setText(vpa_msg); // VPA message
            tvAllUPIMsg.setText("");
            tvUPIGatewayMsg.setText("");


            if (upi_status) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upiAppsStatus) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // The icici, collect-pay, all-UPI and UPI-gateway rows are always hidden in this
            // dialog, whatever the reply holds.
            iciciLayout.setVisibility(View.GONE);  //Icici Bank Gone
            collectPayLayout.setVisibility(View.GONE); //Collect & Pay Gone

            // With pgw_status off, all five gateway rows are hidden even when their own flags are
            // "1".
            if (pgwStatus) {
                if (upi) {
                    pgUPIlayout.setVisibility(View.VISIBLE);
                } else {
                    pgUPIlayout.setVisibility(View.GONE);
                }

                if (credit_card) {
                    if (credit_card) {
                        pgCCLayout.setVisibility(View.VISIBLE);
                    } else {
                        pgCCLayout.setVisibility(View.GONE);
                    }
                } else {
                    pgCCLayout.setVisibility(View.GONE);
                }

                if (debit_card) {
                    pgDCLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDCLayout.setVisibility(View.GONE);
                }

                if (netbanking) {
                    pgNBLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNBLayout.setVisibility(View.GONE);
                }

                if (wallet) {
                    pgWalletLayout.setVisibility(View.VISIBLE);
                } else {
                    pgWalletLayout.setVisibility(View.GONE);
                }
            } else {
                pgUPIlayout.setVisibility(View.GONE);
                pgCCLayout.setVisibility(View.GONE);
                pgDCLayout.setVisibility(View.GONE);
                pgNBLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            if (vpaStatus) {
                vpaLayout.setVisibility(View.VISIBLE);
            } else {
                vpaLayout.setVisibility(View.GONE);
            }

            allUPILayout.setVisibility(View.GONE); //All UPI Gone
            upiGatewayLayout.setVisibility(View.GONE); //UPI Gone

            alertDialog.setView(background);

            AlertDialog dialog = alertDialog.create();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();

            // Plain wallet rows open AddMoney, FundRequest and SelectUPIApp. The gateway rows all
            // open AddMoneyCashfree and differ only in which boolean extra they set to true, such
            // as "credit_card" or "netbanking".
            upiLayout.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(
                                    new Intent(
                                            requireContext(),
                                            AddMoney.class
                                    )
                            );
                        }
                    }
            );

            bankLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), FundRequest.class));
                }
            });

            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), SelectUPIApp.class));
                }
            });

            iciciLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), AddMoneyICICI.class));
                }
            });

            collectPayLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), CollectPayRequest.class));
                }
            });

            pgUPIlayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pgCCLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDCLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNBLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            // vpa is reassigned above, so an effectively final copy is needed for the anonymous
            // listener to capture it.
            String finalVpa = vpa;
            vpaLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", finalVpa);
                    startActivity(intent);
                }
            });

            allUPILayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), AllUPI.class));
                }
            });

            upiGatewayLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(requireContext(), UpiPayment.class));
                }
            });

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, pgUPIlayout, pgCCLayout, pgDCLayout, pgNBLayout, pgWalletLayout, vpaLayout, allUPILayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable explanation with a single enable button. Tapping it requests
     * ACCESS_FINE_LOCATION with locationRequestCode when the permission is not yet granted,
     * whether or not a rationale is due, so the answer comes back to onRequestPermissionsResult.
     * When the permission is already granted, it goes straight to getLocation.
     */
    public void requestLocationPermission() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireContext());
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.please_enable_location);
        alertBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        alertBuilder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Activity activity = requireActivity();
                    boolean shouldProvideRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (shouldProvideRationale) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
                    }
                } else {
                    getLocation();
                }
            }
        });

        Dialog dialog = alertBuilder.create();
        // show is wrapped so that a failure to attach the dialog window, as when the activity is
        // finishing, is printed instead of crashing the app.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single handler for every server reply sent with this fragment as the callback. Error
     * replies and replies arriving after detach are dropped. Otherwise currentAction picks the
     * branch: profile, balance, PAN link, insurance link, support chat, UTI access, gateway
     * options, add-money options, offers, or one of the four social links. A code matching none of
     * these is ignored.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (isError || attachedContext == null) {
            return;
        }

        // compareTo compares the Integer values, so the test holds even when currentAction and the
        // constant are different Integer objects.
        if (currentAction.compareTo(ACTION_PROFILE) == 0) {
            // The real grids replace the shimmer placeholders that the balance branch switched on
            // before this request.
            rechargeGrid.setVisibility(View.VISIBLE);
            billPaymentGrid.setVisibility(View.VISIBLE);
            bookingGrid.setVisibility(View.VISIBLE);
            othersGrid.setVisibility(View.VISIBLE);
            utilitiesGrid.setVisibility(View.VISIBLE);
            paymentGrid.setVisibility(View.VISIBLE);
            financialServicesGrid.setVisibility(View.VISIBLE);

            shimmerRecharge.setVisibility(View.GONE);
            shimmerBillPayment.setVisibility(View.GONE);
            shimmerBooking.setVisibility(View.GONE);
            shimmerOthers.setVisibility(View.GONE);
            shimmerUtilities.setVisibility(View.GONE);
            shimmerPayment.setVisibility(View.GONE);
            shimmerFinancialServices.setVisibility(View.GONE);

            try {
                // The status list is replaced before parsing, so entries from an earlier profile
                // reply never linger. If parsing fails partway, the list holds only the entries
                // added before the failure.
                HomeActivity.serviceStatuses = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                // customer_details must supply first_name, last_name, customer_display_id, mobile
                // and customer_type. A missing one throws and skips everything else in this try,
                // including all service statuses; email is optional.
                JSONObject userJson = jsonObject.getJSONObject("customer_details");
                User user = new User();
                user.setFname(userJson.getString("first_name"));
                user.setLname(userJson.getString("last_name"));
                user.setId(userJson.getString("customer_display_id"));
                user.setMobile(userJson.getString("mobile"));
                user.setType(userJson.getString("customer_type"));

                if (userJson.has("email")) {
                    user.setEmail(userJson.getString("email"));
                }

                AppUtils.currentUser = user;

                // Crash reports are tagged with the display id and full name of the user just
                // parsed.
                FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                // The new user is stored through AppUtils before the name is shown on screen.
                AppUtils.storeUserData(AppUtils.serializeUser(AppUtils.currentUser));
                memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                Boolean dmt_status = false, aeps_status = false, matm_status = false;

                if (userJson.has("money_transfer_status")) {
                    dmt_status = userJson.getString("money_transfer_status").equals("1");
                    ServiceStatus serviceStatus = new ServiceStatus("DMT", dmt_status);
                    HomeActivity.serviceStatuses.add(serviceStatus);
                }

                // When both money_transfer_status and teldevik_dmt are present, the local
                // dmt_status ends with the second value. Each ServiceStatus entry keeps its own
                // value, and lookups go by name.
                if (userJson.has("teldevik_dmt")) {
                    dmt_status = userJson.getString("teldevik_dmt").equals("1");
                    ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_DMT", dmt_status);
                    HomeActivity.serviceStatuses.add(serviceStatus);
                }

                if (userJson.has("aeps_status")) {
                    aeps_status = userJson.getString("aeps_status").equals("1");
                    ServiceStatus serviceStatus = new ServiceStatus("AePS", aeps_status);
                    HomeActivity.serviceStatuses.add(serviceStatus);
                }

                if (userJson.has("teldevik_aeps")) {
                    aeps_status = userJson.getString("teldevik_aeps").equals("1");
                    final ServiceStatus serviceStatus = new ServiceStatus(
                            "TELDEVIK_AEPS",
                            aeps_status
                    );
                    HomeActivity.serviceStatuses.add(serviceStatus);
                }

                // Only the teldevik_matm key produces the "MATM" entry that
                // startMoneyTransferFlow checks.
                if (userJson.has("teldevik_matm")) {
                    matm_status = userJson.getString("teldevik_matm").equals("1");
                    ServiceStatus serviceStatus = new ServiceStatus("MATM", matm_status);
                    HomeActivity.serviceStatuses.add(serviceStatus);
                }

                // Notifications with alert_type "1" become news entries; any other type replaces
                // alertImage, so the last such entry wins. Example: types 1, 2, 1 give two news
                // entries and the image from the second notification.
                JSONArray notificationsArray = jsonObject.getJSONArray("notifications");
                newsList = new ArrayList<>();
                String alertHTML = "";
                String alertImage = "";
                for (int i = 0; i < notificationsArray.length(); i++) {
                    JSONObject jsonObject1 = notificationsArray.getJSONObject(i);

                    if (jsonObject1.getString("alert_type").equals("1")) {
                        NewsPanel newsPanel = new NewsPanel();
                        newsPanel.setNews(jsonObject1.getString("html_code"));
                        newsList.add(newsPanel);
                    } else {
                        alertImage = jsonObject1.getString("html_code");
                    }
                }

                AppUtils.newsPanels = newsList;

                // News entries are joined with five tab characters between neighbours and none at
                // the ends. Example: entries A and B become A, five tabs, then B; a single entry
                // is used as it is.
                for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                    if (!alertHTML.equals("")) {
                        alertHTML += "\t\t\t\t\t";
                    }
                    alertHTML += AppUtils.newsPanels.get(i).getNews();
                }

                try {
                    ProductImageGetter imageGetter = new ProductImageGetter(requireContext(), newsText);
                    // Html.fromHtml with a flags argument exists from API 24; older releases use
                    // the form without flags. In both cases ProductImageGetter resolves img tags
                    // inside the news HTML for newsText.
                    newsText.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(alertHTML, Html.FROM_HTML_MODE_LEGACY, imageGetter, null) : Html.fromHtml(alertHTML, imageGetter, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The image alert appears only while HomeActivity.initialized is true and a
                    // non-type-1 notification supplied an image. With no show_image preference
                    // stored it always shows; with one stored it shows only when that preference
                    // is true. ImageAlertTask clears initialized after showing.
                    if (HomeActivity.initialized) {
                        SharedPreferences spImageAlertSettings = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if (spImageAlertSettings.contains("show_image")) {
                            Boolean showImage = spImageAlertSettings.getBoolean("show_image", false);
                            if (showImage && !alertImage.equals("")) {
                                String imageUrl = AppConfig.IMAGE_BASE_URL + alertImage;
                                new ImageAlertTask().execute(new String[]{imageUrl});
                            }
                        } else {
                            if (!alertImage.equals("")) {
                                String imageUrl = AppConfig.IMAGE_BASE_URL + alertImage;
                                new ImageAlertTask().execute(new String[]{imageUrl});
                            }
                        }
                    }

                    // Each services entry becomes a ServiceStatus named by its "service" value and
                    // active when "status" is "1". Entries carrying both image and tag use the
                    // longer constructor so those values travel with the status.
                    JSONArray servicesArray = jsonObject.getJSONArray("services");
                    ServiceStatus serviceStatus;
                    for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject jsonObject1 = servicesArray.getJSONObject(i);

                        if (jsonObject1.has("image") && jsonObject1.has("tag")) {
                            serviceStatus = new ServiceStatus(jsonObject1.getString("service"), jsonObject1.getString("status").equals("1"), "", jsonObject1.getString("image"), jsonObject1.getString("tag"), "");
                        } else {
                            serviceStatus = new ServiceStatus(jsonObject1.getString("service"), jsonObject1.getString("status").equals("1"));
                        }

                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }

                    // The money-transfer tile follows the server's service names, such as "Money
                    // Transfer" and "Micro ATM", and not the customer_details entries that
                    // startMoneyTransferFlow checks.
                    if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
                        moneyTransferLayout.setVisibility(View.VISIBLE);
                    } else {
                        moneyTransferLayout.setVisibility(View.GONE);
                    }

                    // Grids are built only now, after both customer and service statuses are in
                    // the list, because loadServiceGrids reads them.
                    loadServiceGrids();

                    Boolean refer_and_earn_status = false;

                    // refer_earn is required; if it is missing, the sliders below are skipped as
                    // well, since both sit in the same try.
                    JSONObject referEarnJson = jsonObject.getJSONObject("refer_earn");
                    if (referEarnJson.getString("status").equals("1")) {
                        refer_and_earn_status = true;
                    }

                    // The Refer & Earn status is appended after the grids are built, so
                    // loadServiceGrids never sees it.
                    serviceStatus = new ServiceStatus("Refer & Earn", refer_and_earn_status);
                    HomeActivity.serviceStatuses.add(serviceStatus);

                    JSONArray slidersArray = jsonObject.getJSONArray("sliders");
                    ArrayList<String> sliders = new ArrayList<>();
                    for (int i = 0; i < slidersArray.length(); i++) {
                        JSONObject jsonObject1 = slidersArray.getJSONObject(i);
                        sliders.add(jsonObject1.getString("slider_image"));
                    }

                    // The carousel is configured only when at least one slider image came back; an
                    // empty list leaves it as it was.
                    if (sliders.size() > 0) {
                        bannerCarousel.setSize(sliders.size());
                        bannerCarousel.setCarouselViewListener(new HomeSliderBinder(this, sliders));
                        bannerCarousel.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Asks the activity to rebuild its options menu now that the user and statuses have
            // changed, then sends a follow-up ApiResponseHandler request with code 11 and this
            // fragment as callback. Both run even when the JSON above failed.
            requireActivity().invalidateOptionsMenu();
            new ApiResponseHandler(requireContext(), requireActivity(), HomeFragment.this, false, 11).request();
            // Cleared so that later onResume balance replies refresh only the figures and do not
            // reload the whole home data.
            balanceVisible = false;
        } else if (currentAction.compareTo(ACTION_BALANCE) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String balance = jsonObject.getString("balance");
                BigDecimal bigDecimal;
                try {
                    bigDecimal = new BigDecimal(balance);
                } catch (Exception e) {
                    bigDecimal = BigDecimal.ZERO;
                }
                walletBalance.setText(bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());

                if (jsonObject.has("sale")) {
                    String sale = jsonObject.getString("sale");
                    try {
                        bigDecimal = new BigDecimal(sale);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    todaysSale.setText(bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                }

                if (jsonObject.has("commission")) {
                    String commissionStr = jsonObject.getString("commission");
                    try {
                        bigDecimal = new BigDecimal(commissionStr);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    commission.setText(bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                }

                if (jsonObject.has("dmt_balance")) {
                    String aepsWalletBalanceText = jsonObject.getString("dmt_balance");
                    try {
                        bigDecimal = new BigDecimal(aepsWalletBalanceText);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    // The second wallet's text is the wallet_balance label, a line break, the
                    // rupee string and then the amount. Example: "250" ends the text with 250.00.
                    aepsWalletBalance.setText(getResources().getString(R.string.wallet_balance) + "\n" + getResources().getString(R.string.rupee) + bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs only on the first balance reply after onCreateView. It switches to
            // ACTION_PROFILE, swaps the grids for shimmer placeholders and requests HOME_DATA,
            // whose reply runs the profile branch above. currentAction must change before
            // sendRequest, or the reply would be read as another balance.
            if (balanceVisible) {
                HashMap<String, String> params = new HashMap<>();
                currentAction = ACTION_PROFILE;
                rechargeGrid.setVisibility(View.GONE);
                billPaymentGrid.setVisibility(View.GONE);
                bookingGrid.setVisibility(View.GONE);
                othersGrid.setVisibility(View.GONE);
                utilitiesGrid.setVisibility(View.GONE);
                paymentGrid.setVisibility(View.GONE);
                financialServicesGrid.setVisibility(View.GONE);

                shimmerRecharge.setVisibility(View.VISIBLE);
                shimmerBillPayment.setVisibility(View.VISIBLE);
                shimmerBooking.setVisibility(View.VISIBLE);
                shimmerOthers.setVisibility(View.VISIBLE);
                shimmerUtilities.setVisibility(View.VISIBLE);
                shimmerPayment.setVisibility(View.VISIBLE);
                shimmerFinancialServices.setVisibility(View.VISIBLE);

                new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.HOME_DATA, params, HomeFragment.this, false).sendRequest();
            }
        } else {
            // The PAN link from the reply opens in whatever app handles ACTION_VIEW for it; a
            // missing key, or no app to handle it, is caught and printed.
            if (currentAction.compareTo(ACTION_PAN) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("pan")));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The insurance link opens inside WebViewActivityNoToolbar through its "Url" extra
                // rather than in an outside app.
                if (currentAction.compareTo(ACTION_INSURANCE) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Intent intent = new Intent(requireContext(), WebViewActivityNoToolbar.class);
                        intent.putExtra("Url", jsonObject.getString("insurance"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The support number from whatsapp_support is appended to a fixed chat URL and
                    // offered through a chooser with an empty title.
                    if (currentAction.compareTo(ACTION_WHATSAPP) == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=91" + jsonObject.getString("whatsapp_support")));
                            Intent chooser = Intent.createChooser(sendIntent, "");
                            startActivity(chooser);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (currentAction.compareTo(ACTION_UTI_ACCESS) == 0) {
                            loadUtiAccess(response);
                        } else {
                            if (currentAction.compareTo(ACTION_PAYMENT_GATEWAY) == 0) {
                                showPaymentGatewayOptions(response);
                            } else {
                                if (currentAction.compareTo(ACTION_ADD_MONEY) == 0) {
                                    showUpiOptions(response);
                                } else {
                                    if (currentAction.compareTo(ACTION_OFFERS) == 0) {
                                        showOfferBanners(response);
                                    } else {
                                        // Every array entry whose media equals YOUTUBE, ignoring
                                        // case, is opened, so two matching entries start two
                                        // activities and none starts nothing.
                                        if (currentAction.compareTo(ACTION_YOUTUBE) == 0) {
                                            try {
                                                JSONArray array = new JSONArray(response);
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    if (object.getString("media").equalsIgnoreCase("YOUTUBE")) {
                                                        String url = object.getString("link");
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                        startActivity(intent);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            if (currentAction.compareTo(ACTION_TELEGRAM) == 0) {
                                                // The TELEGRAM, INSTAGRAM and FACEBOOK replies go to
                                                // their own helper methods, which apply the same
                                                // loop as the YOUTUBE branch.
                                                openTelegramLinks(response);
                                            } else if (currentAction.compareTo(ACTION_INSTAGRAM) == 0) {
                                                openInstagramLinks(response);
                                            } else if (currentAction.compareTo(ACTION_FACEBOOK) == 0) {
                                                openFacebookLinks(response);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the social-media reply as a JSON array and opens the link of each entry whose media
     * matches INSTAGRAM, ignoring case. A parse error or a missing field stops the loop at that
     * entry, after any links before it have already opened.
     */
    public void openInstagramLinks(String response) {
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("media").equalsIgnoreCase("INSTAGRAM")) {
                    String url = object.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loop for FACEBOOK entries: each match starts its own ACTION_VIEW activity, and a
     * missing "media" or "link" ends the loop at that entry.
     */
    public void openFacebookLinks(String response) {
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("media").equalsIgnoreCase("FACEBOOK")) {
                    String url = object.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loop for TELEGRAM entries; the reply shape is the one shared by all four social
     * buttons, so only the media name tested differs.
     */
    public void openTelegramLinks(String response) {
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getString("media").equalsIgnoreCase("TELEGRAM")) {
                    String url = object.getString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the auth and services arrays of the UTI access reply into one list of strings, then
     * sets the UTI flags. Access needs both ResponseCodes.UTI_ACCESS and the value "17";
     * registration and coupon each need their own code. A parse failure keeps whatever was
     * collected so far. The UTI tile's visibility then follows utiEnabled.
     */
    public void loadUtiAccess(String response) {
        ArrayList<String> permissionList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray authArray = jsonObject.getJSONArray("auth");
            for (int i = 0; i < authArray.length(); i++) {
                // get(i).toString() turns numbers and strings alike into text, so a numeric 17 and
                // the string "17" both match String.valueOf(17) below.
                permissionList.add(authArray.get(i).toString());
            }

            JSONArray servicesArray = jsonObject.getJSONArray("services");
            for (int i = 0; i < servicesArray.length(); i++) {
                permissionList.add(servicesArray.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (permissionList.contains(ResponseCodes.UTI_ACCESS.toString()) && permissionList.contains(String.valueOf(17))) {
            utiEnabled = true;
        }

        if (permissionList.contains(ResponseCodes.UTI_REGISTRATION.toString())) {
            utiRegistrationEnabled = true;
        }

        if (permissionList.contains(ResponseCodes.UTI_COUPON.toString())) {
            utiCouponEnabled = true;
        }

        if (utiEnabled) {
            utiServicesLayout.setVisibility(View.VISIBLE);
        } else {
            utiServicesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every resume refreshes the balance. On the first resume after onCreateView the reply also
     * chains into the home-data load, because balanceVisible is still true.
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        currentAction = ACTION_BALANCE;
        // ACTION_BALANCE is set before the request so the reply takes the balance branch; the
        // request carries an empty parameter map.
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.BALANCE, params, HomeFragment.this, false).sendRequest();
    }

    /**
     * Builds one banner per offer in the reply. Each entry must hold all seven fields read below;
     * the first entry missing one stops parsing and keeps the banners parsed before it. The offers
     * card shows only when at least one banner exists.
     */
    public void showOfferBanners(String response) {
        ArrayList<ServiceItem> banner = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String thumbnail = object.getString("thumbnail_img");
                String offer_type = object.getString("offer_type");
                String service_id = object.getString("service_id");
                String service = object.getString("service");
                String type = object.getString("type");
                String message = object.getString("message");
                String description = object.getString("description");
                banner.add(new ServiceItem(thumbnail, message, description, service_id, service, offer_type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (banner.size() > 0) {
            cardOffersSlider.setVisibility(View.VISIBLE);
        } else {
            cardOffersSlider.setVisibility(View.GONE);
        }

        // Banner backgrounds cycle through ten gradients by index. Example: the eleventh banner,
        // index 10, gets gradient_1 again, since 10 % 10 is 0.
        int[] drawables = {R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3, R.drawable.gradient_4, R.drawable.gradient_5, R.drawable.gradient_6, R.drawable.gradient_7, R.drawable.gradient_8, R.drawable.gradient_9, R.drawable.gradient_10};
        ArrayList<Integer> colors = new ArrayList<>();
        for (int drawable : drawables) {
            colors.add(drawable);
        }

        // Cleared first so that a repeated offers reply replaces the banners instead of adding to
        // them.
        offersLayout.removeAllViews();
        for (int i = 0; i < banner.size(); i++) {
            final View itemView = LayoutInflater.from(requireContext()).inflate(R.layout.slider_banner_layout, null);
            LinearLayout linearLayout = itemView.findViewById(R.id.linearLayout);
            ImageView imageView = itemView.findViewById(R.id.imageView);
            TextView tvHeading = itemView.findViewById(R.id.tvHeading);
            TextView TvData = itemView.findViewById(R.id.tvData);

            ServiceItem serviceItem = banner.get(i);
            tvHeading.setText(serviceItem.message);
            TvData.setText(serviceItem.description);
            AppUtils.loadRawImage(requireContext(), imageView, ApiUrls.OFFER_IMAGES + serviceItem.thumbnail);
            linearLayout.setBackgroundResource(colors.get(i % colors.size()));

            // Tap handling for each banner goes to HomeServiceClickListener, which receives this
            // fragment and that banner's ServiceItem.
            itemView.setOnClickListener(new HomeServiceClickListener(this, serviceItem));

            ViewUtils.applyClickEffect(itemView);
            offersLayout.addView(itemView);
        }
    }

}
