/*
 * Runs the home dashboard screen: it shows the wallet balance, the member's profile and photo, a
 * news ticker, a grid of enabled service tiles, an image carousel, recharge counters and the
 * add-money option dialogs. Server replies arrive through navigateAfterLogin, which picks a branch
 * by the shared state field, so each request must set state before it is sent. On every resume the
 * balance is fetched first. While refreshPending is set, that balance reply chains into the
 * home-details request, and the home-details reply chains into the recharge summary. The other
 * callbacks (onBoolean, onFlags, onPaymentOptions) and the inner AsyncTasks check attachedContext
 * before touching views, so late replies after detach are dropped.
 */
package com.fennotro.ui;

import app.home.actions.HomeAddMoneyClickListener;
import app.home.actions.HomeCollectPayClickListener;
import app.home.actions.HomeFragment1AddMoneyIciciListener;
import app.home.actions.HomeFundRequestDialogClickListener;
import app.home.actions.HomeSelectUpiAppDialogClickListener;
import app.home.actions.HomeAddMoneyPgClickListener;
import request.ApiRequest;
import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import app.payment.ResponseHandler;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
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
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceTile;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.User;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.ProductImageGetter;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for several request helpers at once, one per interface. Every callback
 * method here returns early when attachedContext is null, so a reply that arrives after detach
 * never calls requireContext or touches the views.
 */
public class HomeFragment1 extends Fragment implements LoginResultCallback, BooleanCallback2, FlagsCallback, PaymentOptionsListener {

    /**
     * Set in onAttach and cleared in onDetach; callbacks and the AsyncTask post-execute steps read
     * it as an "is still attached" flag rather than using it as a Context.
     */
    public Context attachedContext;
    public ImageView photo;
    /**
     * The profile reply fills memberName, mobileNumber and email. The balance reply fills
     * walletBalance. The recharge-summary reply fills success, failed, pending and earning. news
     * holds the HTML ticker built from notifications.
     */
    public TextView memberName, mobileNumber, email, success, earning, pending, failed, news, walletBalance;
    public LinearLayout addMoneyLayout, aepsSettlementLayout, qrLayout;
    public GridLayout services;
    public ShimmerFrameLayout shimmerView;
    public CardView bankingCard;
    public CarouselView carousel;

    // Identifies which request the next response belongs to
    public Integer state = 0;
    /**
     * Compared against state with compareTo in navigateAfterLogin. stateProfile parses home
     * details, stateBalance parses the wallet balance, and stateIdle parses the recharge summary.
     * statePan and stateInsurance open the URL in the reply, and statePaymentGateway and stateUpi
     * turn the reply into an add-money dialog.
     */
    public final Integer
            stateProfile = 1,
            stateBalance = 2,
            statePan = 3,
            stateInsurance = 4,
            stateIdle = 5,
            statePaymentGateway = 8,
            stateUpi = 9;

    /**
     * Set true whenever a new view is created and cleared only after the profile reply has been
     * handled. While it is true, each balance reply starts a home-details reload, so a fresh view
     * gets one full refresh and later resumes refresh only the balance.
     */
    public Boolean refreshPending = false;

