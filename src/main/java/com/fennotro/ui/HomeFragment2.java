/*
 * Runs the home screen of a wallet and services app. Each time the fragment resumes it asks for
 * the wallet balance. The first balance reply after the view is created starts the home request,
 * and the home reply starts the offers request. Every reply that comes back to this fragment
 * through navigateAfterLogin is routed by the shared currentState field, which is set just before
 * each request. The home reply refills the static HomeActivity.serviceStatuses list, which
 * showServiceGrids, the tile click handlers and onFlags then read. A financial-service tile can go
 * on to a flags request (answered in onFlags), then location permission and a location fix, then a
 * credentials request.
 */
package com.fennotro.ui;

import app.home.actions.AddMoneyOptionClickListener;
import app.home.actions.HomeDialogDismissCallback;
import app.home.actions.HomeSliderBinder;
import app.home.actions.NoOpCompleteListener;
import app.home.actions.ProfileQrCallback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.OffersActivity1;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BannerItem;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.ProductImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.Rewards;
import com.fennotro.payment_gateway.razorpay.AllQR;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew1;
import com.fennotro.services.SelectState;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.WalletSummary;

import app.network.ApiResponseHandler;
import app.payment.WalletListener;

import request.ApiRequest;
import onboarding.PartnerView;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import androidx.core.content.PermissionChecker;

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
 * Implements several callback interfaces so that request helpers can hand their results back to
 * this fragment. Every callback that touches views first checks attachedContext, because a reply
 * can arrive after the fragment has been detached.
 */
public class HomeFragment2 extends Fragment implements FlagsCallback, LoginResultCallback, BooleanCallback2 , WalletListener, PartnerView {

    /**
     * View references bound once in onCreateView. The click listeners, the reply branches and
     * showServiceGrids all read them later.
     */
    public LinearLayout addMoneyLayout, transactionReportLayout, walletSummaryLayout, qrLayout, youtubeLayout, telegramLayout,
            instagramLayout, facebookLayout, offersLayout, offersContainer;
    /**
     * One grid per service type code. showServiceGrids clears and refills each grid from
     * HomeActivity.serviceStatuses whenever the home reply is handled.
     */
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid, utilitiesGrid, paymentGrid, financialServicesGrid;
    /**
     * newsText shows the joined notification ticker. walletBalanceText and todaySaleText are
     * written only by the balance branch of navigateAfterLogin.
     */
    public TextView newsText, walletBalanceText, todaySaleText;
    /**
     * Cards that wrap the grids and panels. showServiceGrids hides a grid's card when the grid
     * gets no items.
     */
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard, utilitiesCard, offersSliderCard, offersCard, rewardsCard,
            referAndEarnCard, paymentCard, socialMediaCard;
    /**
     * Container around financialServicesGrid. Its visibility follows whether that grid received
     * any tiles.
     */
    public LinearLayout financialServicesLayout;
    /**
     * Loading placeholders, one per grid. The balance branch shows them and hides the grids before
     * the home request. The home branch does the reverse, so grids and shimmers are always toggled
     * in opposite directions.
     */
    public ShimmerFrameLayout rechargeShimmer, billPaymentShimmer, bookingShimmer, othersShimmer, utilitiesShimmer,
            paymentShimmer, financialServicesShimmer;

    /**
     * bannerCarousel shows the "sliders" array and offersCarousel shows the "offer_sliders" array,
     * both from the home reply.
     */
    public CarouselView bannerCarousel, offersCarousel;
    public static final int noFlags = 0;

    /**
     * Set in onAttach and cleared in onDetach. Async replies test it for null before using views
     * or requireContext(). requireContext() throws once the fragment is detached.
     */
    public Context attachedContext;
    // Tells the shared response callback which request it is answering
    public Integer currentState = 0;
    /**
     * Request codes held in currentState. The value 1 selects the home branch, 2 the balance
     * branch, 9 the offers list, and 10 to 13 the four social-media links. They are compared with
     * compareTo, so the match depends on the value and not on Integer identity.
     */
    public final Integer stateHome = 1;
    public final Integer stateBalance = 2;
    public final Integer stateServices = 9;
    public final Integer stateYoutube = 10;
    public final Integer stateInstagram = 11;
    public final Integer stateTelegram = 12;
    public final Integer stateFacebook = 13;
    /**
     * Set true in onCreateView and false once the home reply has been handled. The balance branch
     * requests home data only while it is true, so home data loads once per created view rather
     * than on every resume.
     */
    public Boolean showShimmer = false;

    /**
     * Rebuilt on every home reply from notifications whose alert_type is "1". The news tap reads
     * the field when the user taps, so NewsList receives the latest list.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * Written by onWalletToggle. On a QR tap they become codes 1 (hasUpiQr) and 2 (hasStaticQr) in
     * the list sent to AllQR.
     */
    public Boolean hasUpiQr = false, hasStaticQr = false;
    /**
     * Service id of the financial tile that started a flags request. onFlags reads it to choose
     * the screen; an id it does not recognise ends onFlags with no action.
     */
    public String selectedServiceId = "";

