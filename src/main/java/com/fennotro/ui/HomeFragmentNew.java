/*
 * Home screen fragment that shows the wallet balance, member profile, a news ticker, promo sliders
 * and two grids of service tiles, and launches the matching screens on taps. Each onResume asks
 * for the balance. When pendingProfileLoad is set, the balance response chains a dashboard
 * request, and that response fills the user, the static HomeActivity.serviceStatuses list, the
 * news, an optional alert image, the grids and the carousel. Both requests report back through
 * navigateAfterLogin, which picks its parsing branch from the shared requestType field. The other
 * callbacks and the three download tasks only touch views while attachedContext is non-null.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.NewsPanel;
import app.payment.PaymentOptionsListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceTile;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.AppConfig;
import com.fennotro.ecommerce.data.ProductImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.MyCommission;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;
import app.network.ApiResponseHandler;
import app.qr.ResultCallback;
import com.fennotro.data.FormDataCallback;
import request.ApiRequest;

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
 * Implements several callback interfaces so one instance can be handed to the different request
 * helpers as their listener, and each helper reports through its own method below.
 */
public class HomeFragmentNew extends Fragment implements LoginResultCallback, BooleanCallback2, FlagsCallback, ResultCallback, PaymentOptionsListener, FormDataCallback {

    public TextView walletBalanceText, memberNameText, mobileNumberText, emailText, newsText, todaysSaleText, lastMonthSaleText, thisMonthSaleText;
    public ImageView profilePhoto, youtubeIcon, telegramIcon, instagramIcon, facebookIcon;
    public CarouselView sliderCarousel;
    public RoundRectView addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, transactionReportLayout, myCommissionLayout;
    /**
     * True from onCreateView until a dashboard response has been handled. While it is true, each
     * balance response also fires the dashboard request, so the dashboard loads once per created
     * view and later resumes fetch only the balance.
     */
    public Boolean pendingProfileLoad = false;
    /**
     * Rebuilt from the dashboard notifications whose alert_type is "1"; it starts empty, so
     * tapping the ticker before the dashboard arrives opens the list with no items.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();
    /**
     * Shared selector for navigateAfterLogin. Set it just before each balance or dashboard
     * ApiRequestTask is sent, because the response is parsed by whatever value it holds when the
     * callback runs.
     */
    public Integer requestType = 0;
    /**
     * Boxed Integer constants; navigateAfterLogin compares them to requestType with compareTo,
     * which compares values rather than object identity.
     */
    public final Integer REQUEST_DASHBOARD = 1, REQUEST_BALANCE = 2, REQUEST_YOUTUBE = 3, REQUEST_INSTAGRAM = 4, REQUEST_TELEGRAM = 5, REQUEST_FACEBOOK = 6;
    public static final int NONE = 0;
    public GridLayout rechargeGrid, billPaymentGrid;
    public ShimmerFrameLayout walletShimmer, bankingShimmer;
    public RelativeLayout bankingLayout;
    /**
     * Non-null only between onAttach and onDetach. Every network callback and task checks it
     * before touching views or starting activities, because responses can arrive after the
     * fragment has left its host.
     */
    public Context attachedContext;
    public RoundRectView rechargeView, billPaymentView;