    /**
     * Rebuilt on each profile reply from notifications whose alert_type is "1", mirrored into
     * AppUtils.newsPanels, and handed to NewsList as an intent extra when the ticker is tapped.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * Keeps the host context so the liveness checks in the callbacks can tell whether the fragment
     * is still attached.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    /**
     * Binds the views and wires the click handlers. It also arms refreshPending, so the balance
     * request made in onResume later cascades into the profile and summary loads for this new
     * view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home1, container, false);

        refreshPending = true;
        photo = view.findViewById(R.id.ivPhoto);
        walletBalance = view.findViewById(R.id.tvWalletBalance);
        memberName = view.findViewById(R.id.tvMemberName);
        mobileNumber = view.findViewById(R.id.tvMobileNumber);
        email = view.findViewById(R.id.tvEmail);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        aepsSettlementLayout = view.findViewById(R.id.aeps_settlement_layout);
        services = view.findViewById(R.id.gvServices);
        shimmerView = view.findViewById(R.id.shimmer_view);
        success = view.findViewById(R.id.tvSuccess);
        earning = view.findViewById(R.id.tvEarning);
        pending = view.findViewById(R.id.tvPending);
        failed = view.findViewById(R.id.tvFailed);
        RoundRectView newsPanel = view.findViewById(R.id.newsView);
        news = view.findViewById(R.id.tvNews);
        LinearLayout banner = view.findViewById(R.id.bannerLayout);
        bankingCard = view.findViewById(R.id.cvBanking);
        carousel = view.findViewById(R.id.carouselView);
        qrLayout = view.findViewById(R.id.qr_layout);

        // Hidden by default; loadServices makes it visible only when the "Money Transfer" or
        // "AEPS" status is enabled.
        bankingCard.setVisibility(View.GONE);

        // Fetches the add-money options from the server with this fragment passed as the receiver.
        // The fragment implements PaymentOptionsListener, and its onPaymentOptions builds the
        // option dialog.
        addMoneyLayout.setOnClickListener(v -> new ResponseHandler(requireContext(), requireActivity(), ApiUrls.ADD_MONEY_OPTIONS, new HashMap<>(), this, true, 3).execute());

        // The settlement row and the banking card share one entry point, so both follow the same
        // DMT/AePS status check in startMoneyTransfer.
        aepsSettlementLayout.setOnClickListener(v -> startMoneyTransfer(this));

        // Sends whatever newsPanels holds at tap time; before the first profile reply that is the
        // empty initial list.
        news.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), NewsList.class);
            intent.putExtra("NewsList", newsPanels);
            startActivity(intent);
        });

        // A TextView with marquee ellipsizing scrolls only while selected, so this lets the ticker
        // run without the user focusing it.
        news.setSelected(true);

        bankingCard.setOnClickListener(v -> startMoneyTransfer(this));

        qrLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), QRActivity.class)));

        // Applies the shared press feedback to every tappable view bound above.
        ViewUtils.applyClickEffect(addMoneyLayout, aepsSettlementLayout, news, bankingCard, qrLayout);

        return view;
    }

    /**
     * Locks the host activity's navigation drawer each time this fragment's activity is created.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeActivity.lockDrawer();
    }

    /**
     * Each return to the screen starts the request chain. state is switched to stateBalance before
     * sending so the reply is routed to the balance branch, and from there refreshPending decides
     * whether the profile load follows.
     */
    @Override
    public final void onResume() {
        super.onResume();
        HashMap<String, String> userData = new HashMap<>();
        state = stateBalance;
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.WALLET_BALANCE, userData, this, false).sendRequest();
    }

    /**
     * Static so the click lambdas can pass the fragment in. If the "DMT" or "AePS" entry in
     * HomeActivity.serviceStatuses is enabled, it opens MoneyTransferAEPS directly. Otherwise it
     * sends an ApiRequest (code 2) with the fragment as callback. Those two keys are the ones the
     * profile branch adds from customer_details, so before the first profile reply the check sees
     * whatever list HomeActivity already holds.
     */
    public static void startMoneyTransfer(HomeFragment1 fragment) {
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            Intent intent = new Intent(fragment.requireContext(), MoneyTransferAEPS.class);
            fragment.startActivity(intent);
        } else {
            HashMap<String, String> queryMap = new HashMap<>();
            new ApiRequest(fragment.requireContext(), fragment.requireActivity(), queryMap, fragment, true, 2).send();
        }
    }

    /**
     * Clearing the context here is what makes every later callback and AsyncTask result skip its
     * UI work.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        attachedContext = null;
    }

    /**
     * Single receiver for the ApiRequestTask replies. Error replies and replies after detach are
     * ignored and leave state unchanged. For a fresh view the trace is: onResume sets state 2, the
     * balance reply sets state 1 and requests home details, and the profile reply sets state 5 and
     * requests the summary, whose reply fills the counters.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError && attachedContext != null) {
            if (state.compareTo(stateProfile) == 0) {
                // The shimmer placeholder is swapped for the grid before parsing, so the grid
                // shows even if the JSON below fails part-way.
                shimmerView.setVisibility(View.GONE);
                services.setVisibility(View.VISIBLE);
                try {
                    // The shared status list is replaced at the start of every profile reply, so
                    // repeated loads do not pile up duplicate entries. It is filled in order: DMT,
                    // AePS, each service, then Refer & Earn.
                    HomeActivity.serviceStatuses = new ArrayList<>();
                    JSONObject object = new JSONObject(response);

                    // customer_details and its name, id, mobile and type fields are required; a
                    // missing one throws JSONException and skips the rest of the parse. email is
                    // optional and is set only when present.
                    JSONObject customer = object.getJSONObject("customer_details");
                    User user = new User();
                    user.setFname(customer.getString("first_name"));
                    user.setLname(customer.getString("last_name"));
                    user.setId(customer.getString("customer_display_id"));
                    user.setMobile(customer.getString("mobile"));
                    user.setType(customer.getString("customer_type"));
                    if (customer.has("email")) {
                        user.setEmail(customer.getString("email"));
                    }

                    // Published globally; onBoolean later reads the photo file name from this same
                    // object.
                    AppUtils.currentUser = user;
                    // Tags crash reports with the customer display id and full name so reports can
                    // be matched to the account.
                    FirebaseCrashlytics.getInstance().setUserId(AppUtils.currentUser.getId());
                    FirebaseCrashlytics.getInstance().setCustomKey("user_name", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());

                    // Subscribes the device to a messaging topic that AppUtils derives from the
                    // user's type.
                    String user_types = AppUtils.getUserType(AppUtils.currentUser);
                    AppUtils.subscribeToTopic2(user_types);

                    memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
                    mobileNumber.setText(AppUtils.currentUser.getMobile());
                    email.setText(AppUtils.currentUser.getEmail());

                    // Any value other than "1" marks the service disabled, and an absent key adds
                    // no entry at all, so the later lookup falls back to whatever
                    // ServiceStatus.getServiceStatus returns for a missing name.
                    if (customer.has("money_transfer_status")) {
                        Boolean dmtStatus = customer.getString("money_transfer_status").equals("1");
                        ServiceStatus dmtService = new ServiceStatus("DMT", dmtStatus);
                        HomeActivity.serviceStatuses.add(dmtService);
                    }

                    if (customer.has("aeps_status")) {
                        Boolean aepsStatus = customer.getString("aeps_status").equals("1");
                        ServiceStatus aepsService = new ServiceStatus("AePS", aepsStatus);
                        HomeActivity.serviceStatuses.add(aepsService);
                    }

                    // Type "1" notifications become ticker items. Any other type is treated as the
                    // popup image path, and when several such notifications exist the last one
                    // wins.
                    JSONArray notifications = object.getJSONArray("notifications");
                    newsPanels = new ArrayList<>();

                    String image = "";
                    for (int i = 0; i < notifications.length(); i++) {
                        JSONObject notification = notifications.getJSONObject(i);
                        String alert_type = notification.getString("alert_type");
                        if (alert_type.equals("1")) {
                            NewsPanel newsPanel = new NewsPanel();
                            newsPanel.setNews(notification.getString("html_code"));
                            newsPanels.add(newsPanel);
                        } else {
                            image = notification.getString("html_code");
                        }
                    }

                    // Items are joined with five tab characters between them, so ["A","B"] becomes
                    // "A\t\t\t\t\tB"; an empty list leaves the ticker blank.
                    AppUtils.newsPanels = newsPanels;
                    String newsFeeds = "";
                    for (int i = 0; i < AppUtils.newsPanels.size(); i++) {
                        if (!newsFeeds.equals("")) {
                            newsFeeds = newsFeeds + "\t\t\t\t\t";
                        }

                        String feed = AppUtils.newsPanels.get(i).getNews();
                        newsFeeds = newsFeeds + feed;
                    }

                    // The image getter lets img tags inside the news HTML load through
                    // ProductImageGetter. On API 24 and above the flag-taking overload is used
                    // because the older overload is deprecated there.
                    ProductImageGetter imgGetter = new ProductImageGetter(requireContext(), news);
                    news.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(newsFeeds, Html.FROM_HTML_MODE_LEGACY, imgGetter, null) : Html.fromHtml(newsFeeds, imgGetter, null));

                    // The popup image is shown only while HomeActivity.initialized is true, and
                    // ImageAlertTask clears that flag after showing it, so it appears at most once
                    // until something sets the flag again. If the show_image preference was never
                    // written, the popup is shown; if it exists, it must be true.
                    if (HomeActivity.initialized) {
                        SharedPreferences image_pref = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if (image_pref.contains("show_image")) {
                            if (image_pref.getBoolean("show_image", false)) {
                                if (!image.equals("")) {
                                    String url = AppConfig.IMAGE_BASE_URL + image;
                                    new ImageAlertTask().execute(new String[]{url});
                                }
                            }
                        } else {
                            if (!image.equals("")) {
                                String url = AppConfig.IMAGE_BASE_URL + image;
                                new ImageAlertTask().execute(new String[]{url});
                            }
                        }
                    }

                    // Each entry adds a status keyed by the server's service code. loadServices
                    // looks up exact names such as "Prepaid-Mobile" or "DTH", so a code spelled
                    // differently yields no tile.
                    JSONArray serviceList = object.getJSONArray("services");
                    for (int i = 0; i < serviceList.length(); i++) {
                        JSONObject service = serviceList.getJSONObject(i);
                        String serviceCode = service.getString("service");
                        Boolean status = service.getString("status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus(serviceCode, status);
                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }

                    // Runs after the service statuses are added, because the tile choice reads
                    // them from HomeActivity.serviceStatuses.
                    loadServices();

                    // refer_earn is required; if it is missing, the exception also skips the
                    // slider setup below.
                    JSONObject referEarn = object.getJSONObject("refer_earn");
                    Boolean status = referEarn.getString("status").equals("1");
                    ServiceStatus refEarnStatus = new ServiceStatus("Refer & Earn", status);
                    HomeActivity.serviceStatuses.add(refEarnStatus);

                    // Collects slider image paths in order. The carousel is sized and bound only
                    // when at least one exists, leaving it untouched for an empty array.
                    JSONArray sliderArray = object.getJSONArray("sliders");
                    ArrayList<String> slidersList = new ArrayList<>();
                    for (int i = 0; i < sliderArray.length(); i++) {
                        JSONObject sliderObj = sliderArray.getJSONObject(i);
                        String sliderImage = sliderObj.getString("slider_image");
                        slidersList.add(sliderImage);
                    }

                    if (slidersList.size() > 0) {
                        carousel.setSize(slidersList.size());
                        carousel.setCarouselViewListener(new HomeFragment1SliderBinder(this, slidersList));
                        carousel.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Must change before the summary request goes out so its reply is routed to the
                // counters branch, not back into profile parsing.
                state = stateIdle;

                ApiRequestTask ggTask = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.RECHARGE_SUMMARY, new HashMap<>(), this, false);
                ggTask.sendRequest();

                // A second request is started alongside the summary, with this fragment as its
                // callback and request code 11.
                ApiResponseHandler apiResponseHandler = new ApiResponseHandler(requireContext(), requireActivity(), this, false, 11);
                apiResponseHandler.request();

                // Cleared here so later resumes fetch only the balance and do not reload the whole
                // screen.
                refreshPending = false;

            } else if (state.compareTo(stateBalance) == 0) {
                // A balance that does not parse as a number shows as zero. The value is rounded
                // half-up to two places: "1234.565" shows "1234.57", "10" shows "10.00", and "abc"
                // shows "0.00".
                try {
                    JSONObject object = new JSONObject(response);
                    String balance = object.getString("balance");
                    BigDecimal a;
                    try {
                        a = new BigDecimal(balance);
                    } catch (Exception e) {
                        a = BigDecimal.ZERO;
                    }
                    balance = a.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    walletBalance.setText(balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Continues the chain started in onResume: only a new view (refreshPending true)
                // goes on to load home details after the balance.
                if (refreshPending) {
                    HashMap<String, String> queryMap = new HashMap<>();
                    // Switched before sending so the home-details reply lands in the profile
                    // branch.
                    state = stateProfile;
                    // Shows the loading shimmer in place of the service grid until the profile
                    // reply arrives.
                    shimmerView.setVisibility(View.VISIBLE);
                    services.setVisibility(View.GONE);
                    ApiRequestTask profileTask = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.HOME_DETAILS, queryMap, this, false);
                    profileTask.sendRequest();
                }
            } else if (state.compareTo(statePan) == 0) {
                // Opens the URL from the reply in whatever app handles ACTION_VIEW. Any failure,
                // including no app able to handle it, is caught and only logged.
                try {
                    JSONObject object = new JSONObject(response);
                    String pan = object.getString("pan");
                    Uri uri = Uri.parse(pan);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(stateInsurance) == 0) {
                // Same pattern as the PAN branch, using the "insurance" key of the reply.
                try {
                    JSONObject object = new JSONObject(response);
                    String insurance = object.getString("insurance");
                    Uri uri = Uri.parse(insurance);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (state.compareTo(stateIdle) == 0) {
                // The success, failed and pending blocks each parse a count and a total, fall back
                // to zero when parsing fails, round the total half-up to two places, then strip
                // trailing zeros. For example, total "1500.004" and count "3.0" display as the
                // rupee string followed by " 1500 (3)", and "99.5" stays "99.5".
                try {
                    JSONObject object = new JSONObject(response);

                    JSONObject successObject = object.getJSONObject("success_recharge");
                    String successCount = successObject.getString("count");
                    String successTotal = successObject.getString("total");
                    BigDecimal countValue, totalValue;
                    try {
                        countValue = new BigDecimal(successCount);
                    } catch (Exception e) {
                        countValue = BigDecimal.ZERO;
                    }

                    try {
                        totalValue = new BigDecimal(successTotal);
                    } catch (Exception e) {
                        totalValue = BigDecimal.ZERO;
                    }
                    totalValue = totalValue.setScale(2, RoundingMode.HALF_UP);
                    successTotal = totalValue.stripTrailingZeros().toPlainString();
                    successCount = countValue.stripTrailingZeros().toPlainString();
                    String successData = getResources().getString(R.string.rupee) + " " + successTotal + " (" + successCount + ")";
                    success.setText(successData);

                    JSONObject failedObject = object.getJSONObject("failed_recharge");
                    String failedCount = failedObject.getString("count");
                    String failedTotal = failedObject.getString("total");
                    try {
                        countValue = new BigDecimal(failedCount);
                    } catch (Exception e) {
                        countValue = BigDecimal.ZERO;
                    }

                    try {
                        totalValue = new BigDecimal(failedTotal);
                    } catch (Exception e) {
                        totalValue = BigDecimal.ZERO;
                    }
                    totalValue = totalValue.setScale(2, RoundingMode.HALF_UP);
                    failedTotal = totalValue.stripTrailingZeros().toPlainString();
                    failedCount = countValue.stripTrailingZeros().toPlainString();
                    String failedData = getResources().getString(R.string.rupee) + " " + failedTotal + " (" + failedCount + ")";
                    failed.setText(failedData);

                    JSONObject pendingObject = object.getJSONObject("pending_recharge");
                    String pendingCount = pendingObject.getString("count");
                    String pendingTotal = pendingObject.getString("total");
                    try {
                        countValue = new BigDecimal(pendingCount);
                    } catch (Exception e) {
                        countValue = BigDecimal.ZERO;
                    }

                    try {
                        totalValue = new BigDecimal(pendingTotal);
                    } catch (Exception e) {
                        totalValue = BigDecimal.ZERO;
                    }
                    totalValue = totalValue.setScale(2, RoundingMode.HALF_UP);
                    pendingTotal = totalValue.stripTrailingZeros().toPlainString();
                    pendingCount = countValue.stripTrailingZeros().toPlainString();
                    String pendingData = getResources().getString(R.string.rupee) + " " + pendingTotal + " (" + pendingCount + ")";
                    pending.setText(pendingData);

                    // Commission has only a total, so it shows the rupee string and the amount
                    // with no count.
                    JSONObject commissionObject = object.getJSONObject("commission");
                    String commissionEarned = commissionObject.getString("total");
                    try {
                        totalValue = new BigDecimal(commissionEarned);
                    } catch (Exception e) {
                        totalValue = BigDecimal.ZERO;
                    }
                    commissionEarned = totalValue.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                    String commissionData = getResources().getString(R.string.rupee) + " " + commissionEarned;
                    earning.setText(commissionData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(statePaymentGateway) == 0) {
                showPaymentGatewayDialog(response);
            } else if (state.compareTo(stateUpi) == 0) {
                showUpiDialog(response);
            }
        }
    }

    /**
     * Each flag is on only when its field is exactly "1". The UPI, UPI-apps and UPI-gateway rows
     * follow their flags. The gateway, ICICI, collect-pay and VPA rows are always hidden, and the
     * bank row keeps the layout's own visibility. Any missing key throws before the dialog is
     * built, and the catch means no dialog is shown.
     */
    public final void showUpiDialog(String response) {
        try {
            JSONObject object = new JSONObject(response);

            Boolean upi = object.getString("upi").equals("1");
            Boolean upi_apps = object.getString("upi_apps").equals("1");
            String upi_msg = object.getString("upi_msg");
            String upi_app_msg = object.getString("upi_app_msg");

            Boolean upi_gateway = object.getString("upi_gateway").equals("1");
            String upi_gateway_msg = object.getString("upi_gateway_msg");

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            View alertView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);

            RoundRectView upiLayout = alertView.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = alertView.findViewById(R.id.bank_layout);
            RoundRectView upiAppLayout = alertView.findViewById(R.id.upi_apps_layout);
            RoundRectView paymentGatewayLayout = alertView.findViewById(R.id.payment_gateway_layout);
            RoundRectView iciciLayout = alertView.findViewById(R.id.icici_layout);
            RoundRectView collectPayLayout = alertView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView vpaLayout = alertView.findViewById(R.id.vpa_layout);
            RoundRectView upiGateWayLayout = alertView.findViewById(R.id.upi_gateway_layout);

            TextView upiMsg = alertView.findViewById(R.id.tvUPIMsg);
            TextView bankMsg = alertView.findViewById(R.id.tvBankMsg);
            TextView upiAppMsg = alertView.findViewById(R.id.tvUPIAppMsg);
            TextView paymentGatewayMsg = alertView.findViewById(R.id.tvUPIGatewayMsg);

            upiMsg.setText(upi_msg);
            upiAppMsg.setText(upi_app_msg);
            paymentGatewayMsg.setText(upi_gateway_msg);

            if (upi) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upi_apps) {
                upiAppLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppLayout.setVisibility(View.GONE);
            }


            paymentGatewayLayout.setVisibility(View.GONE);
            iciciLayout.setVisibility(View.GONE);
            collectPayLayout.setVisibility(View.GONE);
            vpaLayout.setVisibility(View.GONE);

            if (upi_gateway) {
                upiGateWayLayout.setVisibility(View.VISIBLE);
            } else {
                upiGateWayLayout.setVisibility(View.GONE);
            }

            builder.setView(alertView);

            final AlertDialog dialog = builder.create();
            // The transparent window background lets the inflated layout's own shapes show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Each row dismisses the dialog before launching its screen, so returning from that
            // screen does not show the dialog again.
            upiLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoney.class);
                startActivity(intent);
            });

            bankLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), FundRequest.class);
                startActivity(intent);
            });

            upiAppLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                startActivity(intent);
            });

            upiGateWayLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), UpiPayment.class);
                startActivity(intent);
            });

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppLayout, upiGateWayLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flag rule as showUpiDialog, with card, net-banking, wallet and gateway-UPI rows added.
     * Only JSONException is caught here, so other runtime exceptions propagate to the caller.
     */
    public final void showPaymentGatewayDialog(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            JSONObject object = new JSONObject(response);

            Boolean upi = object.getString("upi").equals("1");
            Boolean upi_apps = object.getString("upi_apps").equals("1");
            String upi_msg = object.getString("upi_msg");
            String upi_app_msg = object.getString("upi_app_msg");
            Boolean pgStatus = object.getString("pgw_status").equals("1");
            Boolean netBanking = object.getString("pgw_netbanking").equals("1");
            Boolean pgUPI = object.getString("pgw_upi").equals("1");
            Boolean debitCard = object.getString("pgw_debit_card").equals("1");
            Boolean creditCard = object.getString("pgw_credit_card").equals("1");
            Boolean wallet = object.getString("pgw_wallet").equals("1");
            String pgw_msg = object.getString("pgw_msg");
            String creditCardMessage = object.getString("pg_cc_message");
            String debitCardMessage = object.getString("pg_dc_message");
            String netBankingMessage = object.getString("pg_nb_message");
            String upiMessage = object.getString("pg_upi_message");
            String walletMessage = object.getString("pg_wallet_message");
            Boolean upi_gateway = object.getString("upi_gateway").equals("1");
            String upi_gateway_msg = object.getString("upi_gateway_msg");

            View alertView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upiLayout = alertView.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = alertView.findViewById(R.id.bank_layout);
            RoundRectView upiAppLayout = alertView.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = alertView.findViewById(R.id.icici_layout);
            RoundRectView collectPayLayout = alertView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView upiPGLayout = alertView.findViewById(R.id.pg_upi_layout);
            RoundRectView ccPGLayout = alertView.findViewById(R.id.pg_cc_layout);
            RoundRectView dcPGLayout = alertView.findViewById(R.id.pg_dc_layout);
            RoundRectView nbPGLayout = alertView.findViewById(R.id.pg_nb_layout);
            RoundRectView walletPGLayout = alertView.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaLayout = alertView.findViewById(R.id.vpa_layout);
            RoundRectView upiGatewayLayout = alertView.findViewById(R.id.upi_gateway_layout);

            TextView upiMsg = alertView.findViewById(R.id.tvUPIMsg);
            TextView bankMsg = alertView.findViewById(R.id.tvBankMsg);
            TextView upiAppMsg = alertView.findViewById(R.id.tvUPIAppMsg);
            TextView iciciMsg = alertView.findViewById(R.id.tvICICIMsg);
            TextView pgUpiMsg = alertView.findViewById(R.id.tvPGUPIMsg);
            TextView pgCcMsg = alertView.findViewById(R.id.tvPGCCMsg);
            TextView pgDcMsg = alertView.findViewById(R.id.tvPGDCMsg);
            TextView pgNbMsg = alertView.findViewById(R.id.tvPGNBMsg);
            TextView pgWalletMsg = alertView.findViewById(R.id.tvPGWalletMsg);
            TextView vpaMsg = alertView.findViewById(R.id.tvVPAMsg);
            TextView upiGatewayMsg = alertView.findViewById(R.id.tvUPIGatewayMsg);

            upiMsg.setText(upi_msg);
            upiAppMsg.setText(upi_app_msg);
            pgUpiMsg.setText(upiMessage);
            pgCcMsg.setText(creditCardMessage);
            pgDcMsg.setText(debitCardMessage);
            pgNbMsg.setText(netBankingMessage);
            pgWalletMsg.setText(walletMessage);
            upiGatewayMsg.setText(upi_gateway_msg);

            if (upi) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upi_apps) {
                upiAppLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppLayout.setVisibility(View.GONE);
            }

            iciciLayout.setVisibility(View.GONE);
            collectPayLayout.setVisibility(View.GONE);

            // pgw_status gates all five gateway rows. With pgw_status "1", pgw_upi "1" and the
            // others "0", only the gateway UPI row shows; with pgw_status "0", all five stay
            // hidden whatever their own flags say.
            if (pgStatus) {
                if (pgUPI) {
                    upiPGLayout.setVisibility(View.VISIBLE);
                } else {
                    upiPGLayout.setVisibility(View.GONE);
                }

                if (creditCard) {
                    ccPGLayout.setVisibility(View.VISIBLE);
                } else {
                    ccPGLayout.setVisibility(View.GONE);
                }

                if (debitCard) {
                    dcPGLayout.setVisibility(View.VISIBLE);
                } else {
                    dcPGLayout.setVisibility(View.GONE);
                }

                if (netBanking) {
                    nbPGLayout.setVisibility(View.VISIBLE);
                } else {
                    nbPGLayout.setVisibility(View.GONE);
                }

                if (wallet) {
                    walletPGLayout.setVisibility(View.VISIBLE);
                } else {
                    walletPGLayout.setVisibility(View.GONE);
                }
            } else {
                upiPGLayout.setVisibility(View.GONE);
                ccPGLayout.setVisibility(View.GONE);
                dcPGLayout.setVisibility(View.GONE);
                nbPGLayout.setVisibility(View.GONE);
                walletPGLayout.setVisibility(View.GONE);
            }

            // The VPA, ICICI and collect-pay rows are always hidden in this dialog, though they
            // keep listeners below.
            vpaLayout.setVisibility(View.GONE);
            if (upi_gateway) {
                upiGatewayLayout.setVisibility(View.VISIBLE);
            } else {
                upiGatewayLayout.setVisibility(View.GONE);
            }

            builder.setView(alertView);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            upiLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoney.class);
                startActivity(intent);
            });

            bankLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), FundRequest.class);
                startActivity(intent);
            });

            upiAppLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                startActivity(intent);
            });

            iciciLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
                startActivity(intent);
            });

            collectPayLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), CollectPayRequest.class);
                startActivity(intent);
            });

            // All five gateway rows open AddMoneyCashfree with one boolean extra naming the
            // method: "upi", "credit_card", "debit_card", "netbanking" or "wallet".
            upiPGLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("upi", true);
                startActivity(intent);
            });

            ccPGLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("credit_card", true);
                startActivity(intent);
            });

            dcPGLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("debit_card", true);
                startActivity(intent);
            });

            nbPGLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("netbanking", true);
                startActivity(intent);
            });

            walletPGLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("wallet", true);
                startActivity(intent);
            });

            // Launches the VPA screen with an empty "vpa" extra.
            vpaLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                intent.putExtra("vpa", "");
                startActivity(intent);
            });

            upiGatewayLayout.setOnClickListener(view -> {
                dialog.dismiss();
                Intent intent = new Intent(requireContext(), UpiPayment.class);
                startActivity(intent);
            });

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppLayout, iciciLayout, collectPayLayout, upiPGLayout, ccPGLayout, dcPGLayout, nbPGLayout, walletPGLayout, vpaLayout, upiGatewayLayout);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds tiles in a fixed order (prepaid, postpaid, DTH, landline, electricity, gas,
     * insurance, broadband) by looking up exact status names in HomeActivity.serviceStatuses. The
     * banking card is switched on by the "Money Transfer" or "AEPS" statuses, which are separate
     * keys from the "DMT" and "AePS" entries checked in startMoneyTransfer.
     */
    public final void loadServices() {
        ArrayList<ServiceTile> serviceItems = new ArrayList<>();
        try {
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
                serviceItems.add(new ServiceTile(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
                bankingCard.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shared by every tile's click listener and by the grid layout listener, giving them the
        // fragment and the context.
        ServiceGridBuilder serviceGridBuilder = new ServiceGridBuilder(requireContext(), serviceItems);

        // Pad the grid with invisible placeholders so every row holds four tiles
        int dummyItems = 4;
        // Six tiles leave 6 % 4 = 2, so two placeholders are added to make eight. Eight tiles need
        // none, and with zero tiles nothing is padded and the grid gets no children.
        if (serviceItems.size() % 4 != 0) {
            dummyItems = 4 - (serviceItems.size() % 4);
            for (int i = 0; i < dummyItems; i++) {
                serviceItems.add(new ServiceTile(0, ""));
            }
        }

        // Each tile is inflated from service_view and added to the grid in list order.
        if (serviceItems.size() > 0) {
            for (int i = 0; i < serviceItems.size(); i++) {
                View gridItem = LayoutInflater.from(serviceGridBuilder.context).inflate(R.layout.service_view, null);
                ImageView imageView = gridItem.findViewById(R.id.imageView);
                TextView serviceName = gridItem.findViewById(R.id.tvService);

                ServiceTile serviceItem = serviceItems.get(i);
                imageView.setImageResource(serviceItem.icon);
                serviceName.setText(serviceItem.name);

                // Placeholders carry icon 0 and become INVISIBLE, not GONE, so they still take
                // their cell and keep the real tiles aligned.
                if (serviceItem.icon == 0) {
                    gridItem.setVisibility(View.INVISIBLE);
                }

                // The listener gets the tile, so its click handling can tell which service was
                // tapped.
                gridItem.setOnClickListener(new ServiceTileClickListener(serviceGridBuilder, serviceItem));
                ViewUtils.applyClickEffect(gridItem);
                services.addView(gridItem);
            }
            // Registered once, after all tiles are in the grid, and given the shared builder.
            services.getViewTreeObserver().addOnGlobalLayoutListener(new ServiceGridLayoutListener(serviceGridBuilder));
        }
    }

    /**
     * Runs only on a true result while attached. The trimmed photo name decides whether to load
     * anything; a blank name skips the download.
     */
    @Override
    public final void onBoolean(Boolean result) {
        if (result && attachedContext != null) {
            String profileImagePath = AppUtils.currentUser.getPhoto_file().trim();
            if (!profileImagePath.equals("")) {
                String url = AppConfig.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file();
                new PhotoLoadTask().execute(new String[]{url});
            }
        }
    }

    /**
     * All three flags false opens the instructions screen. Otherwise it opens MoneyTransferRequest
     * with the stored money-transfer reply text and a RequestType chosen in priority order DMT,
     * then AePS, then mATM. For example, aeps and matm both true gives CODE_TWO. The else branch
     * is reached only when at least one flag is true, so one of the three assignments always
     * replaces the initial 0.
     */
    @Override
    public final void onFlags(boolean dmt, boolean aeps, boolean matm) {
        if (attachedContext != null) {
            Intent intent;
            if (!dmt && !aeps && !matm) {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            } else {
                Integer requestId = 0;
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("Response", StatusCodes2.moneyTransferResponse.toString());

                if (dmt) {
                    requestId = ResultCodes.CODE_ONE;
                } else if (aeps) {
                    requestId = ResultCodes.CODE_TWO;
                } else if (matm) {
                    requestId = ResultCodes.CODE_SIX;
                }
                intent.putExtra("RequestType", requestId);
            }

            startActivity(intent);
        }
    }

    /**
     * Builds the add_money_dialog from flags the caller has already parsed. bankMsg goes into
     * tvPaymentGatewayMsg and pgwMsg into tvICICIMsg. Only the UPI and UPI-apps rows follow flags;
     * the gateway, ICICI and collect-pay rows are always hidden. Row clicks are handled by
     * separate listener classes that receive this fragment and the dialog so they can dismiss it.
     */
    @Override
    public final void onPaymentOptions(Boolean upi, Boolean upiApps, Boolean bank, Boolean pgw, Boolean vpa, Boolean collectPay, String upiMsg, String upiAppsMsg, String bankMsg, String pgwMsg, Boolean upiGateway, String upiGatewayMsg) {
        if (attachedContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

            View alertView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);

            RoundRectView upiLayout = alertView.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = alertView.findViewById(R.id.bank_layout);
            RoundRectView upiAppLayout = alertView.findViewById(R.id.upi_apps_layout);
            RoundRectView paymentGatewayLayout = alertView.findViewById(R.id.payment_gateway_layout);
            RoundRectView iciciLayout = alertView.findViewById(R.id.icici_layout);
            RoundRectView collectPayLayout = alertView.findViewById(R.id.collect_pay_request_layout);

            TextView upiMsgView = alertView.findViewById(R.id.tvUPIMsg);
            TextView bankMsgView = alertView.findViewById(R.id.tvBankMsg);
            TextView upiAppMsgView = alertView.findViewById(R.id.tvUPIAppMsg);
            TextView paymentGatewayMsg = alertView.findViewById(R.id.tvPaymentGatewayMsg);
            TextView iciciMsgView = alertView.findViewById(R.id.tvICICIMsg);

            upiMsgView.setText(upiMsg);
            upiAppMsgView.setText(upiAppsMsg);
            paymentGatewayMsg.setText(bankMsg);
            iciciMsgView.setText(pgwMsg);

            if (upi) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upiApps) {
                upiAppLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppLayout.setVisibility(View.GONE);
            }

            paymentGatewayLayout.setVisibility(View.GONE);
            iciciLayout.setVisibility(View.GONE);
            collectPayLayout.setVisibility(View.GONE);

            builder.setView(alertView);

            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            upiLayout.setOnClickListener(new HomeAddMoneyClickListener(this, dialog));
            bankLayout.setOnClickListener(new HomeFundRequestDialogClickListener(this, dialog));
            upiAppLayout.setOnClickListener(new HomeSelectUpiAppDialogClickListener(this, dialog));
            paymentGatewayLayout.setOnClickListener(new HomeAddMoneyPgClickListener(this, dialog));
            iciciLayout.setOnClickListener(new HomeFragment1AddMoneyIciciListener(this, dialog));
            collectPayLayout.setOnClickListener(new HomeCollectPayClickListener(this, dialog));

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppLayout, paymentGatewayLayout, iciciLayout, collectPayLayout);
        }
    }

    /**
     * Inner, not static, so it carries the enclosing fragment. It keeps the fragment and the
     * context for the tile click and layout listeners.
     */
    public final class ServiceGridBuilder {
        public final HomeFragment1 homeFragment1 = HomeFragment1.this;
        public final Context context;

        public ServiceGridBuilder(Context context, ArrayList<ServiceTile> items) {
            this.context = context;
        }
    }

    /**
     * Downloads the profile photo on a background thread and sets it on the main thread. Any
     * failure yields a null bitmap, which clears the image view rather than crashing.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            // Because the task is raw, execute(Object...) receives the caller's String[] itself as
            // the varargs array, so this cast works. Passing a bare String would wrap it in an
            // Object[] and fail the cast.
            String imageURL = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageURL);
                // Opens the stream through Firebase Performance's URL wrapper so the download is
                // recorded as a traced network request.
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // Skips the update when the fragment has been detached since the download started.
            if (attachedContext != null) {
                photo.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the popup image from the profile reply and shows it in a dialog that only its
     * close button can dismiss. The dialog appears even if the download failed, with an empty
     * image.
     */
    public final class ImageAlertTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String imageURL = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageURL);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            if (attachedContext != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View alertView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView dialogClose = alertView.findViewById(R.id.ivClose);
                ImageView alertImage = alertView.findViewById(R.id.imageView);

                alertImage.setImageBitmap(bitmap);

                builder.setView(alertView);
                // Not cancelable, so back presses and outside taps leave it open;
                // DismissDialogListener on the close icon is the only way out.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                dialogClose.setOnClickListener(new DismissDialogListener(dialog));
                // Clears the shared flag the profile branch checks, so later profile reloads do
                // not show the popup again.
                HomeActivity.initialized = false;
            }
        }
    }

    /**
     * Same download-and-decode steps as PhotoLoadTask, but the target view is fixed at
     * construction so one task can fill any ImageView.
     */
    public final class ImageLoadTask extends AsyncTask {
        public final ImageView imageView;

        public ImageLoadTask(ImageView imgView) {
            imageView = imgView;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String imageURL = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageURL);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // The target view is set only while the fragment is attached; a null bitmap from a
            // failed download clears it.
            if (attachedContext != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