    /**
     * Request code for the fine-location permission prompt. onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    public final Integer locationRequestCode = 101;

    /**
     * Both are created in getLocation. onDetach removes the callback's updates when both are
     * non-null, so a late fix cannot reach a detached fragment.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Last stored fix, starting at 0.0. checkLocationAndProceed treats 0.0 for both values as "no
     * fix yet". startTeldevikOnboarding sends both as strings, for example 12.97 becomes "12.97".
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Inflates the layout, binds the views, forces the optional cards visible and hides the QR
     * entry, then wires the click handlers. No home data is requested here. The balance request
     * from onResume sees showShimmer set to true and starts the home request from its reply.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home2, container, false);
        // Marks this view as fresh, so the next balance reply also fetches the home payload and
        // rebuilds the grids.
        showShimmer = true;

        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        rechargeGrid = view.findViewById(R.id.glRecharge);

        bannerCarousel = view.findViewById(R.id.carouselView);

        newsText = view.findViewById(R.id.tvNews);
        walletBalanceText = view.findViewById(R.id.tvWalletBalance);

        rechargeShimmer = view.findViewById(R.id.shimmer_layout);

        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        billPaymentShimmer = view.findViewById(R.id.shimmer_layout_1);
        bookingCard = view.findViewById(R.id.cvBooking);
        bookingGrid = view.findViewById(R.id.glBooking);
        bookingShimmer = view.findViewById(R.id.shimmer_layout_2);
        othersCard = view.findViewById(R.id.cvOthers);
        othersGrid = view.findViewById(R.id.glOthers);
        othersShimmer = view.findViewById(R.id.shimmer_layout_3);
        qrLayout = view.findViewById(R.id.qr_layout);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaySaleText = view.findViewById(R.id.tvTodaysSale);
        rechargeCard = view.findViewById(R.id.cvRecharge);
        billPaymentCard = view.findViewById(R.id.cvBillPayment);
        utilitiesCard = view.findViewById(R.id.cvUtilities);
        utilitiesGrid = view.findViewById(R.id.glUtilities);
        utilitiesShimmer = view.findViewById(R.id.shimmer_layout_4);
        offersSliderCard = view.findViewById(R.id.cvOffersSlider);
        offersLayout = view.findViewById(R.id.offersLayout);
        offersContainer = view.findViewById(R.id.llOffers);
        offersCard = view.findViewById(R.id.cvOffers);
        rewardsCard = view.findViewById(R.id.cvRewards);
        referAndEarnCard = view.findViewById(R.id.cvReferAndEarn);
        paymentCard = view.findViewById(R.id.cvPayment);
        paymentGrid = view.findViewById(R.id.glPayment);
        paymentShimmer = view.findViewById(R.id.shimmer_layout_5);
        offersCarousel = view.findViewById(R.id.carouselView1);
        socialMediaCard = view.findViewById(R.id.cvSocialMedia);
        youtubeLayout = view.findViewById(R.id.ivYoutube);
        telegramLayout = view.findViewById(R.id.ivTelegram);
        instagramLayout = view.findViewById(R.id.ivInstagram);
        facebookLayout = view.findViewById(R.id.ivFacebook);
        financialServicesLayout = view.findViewById(R.id.cvFinancialServices);
        financialServicesGrid = view.findViewById(R.id.glFinancialServices);
        financialServicesShimmer = view.findViewById(R.id.shimmer_layout_6);

        // Made visible here so that a recreated view starts from a known state. showServiceGrids
        // later hides each of these cards whose grid ends up empty.
        bookingCard.setVisibility(View.VISIBLE);
        othersCard.setVisibility(View.VISIBLE);
        utilitiesCard.setVisibility(View.VISIBLE);
        offersSliderCard.setVisibility(View.VISIBLE);
        offersContainer.setVisibility(View.VISIBLE);
        paymentCard.setVisibility(View.VISIBLE);
        offersCarousel.setVisibility(View.VISIBLE);
        socialMediaCard.setVisibility(View.VISIBLE);

        financialServicesLayout.setVisibility(View.VISIBLE);
        // Kept hidden until onWalletToggle reports that at least one QR type is available.
        qrLayout.setVisibility(View.GONE);

        // QR status request, with this fragment passed in as the callback object. onWalletToggle
        // is the WalletListener method that stores the two QR flags and shows qrLayout.
        new app.payment.ResponseHandler(requireContext(), requireActivity(),
                ApiUrls.QR_STATUS, new HashMap<>(), this, true, 4).execute();

        addMoneyLayout.setOnClickListener(v -> {
            startActivity(new Intent(requireContext(), AddMoneyOptions.class));
        });

        transactionReportLayout.setOnClickListener(view1 -> {
            startActivity(new Intent(requireContext(), TransactionReport.class));
        });

        walletSummaryLayout.setOnClickListener(v -> {
            startActivity(new Intent(requireContext(), WalletSummary.class));
        });

        // newsPanels is read at tap time, so the intent carries the ticker items from the most
        // recent home reply, or an empty list before any reply.
        newsText.setOnClickListener(view14 -> {
            Intent intent = new Intent(requireContext(), NewsList.class);
            intent.putExtra("NewsList", newsPanels);
            startActivity(intent);
        });

        qrLayout.setOnClickListener(view15 -> {
            // The QR screen opens only when the user's kyc_status string equals
            // StatusCodes3.STATUS_TWO. Any other value shows a non-cancelable confirmation dialog
            // instead. Its upload button is handled by ProfileQrCallback and its cancel button by
            // HomeDialogDismissCallback.
            if (AppUtils.currentUser.getKyc_status().equals(StatusCodes3.STATUS_TWO.toString())) {
                // Builds the QR code list from the two flags in a fixed order. For example, both
                // flags true gives [1, 2], and only hasStaticQr true gives [2]. The vpa extra is
                // always sent as an empty string.
                ArrayList<Integer> qrList = new ArrayList<>();
                if (hasUpiQr) {
                    qrList.add(1);
                }
                if (hasStaticQr) {
                    qrList.add(2);
                }
                Intent intent = new Intent(requireContext(), AllQR.class);
                intent.putExtra("QRList", qrList);
                intent.putExtra("vpa", "");
                startActivity(intent);
            } else {
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(
                        requireActivity(),
                        getResources().getString(R.string.kyc_not_verified),
                        getResources().getString(R.string.qr_kyc_not_verified_msg),
                        false,
                        new DialogButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new ProfileQrCallback(this)),
                        new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new HomeDialogDismissCallback())
                );
                confirmationDialog.show();
            }
        });

        // A selected TextView is what lets a marquee-ellipsized ticker scroll on its own without
        // focus.
        newsText.setSelected(true);

        offersCard.setOnClickListener(view17 -> {
            Intent offersIntent = new Intent(requireContext(), OffersActivity1.class);
            startActivity(offersIntent);
        });

        rewardsCard.setOnClickListener(view18 -> {
            Intent rewardsIntent = new Intent(requireContext(), Rewards.class);
            startActivity(rewardsIntent);
        });

        referAndEarnCard.setOnClickListener(view19 -> {
            Intent referIntent = new Intent(requireContext(), ReferAndEarn.class);
            startActivity(referIntent);
        });

        // Adds the shared click feedback to the fixed home entries. Grid tiles and offer banners
        // get the same effect when they are created.
        ViewUtils.applyClickEffect(newsText, addMoneyLayout, walletSummaryLayout,qrLayout,
                offersCard, rewardsCard, referAndEarnCard);

        youtubeLayout.setOnClickListener(view1 -> {
            // The SOCIAL_MEDIA reply is the same for all four icons. The state passed here alone
            // decides which link is opened.
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(),
                    socialCallback(stateYoutube), true).sendRequest();
        });

        // Same SOCIAL_MEDIA request as the YouTube icon. The wrapped state makes the reply go to
        // openTelegram.
        telegramLayout.setOnClickListener(view1 -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(),
                    socialCallback(stateTelegram), true).sendRequest();
        });

        instagramLayout.setOnClickListener(view1 -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(),
                    socialCallback(stateInstagram), true).sendRequest();
        });

        facebookLayout.setOnClickListener(view1 -> {
            new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.SOCIAL_MEDIA, new HashMap<>(),
                    socialCallback(stateFacebook), true).sendRequest();
        });

        return view;
    }

    /**
     * Wraps navigateAfterLogin so that currentState is switched to the given state only while the
     * social reply is handled, then restored. For example, onResume sets stateBalance (2) and the
     * user then taps YouTube. When the social reply arrives, currentState becomes 10, the link
     * opens, and 2 is put back, so the pending balance reply still reaches the balance branch.
     */
    private LoginResultCallback socialCallback(final Integer state) {
        return (response, isError) -> {
            Integer saved = currentState;
            currentState = state;
            navigateAfterLogin(response, isError);
            currentState = saved;
        };
    }