    /**
     * Picks the first true flag in the order dmt, aeps, qr. For example, dmt=false, aeps=true,
     * qr=true sends ResultCodes.CODE_TWO. The 0 start value is never sent, since this branch needs
     * at least one flag true. With all flags false the instructions screen opens instead, and the
     * stored StatusCodes2.responseData is passed along only in the request case.
     */
    @Override
    public final void onFlags(boolean dmt, boolean aeps, boolean qr) {
        if (attachedContext != null) {
            Intent intent;
            if (dmt || aeps || qr) {
                Integer qrCode = 0;
                if (dmt) {
                    qrCode = ResultCodes.CODE_ONE;
                } else if (aeps) {
                    qrCode = ResultCodes.CODE_TWO;
                } else if (qr) {
                    qrCode = ResultCodes.CODE_SIX;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("Response", StatusCodes2.responseData.toString());
                intent.putExtra("RequestType", qrCode);
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Casts the host to HomeActivity, so this fragment can only be hosted there; any other
     * activity would throw ClassCastException here.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.lockDrawer();
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        attachedContext = null;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        pendingProfileLoad = true;

        walletBalanceText = view.findViewById(R.id.tvWalletBalance);
        profilePhoto = view.findViewById(R.id.ivPhoto);
        memberNameText = view.findViewById(R.id.tvMemberName);
        mobileNumberText = view.findViewById(R.id.tvMobileNumber);
        emailText = view.findViewById(R.id.tvEmail);
        newsText = view.findViewById(R.id.tvNews);
        sliderCarousel = view.findViewById(R.id.carouselView);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        qrLayout = view.findViewById(R.id.qr_layout);
        rechargeGrid = view.findViewById(R.id.glRecharge);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        walletShimmer = view.findViewById(R.id.shimmer_layout);
        bankingShimmer = view.findViewById(R.id.shimmer_layout_1);
        bankingLayout = view.findViewById(R.id.bankingLayout);
        rechargeView = view.findViewById(R.id.rechargeView);
        billPaymentView = view.findViewById(R.id.billPaymentView);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaysSaleText = view.findViewById(R.id.tvTodaysSale);
        myCommissionLayout = view.findViewById(R.id.my_commission_layout);
        lastMonthSaleText = view.findViewById(R.id.tvLastMonthSale);
        thisMonthSaleText = view.findViewById(R.id.tvThisMonthSale);
        youtubeIcon = view.findViewById(R.id.ivYoutube);
        telegramIcon = view.findViewById(R.id.ivTelegram);
        instagramIcon = view.findViewById(R.id.ivInstagram);
        facebookIcon = view.findViewById(R.id.ivFacebook);

        // The QR tile stays hidden until onResult or onPaymentOptions reports QR as enabled. No
        // code in this class makes the commission tile visible again.
        qrLayout.setVisibility(View.GONE);
        myCommissionLayout.setVisibility(View.GONE);

        addMoneyLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), AddMoneyMenu.class)));

        transactionHistoryLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), TransactionHistory.class)));

        walletSummaryLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), WalletSummary.class)));

        qrLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), QRActivity.class)));

        // Reads the "DMT" and "AePS" entries that the dashboard built from customer_details. When
        // neither is on, it sends an ApiRequest with this fragment as listener instead of opening
        // the combined screen, so the result arrives through one of the callback methods.
        bankingLayout.setOnClickListener(v -> {
            ArrayList<ServiceStatus> serviceStatuses = HomeActivity.serviceStatuses;
            if (!ServiceStatus.getServiceStatus("DMT", serviceStatuses) && !ServiceStatus.getServiceStatus("AePS", serviceStatuses)) {
                HashMap<String, String> params = new HashMap<>();
                ApiRequest request = new ApiRequest(requireContext(), requireActivity(), params, HomeFragmentNew.this, true, 2);
                request.send();
            } else {
                startActivity(new Intent(requireContext(), MoneyTransferAEPS.class));
            }
        });

        newsText.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), NewsList.class);
            // The list travels as a Serializable extra, so each NewsPanel element must serialize
            // for the intent to be delivered.
            intent.putExtra("NewsList", newsPanels);
            startActivity(intent);
        });
        // A TextView scrolls a marquee only while it is selected, so this keeps the news line
        // moving when the layout uses marquee ellipsizing.
        newsText.setSelected(true);

        transactionReportLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), TransactionReport.class)));

        myCommissionLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), MyCommission.class)));

        youtubeIcon.setOnClickListener(v -> {
            // All four social icons call the same endpoint. The type passed here picks which
            // link key navigateAfterLogin reads from the shared response.
            ApiRequestTask task = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.socialLinksUrl, new HashMap<>(), socialCallback(REQUEST_YOUTUBE), true);
            task.sendRequest();
        });

        telegramIcon.setOnClickListener(v -> {
            ApiRequestTask task = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.socialLinksUrl, new HashMap<>(), socialCallback(REQUEST_TELEGRAM), true);
            task.sendRequest();
        });

        instagramIcon.setOnClickListener(v -> {
            ApiRequestTask task = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.socialLinksUrl, new HashMap<>(), socialCallback(REQUEST_INSTAGRAM), true);
            task.sendRequest();
        });

        facebookIcon.setOnClickListener(v -> {
            ApiRequestTask task = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.socialLinksUrl, new HashMap<>(), socialCallback(REQUEST_FACEBOOK), true);
            task.sendRequest();
        });

        // Registers the press effect on the fixed tiles; the commission tile and the social icons
        // are not in this list.
        ViewUtils.applyClickEffect(addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, newsText, bankingLayout, transactionReportLayout);
        // The email text is still filled from the dashboard response, but it stays hidden.
        emailText.setVisibility(View.GONE);
        return view;
    }

    /**
     * Wraps navigateAfterLogin so a social-link response is parsed under its own type without
     * disturbing a balance or dashboard request that is still waiting. For example, with
     * requestType 2 pending, a tap on the first icon sets 3, runs the branch that reads
     * youtube_link, then puts 2 back. This works because the delegated call runs synchronously and
     * the social branches never change requestType themselves.
     */
    private LoginResultCallback socialCallback(final Integer type) {
        return new LoginResultCallback() {
            @Override
            public void navigateAfterLogin(String response, boolean isError) {
                Integer saved = requestType;
                requestType = type;
                HomeFragmentNew.this.navigateAfterLogin(response, isError);
                requestType = saved;
            }
        };
    }

    /**
     * Runs on every return to the screen, so the balance refreshes each time. requestType is set
     * before sending because the response is parsed by whatever value the field holds when it
     * arrives.
     */
    @Override
    public final void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        requestType = REQUEST_BALANCE;
        ApiRequestTask task = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.walletBalanceUrl, params, this, false);
        task.sendRequest();
    }

    /**
     * Central parser for responses from ApiRequestTask. It branches on requestType, so the caller
     * must set that field before sending. Balance and dashboard use the field directly, and the
     * social links reach it through socialCallback.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        // A response with isError set is ignored entirely.
        if (!isError && attachedContext != null) {
            // Formats to two decimals with HALF_UP. For example, "1234.5" becomes "1234.50",
            // "10.005" becomes "10.01", and a non-numeric "abc" falls back to "0.00". A missing
            // balance key throws JSONException and leaves the text unchanged, but the dashboard
            // chain below still runs because it sits outside the try.
            if (requestType.compareTo(REQUEST_BALANCE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String amount = jsonObject.getString("balance");
                    BigDecimal decimalValue;
                    try {
                        decimalValue = new BigDecimal(amount);
                    } catch (Exception e) {
                        decimalValue = BigDecimal.ZERO;
                    }
                    amount = decimalValue.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    walletBalanceText.setText(amount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // requestType is switched to REQUEST_DASHBOARD before the request is sent, so the
                // next response takes the dashboard branch. The grids hide and the shimmers run
                // until that response comes back.
                if (pendingProfileLoad) {
                    HashMap<String, String> from = new HashMap<>();
                    requestType = REQUEST_DASHBOARD;
                    rechargeGrid.setVisibility(View.GONE);
                    billPaymentGrid.setVisibility(View.GONE);
                    walletShimmer.setVisibility(View.VISIBLE);
                    bankingShimmer.setVisibility(View.VISIBLE);
                    new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.dashboardUrl, from, this, false).sendRequest();
                }
            } else if (requestType.compareTo(REQUEST_DASHBOARD) == 0) {
                rechargeGrid.setVisibility(View.VISIBLE);
                billPaymentGrid.setVisibility(View.VISIBLE);
                walletShimmer.setVisibility(View.GONE);
                bankingShimmer.setVisibility(View.GONE);
                try {
                    // A fresh list is used on every dashboard load. Entries are added in this
                    // order: DMT and AePS from customer_details, then the services array, then
                    // "Refer & Earn". loadServices runs before the last one is added.
                    HomeActivity.serviceStatuses = new ArrayList<>();
                    boolean isMoneyTransferAllow, isAEPSAllow;
                    JSONObject jsonObject = new JSONObject(response);
                    // customer_details and its five string keys are required; a missing one throws
                    // JSONException. That skips everything after it, leaving the status list empty
                    // and the grids and carousel unbuilt. Only email is optional.
                    JSONObject customerDetails = jsonObject.getJSONObject("customer_details");
                    User currentUser = new User();
                    currentUser.setFname(customerDetails.getString("first_name"));
                    currentUser.setLname(customerDetails.getString("last_name"));
                    currentUser.setId(customerDetails.getString("customer_display_id"));
                    currentUser.setMobile(customerDetails.getString("mobile"));
                    currentUser.setType(customerDetails.getString("customer_type"));
                    if (customerDetails.has("email")) {
                        currentUser.setEmail(customerDetails.getString("email"));
                    }
                    AppUtils.currentUser = currentUser;

                    // Tags crash reports with the member's display id and full name.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    AppUtils.subscribeToTopic2(AppUtils.getUserType(AppUtils.currentUser));

                    memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    mobileNumberText.setText(AppUtils.currentUser.getMobile());
                    emailText.setText(AppUtils.currentUser.getEmail());

                    // Only the exact string "1" counts as enabled; any other value, including
                    // "true", is stored as disabled.
                    if (customerDetails.has("money_transfer_status")) {
                        isMoneyTransferAllow = customerDetails.getString("money_transfer_status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus("DMT", isMoneyTransferAllow);
                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }
                    if (customerDetails.has("aeps_status")) {
                        isAEPSAllow = customerDetails.getString("aeps_status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus("AePS", isAEPSAllow);
                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }

                    // Notifications with alert_type "1" become ticker panels. Every other type
                    // overwrites notificationImage, so only the last such entry's html_code is
                    // used. redirectUrl keeps the last redirect_link seen among those entries,
                    // even when the last image entry has none.
                    JSONArray notifications = jsonObject.getJSONArray("notifications");
                    newsPanels = new ArrayList<>();
                    String notificationImage = "";
                    String redirectUrl = "";
                    for (int i = 0; i < notifications.length(); i++) {
                        JSONObject notification = notifications.getJSONObject(i);
                        if (notification.getString("alert_type").equals("1")) {
                            NewsPanel panel = new NewsPanel();
                            panel.setNews(notification.getString("html_code"));
                            newsPanels.add(panel);
                        } else {
                            notificationImage = notification.getString("html_code");
                            if (notification.has("redirect_link")) {
                                redirectUrl = notification.getString("redirect_link");
                            }
                        }
                    }

                    // Panels are joined with five tab characters. For example, "A" and "B" give
                    // "A\t\t\t\t\tB". The separator is added only once news is non-empty, so an
                    // empty first panel adds no leading gap.
                    AppUtils.newsPanels = newsPanels;
                    String news = "";
                    for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                        if (!news.equals("")) {
                            news = news + "\t\t\t\t\t";
                        }
                        news = news + AppUtils.newsPanels.get(i).getNews();
                    }
                    // The HTML is rendered with an image getter so inline images in the news can
                    // load into newsText. API 24 and later need the mode flag, while older
                    // versions only have the flagless overload.
                    Spanned htmlText;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ProductImageGetter imageGetter = new ProductImageGetter(requireContext(), newsText);
                        htmlText = Html.fromHtml(news, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
                    } else {
                        ProductImageGetter imageGetter = new ProductImageGetter(requireContext(), newsText);
                        //noinspection deprecation
                        htmlText = Html.fromHtml(news, imageGetter, null);
                    }
                    newsText.setText(htmlText);

                    // The alert image appears only while HomeActivity.initialized is true, and
                    // AlertImageTask clears that flag after showing the dialog, so later dashboard
                    // loads skip it. If the "show_image" preference exists, the image shows only
                    // when it is true and an image path exists. If the preference is absent, any
                    // non-empty path is enough.
                    if (HomeActivity.initialized) {
                        boolean showImage = false;
                        SharedPreferences pref = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if (pref.contains("show_image")) {
                            showImage = false;
                            if (pref.getBoolean("show_image", false) && !notificationImage.equals("")) {
                                showImage = true;
                            }
                        } else {
                            if (!notificationImage.equals("")) {
                                showImage = true;
                            }
                        }
                        if (showImage) {
                            // html_code is treated as a path relative to AppConfig.imageBaseUrl.
                            notificationImage = AppConfig.imageBaseUrl + notificationImage;
                            new AlertImageTask(redirectUrl).execute(new String[]{notificationImage});
                        }
                    }

                    // Each entry needs "service" and "status" keys; as above, only "1" enables a
                    // service. These names are what loadServices and the banking visibility check
                    // look up.
                    JSONArray serviceStatus = jsonObject.getJSONArray("services");
                    for (int i = 0; i < serviceStatus.length(); i++) {
                        JSONObject service = serviceStatus.getJSONObject(i);
                        boolean serviceStatus1 = service.getString("status").equals("1");
                        ServiceStatus serviceStatusObj = new ServiceStatus(service.getString("service"), serviceStatus1);
                        HomeActivity.serviceStatuses.add(serviceStatusObj);
                    }

                    // Reads the services-array names "Money Transfer" and "AEPS", while the
                    // banking click handler reads the customer_details entries "DMT" and "AePS".
                    if (!ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
                        bankingLayout.setVisibility(View.GONE);
                    } else {
                        bankingLayout.setVisibility(View.VISIBLE);
                    }

                    // Builds both grids from the statuses gathered so far, so it must run after
                    // the services loop.
                    loadServices();

                    // refer_earn is required. If it is missing, the exception comes after the
                    // grids are built, so only the carousel setup is skipped.
                    boolean referEarnStatus = jsonObject.getJSONObject("refer_earn").getString("status").equals("1");
                    ServiceStatus referEarnService = new ServiceStatus("Refer & Earn", referEarnStatus);
                    HomeActivity.serviceStatuses.add(referEarnService);

                    JSONArray sliders = jsonObject.getJSONArray("sliders");
                    ArrayList<String> sliderImages = new ArrayList<>();
                    for (int i = 0; i < sliders.length(); i++) {
                        sliderImages.add(sliders.getJSONObject(i).getString("slider_image"));
                    }
                    // With no slider images the carousel is left untouched rather than given a
                    // size of zero.
                    if (sliderImages.size() > 0) {
                        sliderCarousel.setSize(sliderImages.size());
                        sliderCarousel.setCarouselViewListener(new SliderListener(this, sliderImages));
                        sliderCarousel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Asks the host to rebuild its options menu now that the user data has been
                // reloaded.
                requireActivity().invalidateOptionsMenu();
                new ApiResponseHandler(requireContext(), requireActivity(), this, false, 11).request();
                // Cleared last, so the next onResume fetches only the balance; a new onCreateView
                // sets it again.
                pendingProfileLoad = false;
            } else if (requestType.compareTo(REQUEST_YOUTUBE) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    Uri uri = Uri.parse(object.getString("youtube_link"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_TELEGRAM) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    Uri uri = Uri.parse(object.getString("telegram_link"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_INSTAGRAM) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    Uri uri = Uri.parse(object.getString("instagram_link"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_FACEBOOK) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    Uri uri = Uri.parse(object.getString("facebook_link"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the photo only when the flag is true and the stored file name is not blank. The
     * name is a path relative to AppConfig.imageBaseUrl, and AppUtils.currentUser must already be
     * set when this runs.
     */
    @Override
    public final void onBoolean(Boolean getPhoto) {
        if (getPhoto && attachedContext != null) {
            User currentUser = AppUtils.currentUser;
            String photoFile = currentUser.getPhoto_file();
            if (!photoFile.trim().equals("")) {
                photoFile = AppConfig.imageBaseUrl + photoFile;
                new ProfilePhotoTask().execute(new String[]{photoFile});
            }
        }
    }

    /**
     * Only qrRef is used; status is ignored. This and onPaymentOptions both drive the QR tile, so
     * whichever callback runs last decides its visibility.
     */
    @Override
    public final void onResult(String status, Boolean qrRef) {
        if (attachedContext != null) {
            if (qrRef) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Of all the payment options, only the qr flag is read here.
     */
    @Override
    public final void onPaymentOptions(Boolean upi, Boolean bank, Boolean instantPay, Boolean iptxn, Boolean cashfree, Boolean qr, String easeBuzzId, String razorPayId, String smobPayId, String cashfreeId, Boolean senangPayStatus, String senangPayId) {
        if (attachedContext != null) {
            if (qr) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the recharge and bill-payment grids from HomeActivity.serviceStatuses. Each grid is
     * padded to a multiple of four with invisible placeholders, filled with inflated tiles, then
     * sized once after layout. A grid with no enabled services hides its whole card. Any
     * exception, such as requireContext after detach throwing IllegalStateException, is caught and
     * printed, which can leave a grid partly filled.
     */
    public final void loadServices() {
        try {
            ArrayList<ServiceTile> serviceItems = new ArrayList<>();

            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                serviceItems.add(new ServiceTile(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                serviceItems.add(new ServiceTile(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                serviceItems.add(new ServiceTile(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                serviceItems.add(new ServiceTile(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // Fill empty items to make it a multiple of 4
            if (serviceItems.size() % 4 != 0) {
                // For example, 3 enabled tiles give remainder 3 and add 1 placeholder for 4 in
                // total, while 5 add 3 for 8. Zero tiles skip padding, so the card is hidden
                // below.
                int remainder = serviceItems.size() % 4;
                int itemsToAdd = 4 - remainder;  // Fill extra items to reach the next multiple of 4
                for (int i = 0; i < itemsToAdd; i++) {
                    serviceItems.add(new ServiceTile(0, ""));  // Add empty or placeholder items
                }
            }

            // Clearing first keeps repeated dashboard loads from stacking duplicate tiles.
            rechargeGrid.removeAllViews();

            if (serviceItems.size() > 0) {
                for (int i = 0; i < serviceItems.size(); i++) {
                    // Inflate menu item layout
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    RoundRectView roundRectView = view.findViewById(R.id.roundRectView);

                    ServiceTile serviceItem = serviceItems.get(i);
                    imageView.setImageResource(serviceItem.icon);
                    textView.setText(serviceItem.label);

                    // A placeholder has icon 0, which also clears the image. Making the frame
                    // INVISIBLE rather than GONE keeps its grid slot, so real tiles stay aligned.
                    if (serviceItem.icon == 0) {
                        roundRectView.setVisibility(View.INVISIBLE);
                    }

                    // Set OnClickListener for item
                    view.setOnClickListener(v -> {
                        Intent intent = null;
                        if (serviceItem.label.equals(getResources().getString(R.string.prepaid))) {
                            intent = new Intent(requireContext(), MobileActivity.class);
                            intent.putExtra("ServiceType", "Prepaid-Mobile");
                        } else if (serviceItem.label.equals(getResources().getString(R.string.postpaid))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(2));
                            intent.putExtra("ServiceName", R.string.postpaid);
                        } else if (serviceItem.label.equals(getResources().getString(R.string.dth))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(4));
                            intent.putExtra("ServiceName", R.string.dth);
                        } else if (serviceItem.label.equals(getResources().getString(R.string.landline))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(5));
                            intent.putExtra("ServiceName", R.string.landline);
                        } else if (serviceItem.label.equals(getResources().getString(R.string.new_dth_connection))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(26));
                            intent.putExtra("ServiceName", R.string.new_dth_connection);
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // A weight of 1 on every column spreads the columns evenly across the grid
                    // width.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    rechargeGrid.addView(view, params);

                }

                // Fires on the first global layout pass. The loop visits rows*columns
                // children, and the multiple-of-4 padding is what keeps that many children present
                // when the grid has 4 columns.
                rechargeGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    // Once: resizing the cells lays the grid out again, which would call this again
                    rechargeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Cells take an equal share of the measured grid, with integer division
                    // dropping any remainder. For example, a width of 1000 with 4 columns gives
                    // 250; the tile gets 240, and 5-pixel margins on each side bring the slot back
                    // to 250.
                    int width = rechargeGrid.getWidth();
                    int height = rechargeGrid.getHeight();
                    int columns = rechargeGrid.getColumnCount();
                    int rows = rechargeGrid.getRowCount();
                    int cellWidth = width / columns;
                    int cellHeight = height / rows;
                    int index = 0;
                    for (int row = 0; row < rows; row++) {
                        for (int col = 0; col < columns; col++) {
                            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) rechargeGrid.getChildAt(index).getLayoutParams();
                            layoutParams.width = cellWidth - 10;
                            layoutParams.height = cellHeight - 10;
                            layoutParams.setMargins(5, 5, 5, 5);
                            rechargeGrid.getChildAt(index).setLayoutParams(layoutParams);
                            index++;
                        }
                    }
                }});
            } else {
                // Once hidden, this card stays hidden for the life of the view, because nothing
                // here makes it visible again.
                rechargeView.setVisibility(View.GONE);
            }

            // A fresh list for the bill-payment grid, which repeats the same padding, inflation
            // and sizing steps as the recharge grid.
            serviceItems = new ArrayList<>();

            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                serviceItems.add(new ServiceTile(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                serviceItems.add(new ServiceTile(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                serviceItems.add(new ServiceTile(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }
            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                serviceItems.add(new ServiceTile(R.drawable.m2_router, getResources().getString(R.string.broadband)));
            }

            // Fill empty items to make it a multiple of 4
            if (serviceItems.size() % 4 != 0) {
                int remainder = serviceItems.size() % 4;
                int itemsToAdd = 4 - remainder;
                for (int i = 0; i < itemsToAdd; i++) {
                    serviceItems.add(new ServiceTile(0, ""));
                }
            }

            billPaymentGrid.removeAllViews();

            if (serviceItems.size() > 0) {
                for (int i = 0; i < serviceItems.size(); i++) {
                    // Inflate menu item layout
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    RoundRectView roundRectView = view.findViewById(R.id.roundRectView);

                    ServiceTile serviceItem = serviceItems.get(i);
                    imageView.setImageResource(serviceItem.icon);
                    textView.setText(serviceItem.label);

                    if (serviceItem.icon == 0) {
                        roundRectView.setVisibility(View.INVISIBLE);
                    }

                    if (serviceItem.label.equals(getResources().getString(R.string.more))) {
                        imageView.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_1));
                    }

                    // Set OnClickListener for item
                    view.setOnClickListener(v -> {
                        Intent intent = null;
                        if (serviceItem.label.equals(getResources().getString(R.string.electricity))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(6));
                            intent.putExtra("ServiceName", R.string.electricity);
                        } else if (serviceItem.label.equals(getResources().getString(R.string.gas))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(7));
                            intent.putExtra("ServiceName", R.string.gas);
                        } else if (serviceItem.label.equals(getResources().getString(R.string.insurance))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(8));
                            intent.putExtra("ServiceName", R.string.insurance);
                        } else if (serviceItem.label.equals(getResources().getString(R.string.broadband))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(10));
                            intent.putExtra("ServiceName", R.string.broadband);
                        } else if (serviceItem.label.equals(getResources().getString(R.string.google_play_store))) {
                            intent = new Intent(requireContext(), SelectOperatorNew.class);
                            intent.putExtra("ServiceID", String.valueOf(18));
                            intent.putExtra("ServiceName", R.string.google_play_store);
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    billPaymentGrid.addView(view, params);

                }
                // Same one-time sizing pass as the recharge grid, applied to the bill-payment
                // tiles.
                billPaymentGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    // Once: resizing the cells lays the grid out again, which would call this again
                    billPaymentGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int width = billPaymentGrid.getWidth();
                    int height = billPaymentGrid.getHeight();
                    int columns = billPaymentGrid.getColumnCount();
                    int rows = billPaymentGrid.getRowCount();
                    int cellWidth = width / columns;
                    int cellHeight = height / rows;
                    int index = 0;
                    for (int row = 0; row < rows; row++) {
                        for (int col = 0; col < columns; col++) {
                            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) billPaymentGrid.getChildAt(index).getLayoutParams();
                            layoutParams.width = cellWidth - 10;
                            layoutParams.height = cellHeight - 10;
                            layoutParams.setMargins(5, 5, 5, 5);
                            billPaymentGrid.getChildAt(index).setLayoutParams(layoutParams);
                            index++;
                        }
                    }
                }});
            } else {
                billPaymentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only three of the nine values are used: the second goes to today's sale, the sixth to this
     * month and the eighth to last month.
     */
    @Override
    public final void onFormData(String s, String totalSale, String s2, String s3, String i, String thisMonthSale, String s4, String lastMonthSale, String s5) {
        if (attachedContext != null) {
            lastMonthSaleText.setText(lastMonthSale);
            thisMonthSaleText.setText(thisMonthSale);
            todaysSaleText.setText(totalSale);
        }
    }

    /**
     * Downloads the profile photo off the main thread. The raw AsyncTask is executed with a
     * String[], so doInBackground casts its arguments back and reads the first URL.
     */
    public final class ProfilePhotoTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String photoURL = ((String[]) objects)[0];

            Bitmap image = null;
            try {
                InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(photoURL));
                // decodeStream returns null for data it cannot decode, and any exception also
                // leaves image null, so the result is either a bitmap or null.
                image = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        /**
         * Runs on the main thread after the download. A null bitmap clears the photo, and nothing
         * is set once the fragment has detached.
         */
        @Override
        public final void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);

            if (attachedContext != null) {
                profilePhoto.setImageBitmap(image);
            }
        }
    }

    /**
     * Downloads the dashboard alert image and shows it in a dialog. The redirect link is captured
     * at creation, so the dialog uses the link that was current when the dashboard was parsed.
     */
    public final class AlertImageTask extends AsyncTask {

        public final String link;

        public AlertImageTask(String redirectLink) {
            link = redirectLink;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String photoURL = ((String[]) objects)[0];
            Bitmap image = null;
            try {
                InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(photoURL));
                image = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);
            if (attachedContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = view.findViewById(R.id.ivClose);
                ImageView imageView = view.findViewById(R.id.imageView);
                imageView.setImageBitmap(image);
                builder.setView(view);
                // The dialog cannot be dismissed by back or an outside tap; it closes only through
                // the close icon or, when a link exists, a tap on the image.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // The transparent window background lets the custom layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                // An empty link means none was found. The literal "null" is also skipped, because
                // JSONObject.getString returns that text for a JSON null value.
                if (!link.equals("") && !link.equals("null")) {
                    imageView.setOnClickListener(v -> {
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        dialog.dismiss();
                    });
                }
                ivClose.setOnClickListener(v -> dialog.dismiss());
                // Cleared only once the dialog has actually been shown, so a detached fragment
                // leaves the flag set and a later dashboard load can try again.
                HomeActivity.initialized = false;
            }

        }
    }

    /**
     * Generic version of the download tasks that writes the bitmap into the ImageView given at
     * construction, again only while the fragment is attached.
     */
    public final class ImageViewLoadTask extends AsyncTask {

        public final ImageView target;

        public ImageViewLoadTask(ImageView imageView) {
            this.target = imageView;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String photoURL = ((String[]) objects)[0];

            Bitmap image = null;
            try {
                InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(photoURL));
                image = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);

            if (attachedContext != null) {
                target.setImageBitmap(image);
            }
        }
    }
}