    /**
     * Single handler for balance, home, offers and social replies. It does nothing when isError is
     * true or the fragment is detached. Otherwise it picks a branch from currentState. The home
     * branch ends by sending the offers request, and the balance branch may send the home request,
     * so this method drives the whole load chain.
     */
    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (attachedContext != null) {
                // Home branch. Grids are shown and shimmers hidden before parsing starts, so a
                // reply that fails JSON parsing still leaves the grids visible, holding whatever
                // showServiceGrids last built.
                if (currentState.compareTo(stateHome) == 0) {
                    rechargeGrid.setVisibility(View.VISIBLE);
                    billPaymentGrid.setVisibility(View.VISIBLE);
                    bookingGrid.setVisibility(View.VISIBLE);
                    othersGrid.setVisibility(View.VISIBLE);
                    utilitiesGrid.setVisibility(View.VISIBLE);
                    paymentGrid.setVisibility(View.VISIBLE);
                    financialServicesGrid.setVisibility(View.VISIBLE);

                    rechargeShimmer.setVisibility(View.GONE);
                    billPaymentShimmer.setVisibility(View.GONE);
                    bookingShimmer.setVisibility(View.GONE);
                    othersShimmer.setVisibility(View.GONE);
                    utilitiesShimmer.setVisibility(View.GONE);
                    paymentShimmer.setVisibility(View.GONE);
                    financialServicesShimmer.setVisibility(View.GONE);

                    try {
                        // The shared static list is replaced before it is filled. It is filled
                        // from customer flags, then the services array, then refer_earn.
                        // showServiceGrids, the financial tile handler and ServiceStatus lookups
                        // all read this list.
                        HomeActivity.serviceStatuses = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);

                        // customer_details and its first five keys are required.
                        // JSONObject.getString throws JSONException for a missing key, which skips
                        // the rest of this try block. email is the only optional field here.
                        JSONObject jsonCustomer = jsonObject.getJSONObject("customer_details");
                        User user = new User();
                        user.setFname(jsonCustomer.getString("first_name"));
                        user.setLname(jsonCustomer.getString("last_name"));
                        user.setId(jsonCustomer.getString("customer_display_id"));
                        user.setMobile(jsonCustomer.getString("mobile"));
                        user.setType(jsonCustomer.getString("customer_type"));
                        if (jsonCustomer.has("email")) {
                            user.setEmail(jsonCustomer.getString("email"));
                        }

                        // Replaces the shared current user with one built from this reply. Code
                        // elsewhere that reads AppUtils.currentUser sees the new object from now
                        // on.
                        AppUtils.currentUser = user;

                        // Tags crash reports with the display id and full name, so crashes after
                        // this point can be tied to the signed-in user.
                        FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                        FirebaseCrashlytics.getInstance().setCustomKey(
                                "user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                        // Subscribes to a topic chosen by AppUtils.getUserType for this user.
                        AppUtils.subscribeToTopic2(AppUtils.getUserType(AppUtils.currentUser));

                        // Writes straight into static views owned by HomeActivity, which are shown
                        // outside this fragment.
                        HomeActivity.customerNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                        HomeActivity.mobileNumberText.setText(AppUtils.currentUser.getMobile());


                        // Each optional customer flag becomes a named ServiceStatus, enabled only
                        // when the value is the string "1". For example, "0" or "true" gives
                        // false. An absent key adds no entry. The financial tile handler looks
                        // these names up to decide whether to open a screen directly.
                        if (jsonCustomer.has("money_transfer_status")) {
                            boolean status = jsonCustomer.getString("money_transfer_status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("DMT", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }
                        if (jsonCustomer.has("teldevik_dmt")) {
                            boolean status = jsonCustomer.getString("teldevik_dmt").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_DMT", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }
                        if (jsonCustomer.has("aeps_status")) {
                            boolean status = jsonCustomer.getString("aeps_status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("AePS", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }
                        if (jsonCustomer.has("teldevik_aeps")) {
                            boolean status = jsonCustomer.getString("teldevik_aeps").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_AEPS", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }
                        if (jsonCustomer.has("teldevik_matm")) {
                            boolean status = jsonCustomer.getString("teldevik_matm").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("MATM", status);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        // notifications is required. Entries with alert_type "1" become ticker
                        // items. Any other type is taken as the popup image, and later such
                        // entries overwrite earlier ones. For example, types [1, 2, 1, 2] give two
                        // ticker items and the image of the fourth entry.
                        JSONArray notifications = jsonObject.getJSONArray("notifications");
                        String alertImage = "";
                        String alertImageUrl = "";

                        newsPanels = new ArrayList<>();

                        for (int i = 0; i < notifications.length(); i++) {
                            JSONObject jsonObject1 = notifications.getJSONObject(i);
                            if (jsonObject1.getString("alert_type").equals("1")) {
                                NewsPanel newsPanel = new NewsPanel();
                                newsPanel.setNews(jsonObject1.getString("html_code"));
                                newsPanels.add(newsPanel);
                            } else {
                                alertImage = jsonObject1.getString("html_code");
                                // url is optional and the variable is not reset between entries.
                                // An image entry without url therefore keeps the url of an earlier
                                // image entry.
                                if (jsonObject1.has("url")) {
                                    alertImageUrl = jsonObject1.getString("url");
                                }
                            }
                        }
                        AppUtils.newsPanels = newsPanels;

                        // Joins the ticker items with five tab characters between neighbours. For
                        // example, "A" and "B" become "A\t\t\t\t\tB". An empty list leaves the
                        // text "".
                        String fullNewsPanel = "";
                        for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                            if (!fullNewsPanel.equals("")) {
                                fullNewsPanel += "\t\t\t\t\t";
                            }
                            fullNewsPanel += AppUtils.newsPanels.get(i).getNews();
                        }

                        // Parses the joined text as HTML, with ProductImageGetter loading any
                        // embedded images into newsText. API 24 and higher uses the overload that
                        // takes FROM_HTML_MODE_LEGACY. Failures are only logged, so the rest of
                        // the reply is still processed.
                        try {
                            ProductImageGetter productImageGetter = new ProductImageGetter(requireContext(), newsText);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                newsText.setText(Html.fromHtml(fullNewsPanel, Html.FROM_HTML_MODE_LEGACY, productImageGetter, null));
                            } else {
                                newsText.setText(Html.fromHtml(fullNewsPanel, productImageGetter, null));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The popup is considered only while HomeActivity.initialized is true.
                        // AlertImageTask clears that flag once it shows the dialog. A stored
                        // show_image preference controls the popup, and when the key is absent the
                        // popup is shown by default. For example, show_image false means no popup,
                        // while a missing key and a non-empty image means popup.
                        if (HomeActivity.initialized) {
                            SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                            if (sharedPreferences.contains("show_image")) {
                                Boolean showImage = sharedPreferences.getBoolean("show_image", false);
                                if (showImage && !alertImage.equals("")) {
                                    // The download address is the alert image name appended to
                                    // AppConfig.ALERT_IMAGES. alertImageUrl is passed separately
                                    // as the tap target of the popup.
                                    String imageURL = AppConfig.ALERT_IMAGES + alertImage;
                                    new AlertImageTask(alertImageUrl).execute(new String[]{imageURL});
                                }
                            } else {
                                if (!alertImage.equals("")) {
                                    String imageURL = AppConfig.ALERT_IMAGES + alertImage;
                                    new AlertImageTask(alertImageUrl).execute(new String[]{imageURL});
                                }
                            }
                        }

                        // services is required, and each entry needs all six keys. status "1"
                        // means enabled. type chooses the grid in showServiceGrids, and image is
                        // appended to ApiUrls.SERVICE_IMAGES there.
                        JSONArray allServices = jsonObject.getJSONArray("services");

                        for (int i = 0; i < allServices.length(); i++) {
                            JSONObject services1 = allServices.getJSONObject(i);
                            String service = services1.getString("service");
                            boolean status = services1.getString("status").equals("1");
                            String serviceId = services1.getString("service_id");
                            String image = services1.getString("image");
                            String tag = services1.getString("tag");
                            String type = services1.getString("type");
                            ServiceStatus serviceStatus = new ServiceStatus(service, status, serviceId, image, tag, type);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        // Builds every grid from the list as filled so far. The refer_earn entry
                        // is appended afterwards.
                        showServiceGrids();


                        // refer_earn is required. Its status is added as the "Refer & Earn" entry
                        // and then read back through ServiceStatus.getServiceStatus. The result
                        // shows or hides both the drawer menu item and the home card.
                        JSONObject jsonReferEarn = jsonObject.getJSONObject("refer_earn");
                        boolean referStatus = jsonReferEarn.getString("status").equals("1");
                        ServiceStatus status = new ServiceStatus("Refer & Earn", referStatus);
                        HomeActivity.serviceStatuses.add(status);

                        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
                            HomeActivity.navigationView.getMenu().findItem(R.id.nav_refer).setVisible(true);
                            referAndEarnCard.setVisibility(View.VISIBLE);
                        } else {
                            HomeActivity.navigationView.getMenu().findItem(R.id.nav_refer).setVisible(false);
                            referAndEarnCard.setVisibility(View.GONE);
                        }

                        // sliders entries need slider_image, and url is optional (defaulting to
                        // ""). The carousel is sized, bound and shown only when at least one
                        // slider exists.
                        JSONArray jsonSliders = jsonObject.getJSONArray("sliders");
                        ArrayList<BannerItem> listOfImages = new ArrayList<>();
                        for (int i = 0; i < jsonSliders.length(); i++) {
                            JSONObject jsonSlider = jsonSliders.getJSONObject(i);
                            String slider = jsonSlider.getString("slider_image");
                            String link = "";
                            if (jsonSlider.has("url")) {
                                link = jsonSlider.getString("url");
                            }
                            String imageUrl = AppConfig.SLIDER_IMAGES + slider;
                            listOfImages.add(new BannerItem(imageUrl, link));
                        }
                        if (listOfImages.size() > 0) {
                            bannerCarousel.setSize(listOfImages.size());
                            bannerCarousel.setCarouselViewListener(new HomeSliderBinder(this, listOfImages));
                            bannerCarousel.show();
                        }
                        bannerCarousel.playCarousel();

                        // offer_sliders entries require url, unlike sliders, so a missing url
                        // throws and ends the try block. The carousel is sized and shown even when
                        // the list is empty.
                        ArrayList<BannerItem> listOfImages2 = new ArrayList<>();
                        JSONArray offerSliders = jsonObject.getJSONArray("offer_sliders");
                        for (int i = 0; i < offerSliders.length(); i++) {
                            JSONObject jsonSlider = offerSliders.getJSONObject(i);
                            String slider = jsonSlider.getString("slider_image");
                            String link = jsonSlider.getString("url");
                            String imageUrl = AppConfig.SLIDER_IMAGES + slider;
                            listOfImages2.add(new BannerItem(imageUrl, link));
                        }
                        offersCarousel.setSize(listOfImages2.size());
                        offersCarousel.setCarouselViewListener(new HomeFragment2SliderBinder(this, listOfImages2));
                        offersCarousel.show();
                        offersCarousel.playCarousel();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs outside the JSON try block, so the options menu is rebuilt even when
                    // parsing failed partway.
                    requireActivity().invalidateOptionsMenu();

                    new ApiResponseHandler(requireContext(), requireActivity(), this, false, 11).request();

                    // currentState is switched before the OFFERS request is sent, so its reply is
                    // parsed by the offers branch. Clearing showShimmer afterwards stops later
                    // balance replies from reloading the home payload.
                    currentState = stateServices;
                    new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.OFFERS, new HashMap<>(), HomeFragment2.this, false).sendRequest();
                    showShimmer = false;
                } else if (currentState.compareTo(stateBalance) == 0) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String balance = jsonResponse.getString("balance");
                        BigDecimal balanceValue;
                        try {
                            balanceValue = new BigDecimal(balance);
                        } catch (Exception ignored) {
                            balanceValue = BigDecimal.ZERO;
                        }
                        walletBalanceText.setText(balanceValue.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        if(jsonResponse.has("sale")) {
                            String todaySale = jsonResponse.getString("sale");
                            BigDecimal todaySales = null;
                            try {
                                todaySales = new BigDecimal(todaySale);
                            } catch (Exception ignored) {
                                todaySales = BigDecimal.ZERO;
                            }
                            String totalSale = todaySales.setScale(2, RoundingMode.HALF_UP).toPlainString();
                            todaySaleText.setText(totalSale);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // First balance reply since onCreateView. The state is switched to stateHome
                    // before the request is sent, the grids are swapped for shimmers, and HOME is
                    // requested with empty parameters. On later resumes only the balance text
                    // changes.
                    if (showShimmer) {
                        HashMap<String, String> params = new HashMap<>();

                        currentState = stateHome;

                        rechargeGrid.setVisibility(View.GONE);
                        billPaymentGrid.setVisibility(View.GONE);
                        bookingGrid.setVisibility(View.GONE);
                        othersGrid.setVisibility(View.GONE);
                        utilitiesGrid.setVisibility(View.GONE);
                        paymentGrid.setVisibility(View.GONE);
                        financialServicesGrid.setVisibility(View.GONE);

                        rechargeShimmer.setVisibility(View.VISIBLE);
                        billPaymentShimmer.setVisibility(View.VISIBLE);
                        bookingShimmer.setVisibility(View.VISIBLE);
                        othersShimmer.setVisibility(View.VISIBLE);
                        utilitiesShimmer.setVisibility(View.VISIBLE);
                        paymentShimmer.setVisibility(View.VISIBLE);
                        financialServicesShimmer.setVisibility(View.VISIBLE);

                        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.HOME, params, HomeFragment2.this, false).sendRequest();
                    }
                }
                else if (currentState.compareTo(stateServices) == 0) {
                    // Offers branch. The reply is a JSON array whose entries need all seven keys
                    // read here. The catch sits outside the loop, so a bad entry stops parsing,
                    // and the offers parsed before it are still shown.
                    ArrayList<ServiceItem> services = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String thumbnailImg = jsonObject1.getString("thumbnail_img");
                            String serviceImage = jsonObject1.getString("offer_type");
                            String serviceId = jsonObject1.getString("service_id");
                            String serviceName = jsonObject1.getString("service");
                            String serviceType = jsonObject1.getString("type");
                            String message = jsonObject1.getString("message");
                            String description = jsonObject1.getString("description");
                            services.add(new ServiceItem(thumbnailImg, message, description, serviceId, serviceName, serviceImage));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The offers card is visible only when at least one offer was parsed.
                    offersSliderCard.setVisibility(services.size() > 0 ? View.VISIBLE : View.GONE);
                    // Ten background gradients used in rotation. Offer i gets colorList.get(i %
                    // 10), so offers 0 and 10 both get gradient_1, and offer 12 gets gradient_3.
                    int[] colors = new int[]{R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3,
                            R.drawable.gradient_4, R.drawable.gradient_5, R.drawable.gradient_6, R.drawable.gradient_7,
                            R.drawable.gradient_8, R.drawable.gradient_9, R.drawable.gradient_10};
                    ArrayList<Integer> colorList = new ArrayList<>();
                    for (int i = 0; i < colors.length; i++) {
                        colorList.add(colors[i]);
                    }
                    // Clears old banners first, so a repeated offers reply replaces the banners
                    // rather than adding to them.
                    offersLayout.removeAllViews();
                    for (int i = 0;i < services.size();i++) {
                        View view = LayoutInflater.from(requireContext()).inflate(R.layout.slider_banner_layout, null);
                        LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
                        ImageView imageView = view.findViewById(R.id.imageView);
                        TextView tvHeading = view.findViewById(R.id.tvHeading);
                        TextView tvData = view.findViewById(R.id.tvData);
                        ServiceItem item = services.get(i);
                        tvHeading.setText(item.message);
                        tvData.setText(item.description);
                        // The thumbnail address is the offer's thumbnail_img appended to
                        // ApiUrls.OFFER_IMAGES.
                        AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.OFFER_IMAGES + item.thumbnail);
                        linearLayout.setBackgroundResource(colorList.get(i % colorList.size()));

                        // The tap is handed to AddMoneyOptionClickListener together with this
                        // offer's ServiceItem.
                        view.setOnClickListener(new AddMoneyOptionClickListener(this, item));

                        ViewUtils.applyClickEffect(view);
                        offersLayout.addView(view);
                    }
                } else if (currentState.compareTo(stateYoutube) == 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0;i < jsonArray.length();i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String media = jsonObject.getString("media");
                            if (media.equalsIgnoreCase("YOUTUBE")) {
                                String link = jsonObject.getString("link");
                                Uri uri = Uri.parse(link);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (currentState.compareTo(stateTelegram) == 0) {
                    // The remaining social states delegate to helpers that differ only in the
                    // media name they match.
                    openTelegram(response);
                }
                else if (currentState.compareTo(stateInstagram) == 0) {
                    openInstagram(response);
                }
                else if (currentState.compareTo(stateFacebook) == 0) {
                    openFacebook(response);
                }
            }
        }
    }

    /**
     * Public no-argument constructor. The fragment framework needs it to recreate the fragment
     * after a configuration change or process restore.
     */
    public HomeFragment2() {
    }

    /**
     * Handles a boolean result. On true, while attached, it loads the user's photo into
     * HomeActivity.profileImage, skipping a blank or all-whitespace photo_file.
     */
    @Override
    public void onBoolean(Boolean status) {
        if (status && attachedContext != null) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                AppUtils.loadAppImage(requireContext(), HomeActivity.profileImage, AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    /**
     * Stores both QR flags for the QR tap handler. The QR entry is shown when either flag is true.
     * For example, (false, true) shows it, and a tap then sends [2].
     */
    @Override
    public void onWalletToggle(Boolean upi, Boolean static1) {
        if (attachedContext != null) {
            hasUpiQr = upi;
            hasStaticQr = static1;
            qrLayout.setVisibility(upi || static1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Downloads the popup image on a background thread, then shows it in a non-cancelable dialog
     * with a close button. imageUrl is only the tap target. The download address is the single
     * element of the String[] passed to execute.
     */
    public final class AlertImageTask extends AsyncTask {

        public final HomeFragment2 homeFragment2 = HomeFragment2.this;
        public final String imageUrl;

        public AlertImageTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            // Passing a String[] to execute makes that array the varargs array itself, so this
            // cast succeeds. Passing separate String arguments would create an Object[] and the
            // cast would throw.
            String url = ((String[])objects)[0];
            try {
                URL myUrl = new URL(url);
                // The stream is opened through FirebasePerfUrlConnection so the download is
                // traced. BitmapFactory.decodeStream returns null for data it cannot decode, and
                // any exception leaves bitmap null as well.
                InputStream inputStream = FirebasePerfUrlConnection.openStream(myUrl);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // Shows nothing if the fragment detached while the download was running. In that case
            // HomeActivity.initialized also stays true.
            if (attachedContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);

                builder.setView(view);
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                // Transparent window background, so only the custom alert_image layout is visible
                // around the picture.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The image becomes tappable only for a real link. org.json's getString turns a
                // JSON null into the text "null", which is why that text is excluded along with
                // "".
                if (!imageUrl.equals("") && !imageUrl.equals("null")) {
                    imageView.setOnClickListener(new BannerClickListener(this, dialog));
                }

                // The close icon is the only way to dismiss the dialog, because the builder set it
                // non-cancelable.
                ivClose.setOnClickListener(new DismissButtonListener(dialog));

                // Cleared after the popup is shown, so later home replies in the same HomeActivity
                // skip the popup branch.
                HomeActivity.initialized = false;
            }
        }
    }

    /**
     * Background download into a given ImageView. The URL is the first element of the String[]
     * passed to execute, and the bitmap is applied only while the fragment is attached. A failed
     * download sets a null bitmap.
     */
    public final class ImageLoadTask extends AsyncTask {

        public final ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            String url = ((String[])objects)[0];
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            if (attachedContext != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Clears and refills the seven grids from HomeActivity.serviceStatuses, keeping entries that
     * are enabled and whose type code matches the grid. Types are "1" recharge, "2" bill payment,
     * "4" others, "5" booking, "3" financial services (except service id "30"), "6" utilities and
     * "7" payment. One try wraps everything, so an exception stops every grid not yet built.
     */
    public void showServiceGrids() {
        try {
            // Each grid is cleared before it is refilled, so calling this again does not duplicate
            // tiles.
            rechargeGrid.removeAllViews();
            for (ServiceStatus serviceStatus : HomeActivity.serviceStatuses) {
                // An entry is used only if enabled and typed "1". Disabled services get no tile at
                // all, rather than a greyed-out one.
                if (serviceStatus.getStatus() && serviceStatus.getType().equals("1")) {
                    View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);
                    RoundRectView tagView = gridItem.findViewById(R.id.tagView);

                    // The badge is hidden when the tag is empty or the text "null". INVISIBLE
                    // keeps its space, so every tile keeps the same height.
                    if (serviceStatus.getTag().equals("") || serviceStatus.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    // The enhanced-for variable is effectively final, so each lambda captures its
                    // own ServiceStatus and opens that service.
                    gridItem.setOnClickListener(view -> {
                        startServiceActivity(this, serviceStatus);
                    });
                    ViewUtils.applyClickEffect(gridItem);

                    // Zero width with column weight 1 makes the tiles in a row share the grid
                    // width equally, whatever the image sizes.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    rechargeGrid.addView(gridItem, param);
                }
            }

            // The recharge card is hidden when no recharge tile was added. The same check follows
            // the bill payment loop.
            if (rechargeGrid.getChildCount() == 0) {
                rechargeCard.setVisibility(View.GONE);
            }


            billPaymentGrid.removeAllViews();
            for (ServiceStatus serviceStatus1 : HomeActivity.serviceStatuses) {
                if (serviceStatus1.getStatus() && serviceStatus1.getType().equals("2")) {
                    View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);
                    RoundRectView tagView = gridItem.findViewById(R.id.tagView);

                    if (serviceStatus1.getTag().equals("") || serviceStatus1.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceStatus1.getImage());
                    textView.setText(serviceStatus1.getService_name());

                    gridItem.setOnClickListener(view -> {
                        startServiceActivity(this, serviceStatus1);
                    });
                    ViewUtils.applyClickEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    billPaymentGrid.addView(gridItem, param);
                }
            }

            if (billPaymentGrid.getChildCount() == 0) {
                billPaymentCard.setVisibility(View.GONE);
            }

            // Others, booking, utilities and payment grids follow the recharge pattern with their
            // own type codes. For these grids the card is set visible again when tiles exist.
            othersGrid.removeAllViews();
            for (ServiceStatus serviceStatus1 : HomeActivity.serviceStatuses) {
                if (serviceStatus1.getStatus() && serviceStatus1.getType().equals("4")) {
                    View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);
                    RoundRectView tagView = gridItem.findViewById(R.id.tagView);

                    if (serviceStatus1.getTag().equals("") || serviceStatus1.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceStatus1.getImage());
                    textView.setText(serviceStatus1.getService_name());

                    gridItem.setOnClickListener(view -> {
                        startServiceActivity(this, serviceStatus1);
                    });
                    ViewUtils.applyClickEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    othersGrid.addView(gridItem, param);
                }
            }

            if (othersGrid.getChildCount() == 0) {
                othersCard.setVisibility(View.GONE);
            } else {
                othersCard.setVisibility(View.VISIBLE);
            }


            bookingGrid.removeAllViews();
            for (ServiceStatus serviceStatus1 : HomeActivity.serviceStatuses) {
                if (serviceStatus1.getStatus() && serviceStatus1.getType().equals("5")) {
                    View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);
                    RoundRectView tagView = gridItem.findViewById(R.id.tagView);

                    if (serviceStatus1.getTag().equals("") || serviceStatus1.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceStatus1.getImage());
                    textView.setText(serviceStatus1.getService_name());

                    gridItem.setOnClickListener(view -> {
                        startServiceActivity(this, serviceStatus1);
                    });
                    ViewUtils.applyClickEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    bookingGrid.addView(gridItem, param);
                }
            }

            if (bookingGrid.getChildCount() == 0) {
                bookingCard.setVisibility(View.GONE);
            } else {
                bookingCard.setVisibility(View.VISIBLE);
            }


            financialServicesGrid.removeAllViews();
            for (ServiceStatus serviceStatus1 : HomeActivity.serviceStatuses) {
                // Financial tiles need type "3" and any service id other than "30", and they use
                // the gridlayout_item_3 layout instead of gridlayout_item.
                if (serviceStatus1.getStatus() && serviceStatus1.getType().equals("3")
                        && !serviceStatus1.getService_id().equals("30")) {
                    View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_3, null);

                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);
                    RoundRectView tagView = gridItem.findViewById(R.id.tagView);

                    if (serviceStatus1.getTag().equals("") || serviceStatus1.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceStatus1.getImage());
                    textView.setText(serviceStatus1.getService_name());

                    // Ids 9, 27, 16, 29 and 28 are each paired with a status name: DMT,
                    // TELDEVIK_DMT, AePS, TELDEVIK_AEPS and MATM. When that status is enabled,
                    // MoneyTransferAEPSNew opens with the id. When it is disabled, the handler
                    // falls through to the flags request. For example, id "16" with AePS off
                    // stores "16" and sends the request that onFlags answers.
                    gridItem.setOnClickListener(view -> {
                        if (serviceStatus1.getService_id().equals("9")) {
                            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                intent.putExtra("ServiceID", serviceStatus1.getService_id());
                                startActivity(intent);
                                return;
                            }
                        } else if (serviceStatus1.getService_id().equals("27")) {
                            if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                intent.putExtra("ServiceID", serviceStatus1.getService_id());
                                startActivity(intent);
                                return;
                            }
                        } else if (serviceStatus1.getService_id().equals("16")) {
                            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                intent.putExtra("ServiceID", serviceStatus1.getService_id());
                                startActivity(intent);
                                return;
                            }
                        } else if (serviceStatus1.getService_id().equals("29")) {
                            if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                intent.putExtra("ServiceID", serviceStatus1.getService_id());
                                startActivity(intent);
                                return;
                            }
                        } else if (serviceStatus1.getService_id().equals("28")) {
                            if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                                Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                                intent.putExtra("ServiceID", serviceStatus1.getService_id());
                                startActivity(intent);
                                return;
                            }
                        } else {
                            // Ids outside the five handled ones end the click with no action.
                            return;
                        }
                        // Service is inactive: ask the server for activation flags, answered in onFlags
                        selectedServiceId = serviceStatus1.getService_id();
                        new ApiRequest(requireContext(), requireActivity(),
                                new HashMap<>(), HomeFragment2.this, true, 2).send();
                    });
                    ViewUtils.applyClickEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    financialServicesGrid.addView(gridItem, param);
                }
            }

            if (financialServicesGrid.getChildCount() == 0) {
                financialServicesLayout.setVisibility(View.GONE);
            } else {
                financialServicesLayout.setVisibility(View.VISIBLE);
            }


            utilitiesGrid.removeAllViews();
            for (ServiceStatus serviceStatus1 : HomeActivity.serviceStatuses) {
                if (serviceStatus1.getStatus() && serviceStatus1.getType().equals("6")) {
                    View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);
                    RoundRectView tagView = gridItem.findViewById(R.id.tagView);

                    if (serviceStatus1.getTag().equals("") || serviceStatus1.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceStatus1.getImage());
                    textView.setText(serviceStatus1.getService_name());

                    gridItem.setOnClickListener(view -> {
                        startServiceActivity(this, serviceStatus1);
                    });
                    ViewUtils.applyClickEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    utilitiesGrid.addView(gridItem, param);
                }
            }

            if (utilitiesGrid.getChildCount() == 0) {
                utilitiesCard.setVisibility(View.GONE);
            } else {
                utilitiesCard.setVisibility(View.VISIBLE);
            }

            paymentGrid.removeAllViews();
            for (ServiceStatus serviceStatus1 : HomeActivity.serviceStatuses) {
                if (serviceStatus1.getStatus() && serviceStatus1.getType().equals("7")) {
                    View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);
                    RoundRectView tagView = gridItem.findViewById(R.id.tagView);

                    if (serviceStatus1.getTag().equals("") || serviceStatus1.getTag().equals("null")) {
                        tagView.setVisibility(View.INVISIBLE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }

                    AppUtils.loadAppImage(requireContext(), imageView, ApiUrls.SERVICE_IMAGES + serviceStatus1.getImage());
                    textView.setText(serviceStatus1.getService_name());

                    gridItem.setOnClickListener(view -> {
                        startServiceActivity(this, serviceStatus1);
                    });
                    ViewUtils.applyClickEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;

                    paymentGrid.addView(gridItem, param);
                }
            }

            if (paymentGrid.getChildCount() == 0) {
                paymentCard.setVisibility(View.GONE);
            } else {
                paymentCard.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen for a non-financial tile. Service id "6" goes to SelectState and every
     * other id goes to SelectOperatorNew1. Both receive the whole ServiceStatus under the
     * "ServiceStatus" extra.
     */
    public static void startServiceActivity(HomeFragment2 fragment, ServiceStatus serviceStatus) {
        Intent intent;
        if (serviceStatus.getService_id().equals("6")) {
            intent = new Intent(fragment.requireContext(), SelectState.class);
        } else {
            intent = new Intent(fragment.requireContext(), SelectOperatorNew1.class);
        }
        intent.putExtra("ServiceStatus", serviceStatus);
        fragment.startActivity(intent);
    }

    /**
     * Entry point of the location flow. With permission already granted it goes straight to
     * getLocation. Otherwise it asks through the fragment's requestPermissions with
     * locationRequestCode in both rationale cases, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            }
        } else {
            getLocation();
        }
    }

    /**
     * Checks the device location settings, then asks for location updates. The first result
     * removes the callback and stores the coordinates. When settings are off, a resolvable failure
     * shows the system dialog and an unavailable change shows a toast.
     */
    public void getLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(requireContext());

        SettingsClient settingsClient = LocationServices.getSettingsClient(requireContext());

        // The callback is kept in a field so that it can remove itself here and so that onDetach
        // can remove it too.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location currentLocation = locationResult.getLastLocation();

                // Removing updates on the first result turns the subscription into a single fix.
                // NoOpCompleteListener ignores the completion result.
                locationClient.removeLocationUpdates(locationCallback)
                        .addOnCompleteListener(requireActivity(), new NoOpCompleteListener());

                // A null location shows a toast and leaves the stored coordinates unchanged, so
                // the flow stops until the user tries again.
                if (currentLocation != null) {
                    longitude = currentLocation.getLongitude();
                    latitude = currentLocation.getLatitude();
                    checkLocationAndProceed();
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000L, 5000L, Priority.PRIORITY_HIGH_ACCURACY);
        Task<LocationSettingsResponse> task = com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient);
        // Task listeners registered with an activity run on the main thread, so Looper.myLooper()
        // here delivers location results on the main looper. The listener is also removed when the
        // activity stops.
        task.addOnSuccessListener(requireActivity(), locationSettingsResponse -> {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }).addOnFailureListener(requireActivity(), e -> {
            // The status code picks the reaction. RESOLUTION_REQUIRED starts the system settings
            // dialog with request code 100 on the activity. SETTINGS_CHANGE_UNAVAILABLE shows the
            // gps_not_enabled toast. Any other code is ignored.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // Show the dialog that lets the user turn on location
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(requireActivity(), 100);
                    } catch (IntentSender.SendIntentException sendEx) {
                        AppUtils.showToast(requireContext(), getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    String errorMessage = getResources().getString(R.string.gps_not_enabled);
                    AppUtils.showToast(requireContext(), errorMessage);
                    break;
            }
        });
    }

    /**
     * Opens the onboarding HostActivity with the three partner values it receives, plus the user's
     * mobile, business name and email and the stored coordinates as strings. It is launched for
     * result 999 without an animation, and onActivityResult shows the returned message.
     */
    @Override
    public void startTeldevikOnboarding(String pid, String papikey, String mcode) {
        Intent intent = new Intent(requireContext(), HostActivity.class);
        intent.putExtra("pId", pid);
        intent.putExtra("pApiKey", papikey);
        intent.putExtra("mCode", mcode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }

    /**
     * Parses the SOCIAL_MEDIA array and opens each entry whose media equals "FACEBOOK", ignoring
     * case. Any parse or launch error is logged and the remaining entries are skipped.
     */
    public void openFacebook(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0;i < jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String media = jsonObject.getString("media");
                if (media.equalsIgnoreCase("FACEBOOK")) {
                    String link = jsonObject.getString("link");
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as openFacebook, but matches "INSTAGRAM".
     */
    public void openInstagram(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0;i < jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String media = jsonObject.getString("media");
                if (media.equalsIgnoreCase("INSTAGRAM")) {
                    String link = jsonObject.getString("link");
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as openFacebook, but matches "TELEGRAM".
     */
    public void openTelegram(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0;i < jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String media = jsonObject.getString("media");
                if (media.equalsIgnoreCase("TELEGRAM")) {
                    String link = jsonObject.getString("link");
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the flags request sent by a financial tile, using selectedServiceId. An active flag
     * opens MoneyTransferRequest. An inactive one opens MoneyTransferInstructions with the
     * DMTStatus, AEPSStatus or MATMStatus extra set to true. Ids 9 and 27 use the DMT flag, 16 and
     * 29 the AePS flag, and 28 the mATM flag.
     */
    @Override
    public void onFlags(boolean dmtActiveStatus, boolean aepsActiveStatus, boolean matmActiveStatus) {
        if (attachedContext != null) {
            Intent intent;
            if (selectedServiceId.equals("9")) {
                if (dmtActiveStatus) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("DMTStatus", true);
                }
            } else if (selectedServiceId.equals("27")) {
                if (dmtActiveStatus) {
                    // For ids 27 and 29, an active flag is not enough. Unless the user's
                    // getPaysrpint_onboard() is "1", the location flow starts instead and no
                    // screen opens here. For example, id "29", AePS active and onboard "0" goes to
                    // requestLocationPermission.
                    if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                        // The location fix arrives asynchronously, so checkLocationAndProceed
                        // runs from the location callback once the fix is stored.
                        requestLocationPermission();
                        return;
                    }
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("DMTStatus", true);
                }
            } else if (selectedServiceId.equals("16")) {
                if (aepsActiveStatus) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("AEPSStatus", true);
                }
            } else if (selectedServiceId.equals("29")) {
                if (aepsActiveStatus) {
                    // Same onboarding gate as id 27. The location callback later continues through
                    // checkLocationAndProceed.
                    if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                        requestLocationPermission();
                        return;
                    }
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("AEPSStatus", true);
                }
            } else if (selectedServiceId.equals("28")) {
                if (matmActiveStatus) {
                    intent = new Intent(requireContext(), MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                } else {
                    intent = new Intent(requireContext(), MoneyTransferInstructions.class);
                    intent.putExtra("ServiceID", selectedServiceId);
                    intent.putExtra("MATMStatus", true);
                }
            } else {
                return;
            }
            startActivity(intent);
        }
    }

    /**
     * The fix counts as missing only when both coordinates are exactly 0.0. For example, (0.0,
     * 0.0) shows the dialog, while (0.0, 77.6) proceeds to the credentials request.
     */
    public void checkLocationAndProceed() {
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationRequiredDialog();
        } else {
            // Credentials request with this fragment passed as the callback object. The partner
            // values it yields are what startTeldevikOnboarding receives.
            new app.response.ResponseHandler(requireContext(), requireActivity(), ApiUrls.TELDEVIK_CREDENTIALS, new HashMap<>(),
                    HomeFragment2.this, true, 24).execute();
        }
    }

    /**
     * A non-cancelable prompt whose only button re-enters requestLocationPermission, so the user
     * either grants location or leaves the dialog open. Errors from show() are logged instead of
     * thrown.
     */
    public void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, (dialog, which) -> requestLocationPermission());

        Dialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks the host's drawer once the activity exists. The cast requires the host to be
     * HomeActivity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity)getActivity()).lockDrawer();
    }

    /**
     * Only a successful return from the onboarding screen (request 999, RESULT_OK) is handled, and
     * its message extra is shown as a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            boolean status = data.getBooleanExtra("status", false);
            int responseCode = data.getIntExtra("response", 0);
            String message = data.getStringExtra("message");
            AppUtils.showToast(requireContext(), message);
        }
    }

    /**
     * Records the context so that async callbacks can tell whether the fragment is still attached.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    /**
     * Stops any pending location updates before clearing the context. A late fix would otherwise
     * call requireContext on a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        attachedContext = null;
    }

    /**
     * On a granted permission it continues to getLocation. An empty result or a denial that may
     * still be explained re-shows the location dialog. A denial without a rationale means the
     * system prompt will not appear again, so only a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (grantResults.length == 0 || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationRequiredDialog();
            } else {
                AppUtils.showToast(requireContext(), getResources().getString(R.string.location_is_required_for_this_transaction));
            }
        }
    }

    /**
     * Runs on every resume. It sets stateBalance before sending so the reply reaches the balance
     * branch. That reply refreshes the wallet figures and, for a newly created view, starts the
     * home and offers loads.
     */
    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> params = new HashMap<>();
        currentState = stateBalance;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.BALANCE, params, HomeFragment2.this, false).sendRequest();
    }
}
