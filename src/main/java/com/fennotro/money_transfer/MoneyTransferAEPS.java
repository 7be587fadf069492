/*
 * Runs the banking hub screen for money transfer (DMT), AePS and micro ATM services, driven by the
 * service status list kept in HomeActivity.serviceStatuses. onCreate sets the layout and marks the
 * slider as pending. onResume picks the activated or not-activated layout, wires each tile to a
 * listener and, when activated, asks for balances. Server replies arrive in navigateAfterLogin,
 * which uses the shared requestState field to decide whether a reply holds balances, a settlement
 * check or a registration result. Other callbacks (onSettingsChanged, onFlags, onBoolean,
 * onDetailsLoaded, onPaymentOptions) update tiles, menu items and profile details, or launch
 * external AePS screens whose results come back through onActivityResult.
 */
package com.fennotro.money_transfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.navigation.SettingsRequest;

import com.prisavan.AepsNewActivity;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.Defaults;
import com.fennotro.data.DetailsCallback;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.Tagged;
import com.fennotro.data.TypeCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

import request.ApiRequest;
import app.dradelix.DradeLixActivity;
import in.srplus.R;
import app.aeps.listeners.AEPSAddMoneyIciciListener;
import app.aeps.listeners.AEPSAddMoneyListener;
import app.aeps.listeners.AEPSAddMoneyPGListener;
import app.aeps.listeners.AEPSBackListener;
import app.aeps.listeners.AEPSCollectPayListener;
import app.aeps.listeners.AEPSDMTHistoryListener;
import app.aeps.listeners.AEPSFundRequestListener;
import app.aeps.listeners.AEPSGoMobileVerificationListener;
import app.aeps.listeners.AEPSInternalPaymentMenuListener;
import app.aeps.listeners.AEPSMatmMenuListener;
import app.aeps.listeners.AEPSMobileRequestListener;
import app.aeps.listeners.AEPSOfflineBankReportListener;
import app.aeps.listeners.AEPSUpiAppListener;
import app.aeps.listeners.AEPSWalletSummaryListener;
import app.aeps.listeners.OpenAepsTransactionHistory;
import app.aeps.listeners.OpenDisputeSummaryFromAeps;
import app.aeps.listeners.OpenDmtChargesFromAeps;
import app.aeps.listeners.OpenDmtMyEarningFromAeps;
import app.aeps.listeners.OpenDmtWalletSummaryFromAeps;
import app.aeps.listeners.OpenFundRequestFromAeps;
import app.aeps.listeners.OpenFundTransferFromAeps;
import app.aeps.listeners.SendAepsRequestClick;
import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity passes itself as the callback for every request and listener it creates. The
 * interfaces it implements are how those helpers report back, so the callbacks can run in any
 * order relative to onResume.
 */
public class MoneyTransferAEPS extends AppCompatActivity implements SettingsCallback, BooleanCallback2, LoginResultCallback, Tagged, FlagsCallback, PaymentOptionsListener, DetailsCallback {

    public static final int defaultIndex = 0;

    public ImageView profileImage;
    public TextView memberNameText, displayIdText, dmtBalanceText, aepsBalanceText, messageText;

    public ScrollView activatedLayout;
    public LinearLayout notActivatedLayout, dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout, dmtEarningLayout, dmtDisputeLayout, dmtChargesLayout,
            dmtFundTransferLayout, aepsLayout, aepsTransactionHistoryLayout, aepsSettlementLayout, aepsWalletSummaryLayout, dmtWalletLayout, aepsWalletLayout, internalPaymentTransferLayout, matmLayout,
            offlineTransferReportLayout;
    public CardView dmtCardView, aepsCardView, matmCardView;
    /**
     * Boxed flags that all start false. serviceActivated is set on each onResume and gates the
     * balance request. sliderPending is set in onCreate and cleared only after a fully parsed
     * balance reply. The two "Allowed" flags come from onSettingsChanged, the three "Enabled"
     * flags come from onFlags for the options menu, and accessCodeFound only ever moves from false
     * to true.
     */
    public Boolean serviceActivated = false, sliderPending = false, dmtTransferAllowed = false, fundTransferAllowed = false, dmtEnabled = false, aepsEnabled = false, matmEnabled = false, accessCodeFound = false;

    public CarouselView sliderCarousel;

    /**
     * Tells navigateAfterLogin which kind of reply to expect. It starts at 0, which matches none
     * of the three states, so a reply that arrives before a state is assigned is ignored.
     */
    public Integer requestState = 0;
    /**
     * The three values are distinct, so exactly one compareTo branch in navigateAfterLogin can
     * match for a given requestState.
     */
    public final Integer stateInitial = 1, stateRegister = 2, stateBeneficiaries = 3;

    public FloatingActionButton homeFab;
    /**
     * Request code for the DradeLixActivity launch in onDetailsLoaded; onActivityResult matches it
     * to tell that result apart from the 111 result of launchNewAeps.
     */
    public final int sdkRequestCode = 10923;

    @Override
    public void onResume() {
        super.onResume();

        // The not-activated screen is shown only when all three statuses (DMT, AePS, MATM) are
        // off. For example, DMT off with AePS on still takes the activated branch.
        if(!ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            serviceActivated = false;

            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            // Looked up here because the message view is only shown in this branch.
            messageText = findViewById(R.id.tvMessage);

            String message = getResources().getString(R.string.money_transfer_aeps_not_activated);
            // String.format puts the app name into the placeholder of the not-activated message
            // resource.
            String msg = String.format(message, getResources().getString(R.string.app_name));

            messageText.setText(msg);

        } else {
            serviceActivated = true;

            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            // The views are looked up again on every resume and only in the activated branch. If
            // the services were never active, these fields stay null.
            dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
            sliderCarousel = findViewById(R.id.carouselView);

            dmtMoneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            dmtWalletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            dmtEarningLayout = findViewById(R.id.dmt_my_earning);
            dmtDisputeLayout = findViewById(R.id.dmt_dispute);
            memberNameText = findViewById(R.id.tvMemberName);
            profileImage = findViewById(R.id.ivPhoto);
            dmtChargesLayout = findViewById(R.id.dmt_charges);

            dmtFundTransferLayout = findViewById(R.id.dmt_fund_transfer);

            aepsBalanceText = findViewById(R.id.tvAEPSWalletBalance);

            dmtCardView = findViewById(R.id.dmt_layout);
            aepsCardView = findViewById(R.id.aeps_layout);

            aepsLayout = findViewById(R.id.aeps);
            aepsTransactionHistoryLayout = findViewById(R.id.aeps_transaction_history);
            aepsSettlementLayout = findViewById(R.id.aeps_settlement);
            aepsWalletSummaryLayout = findViewById(R.id.aeps_wallet_summary);

            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayIdText = findViewById(R.id.tvDisplayID);
            homeFab = findViewById(R.id.fabHome);
            internalPaymentTransferLayout = findViewById(R.id.internal_payment_transfer_layout);

            TextView dmtBalanceLabel = findViewById(R.id.tvDMTWalletLabel);

            matmCardView = findViewById(R.id.matm_layout);
            matmLayout = findViewById(R.id.matm);
            offlineTransferReportLayout = findViewById(R.id.offline_transfer_report);

            // The floating home button, charges, internal payment and offline report tiles are
            // always hidden here. Their click listeners are still attached below.
            homeFab.setVisibility(View.GONE);
            dmtChargesLayout.setVisibility(View.GONE);
            internalPaymentTransferLayout.setVisibility(View.GONE);
            offlineTransferReportLayout.setVisibility(View.GONE);

            // Only user ids starting with "DT" or "MD" request settings. Their fund-transfer tile
            // then stays as the layout defines it until onSettingsChanged sets it. For all other
            // users it is hidden straight away.
            if(AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD"))
                new SettingsRequest(this, 13, this, this).w();
            else
                dmtFundTransferLayout.setVisibility(View.GONE);

            // The DMT card needs both the "Money Transfer" and the "DMT" status. If either is off,
            // the card is hidden.
            if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses))
                dmtCardView.setVisibility(View.VISIBLE);
            else
                dmtCardView.setVisibility(View.GONE);

            // The AePS card needs both the "AEPS" and the "AePS" entries, which are checked as
            // separate status names.
            if((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)))
                aepsCardView.setVisibility(View.VISIBLE);
            else
                aepsCardView.setVisibility(View.GONE);

            // The micro ATM card likewise needs both the "Micro ATM" and the "MATM" entries.
            if((ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)))
                matmCardView.setVisibility(View.VISIBLE);
            else
                matmCardView.setVisibility(View.GONE);

            // The DMT wallet balance row follows the same two statuses as the DMT card.
            if(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses))
                dmtWalletLayout.setVisibility(View.VISIBLE);
            else
                dmtWalletLayout.setVisibility(View.GONE);

            // Since && binds tighter than ||, the AePS wallet row shows when (AEPS and AePS) are
            // both on, or when (Micro ATM and MATM) are both on. For example, AEPS off but both
            // micro ATM statuses on still shows it, because micro ATM shares this wallet row.
            if(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)))
                aepsWalletLayout.setVisibility(View.VISIBLE);
            else
                aepsWalletLayout.setVisibility(View.GONE);

            // This request is sent on every resume that reaches the activated branch, with this
            // activity passed as each of its callbacks.
            new ApiResponseHandler(this, this, this, false, 11).request();

            // Each tile gets a listener built around this activity, so the navigation behind each
            // tile lives in that listener class rather than here.
            dmtMoneyTransferLayout.setOnClickListener(new AEPSGoMobileVerificationListener(this));

            dmtTransactionHistoryLayout.setOnClickListener(new AEPSDMTHistoryListener(this));

            dmtWalletSummaryLayout.setOnClickListener(new OpenDmtWalletSummaryFromAeps(this));

            addMoneyLayout.setOnClickListener(new OpenFundRequestFromAeps(this));

            dmtEarningLayout.setOnClickListener(new OpenDmtMyEarningFromAeps(this));
            dmtDisputeLayout.setOnClickListener(new OpenDisputeSummaryFromAeps(this));
            dmtChargesLayout.setOnClickListener(new OpenDmtChargesFromAeps(this));

            dmtFundTransferLayout.setOnClickListener(new OpenFundTransferFromAeps(this));

            aepsLayout.setOnClickListener(new SendAepsRequestClick(this));

            aepsTransactionHistoryLayout.setOnClickListener(new OpenAepsTransactionHistory(this));

            aepsSettlementLayout.setOnClickListener(new AEPSMobileRequestListener(this));

            aepsWalletSummaryLayout.setOnClickListener(new AEPSWalletSummaryListener(this));

            homeFab.setOnClickListener(new AEPSBackListener(this));

            internalPaymentTransferLayout.setOnClickListener(new AEPSInternalPaymentMenuListener(this));

            matmLayout.setOnClickListener(new AEPSMatmMenuListener(this));

            offlineTransferReportLayout.setOnClickListener(new AEPSOfflineBankReportListener(this));

            // Applies the shared press effect to the DMT-side and extra tiles listed here.
            ViewUtils.applyClickEffect(dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout, dmtEarningLayout, dmtDisputeLayout,
                    dmtChargesLayout, dmtFundTransferLayout, internalPaymentTransferLayout, matmLayout, offlineTransferReportLayout);
        }

        // The state is set before sending so that the balance reply is parsed by the stateInitial
        // branch of navigateAfterLogin.
        if(serviceActivated) {
            requestState = stateInitial;

            HashMap<String, String> params = new HashMap<>();

            // The balance request sends no parameters of its own.
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.BALANCE_URL, params, this, false);
            task.sendRequest();
        }
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        if (!isError) {
            if(requestState.compareTo(stateInitial) == 0) {
                try {
                    JSONObject object = new JSONObject(result);

                    // The slider is built only on the first successful reply after onCreate. If
                    // parsing throws before sliderPending is cleared further down, the slider is
                    // tried again on the next resume.
                    if(sliderPending) {
                        JSONArray sliderArray = object.getJSONArray("slider");

                        ArrayList<String> sliderImages = new ArrayList<>();

                        // The reply must hold a "slider" array whose objects each have
                        // "slider_image". If it is missing, a JSONException skips the rest of this
                        // branch, so the balances are not updated either.
                        for(int i = 0; i < sliderArray.length(); i++)
                            sliderImages.add(sliderArray.getJSONObject(i).getString("slider_image"));

                        // An empty slider list leaves the carousel unconfigured and not shown.
                        if(sliderImages.size() > 0) {
                            sliderCarousel.setSize(sliderImages.size());
                            sliderCarousel.setCarouselViewListener(new com.jama.carouselview.CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {
                                    ImageView image = view.findViewById(R.id.slider_image);

                                    // Each page bind starts its own download from SLIDER_IMAGE_URL
                                    // plus the file name. Nothing is cached, so a page that is
                                    // bound again downloads its image again.
                                    new SliderImageTask(image).execute(AppConfig.SLIDER_IMAGE_URL + sliderImages.get(position));
                                }
                            });
                            sliderCarousel.show();
                        }
                    }

                    // "dmt_balance" is required. If it is absent, getString throws and the AePS
                    // balance and access codes below are skipped.
                    String dmt_balance = object.getString("dmt_balance");
                    BigDecimal dmtBalance;
                    try{
                        // Any value that BigDecimal cannot parse shows as zero. "1234.567" becomes
                        // "₹ 1234.57" with HALF_UP rounding, "10.005" becomes "₹ 10.01", and "abc"
                        // becomes "₹ 0.00".
                        dmtBalance = new BigDecimal(dmt_balance);
                    }catch(Exception e){
                        dmtBalance = BigDecimal.ZERO;
                    }
                    String DMTBalance ="\u20B9 " + dmtBalance.setScale(2, RoundingMode.HALF_UP);
                    dmtBalanceText.setText(DMTBalance);

                    // "aeps_balance" is optional. When it is absent, the AePS text keeps whatever
                    // it showed before.
                    if(object.has("aeps_balance")) {
                        String aeps_balance = object.getString("aeps_balance");
                        BigDecimal aepsBalance;
                        try{
                            aepsBalance = new BigDecimal(aeps_balance);
                        }catch(Exception e){
                            aepsBalance = BigDecimal.ZERO;
                        }
                        String AEPSBalance = "\u20B9 " + aepsBalance.setScale(2, RoundingMode.HALF_UP);
                        aepsBalanceText.setText(AEPSBalance);
                    }

                    // The loop stops at the first entry that equals ResponseCodes.ACCESS_CODE. The
                    // flag is never reset, so a later reply without that code leaves it true.
                    if(object.has("access_code")) {
                        JSONArray accessCodeArray = object.getJSONArray("access_code");

                        for(int i = 0; i < accessCodeArray.length(); i++) {
                            JSONObject accessCodeObject = accessCodeArray.getJSONObject(i);

                            String accessCode = accessCodeObject.getString("access_code");

                            if(accessCode.equals(ResponseCodes.ACCESS_CODE.toString())) {
                                accessCodeFound = true;
                                break;
                            }
                        }
                    }

                    if(object.has("aeps_login_status")) {
                        String loginStatus = object.getString("aeps_login_status");

                        loginStatus.equals("1");
                    }

                    if(object.has("aeps_registration")) {
                        String registrationStatus = object.getString("aeps_registration");

                        registrationStatus.equals("1");
                    }
                    // Cleared only at the end of the try block, so the slider is built once per
                    // activity instance, after a reply that parses without error.
                    sliderPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestState.compareTo(stateRegister) == 0) {

                try {
                    // The raw reply is compared with "1". A match opens the settlement menu for an
                    // existing user, so its bank option leads to AEPSBeneficiaries. Any other
                    // reply shows the registration dialog.
                    if (result.equals("1"))
                        showSettlementMenu(false);
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Passing a null parent to inflate means the layout's root layout params
                        // are not applied; the dialog sizes the view itself.
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.aeps_settlement_status, null);

                        Button registerBtn = dialogView.findViewById(R.id.btnRegister);

                        builder.setView(dialogView);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        registerBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                // The state is switched before the request is sent, so the
                                // registration reply is handled by the stateBeneficiaries branch
                                // below.
                                requestState = stateBeneficiaries;

                                HashMap<String, String> params = new HashMap<>();
                                // The mobile number and the full name (first and last joined by a
                                // space) are both passed through AppUtils.encryptAes before being
                                // sent.
                                params.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
                                params.put("name", AppUtils.encryptAes(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname()));

                                ApiRequestTask task = new ApiRequestTask(MoneyTransferAEPS.this, MoneyTransferAEPS.this, ApiUrls.AEPS_REGISTER_URL, params, MoneyTransferAEPS.this, true);
                                task.sendRequest();
                            }
                        });

                        ViewUtils.applyClickEffect(registerBtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestState.compareTo(stateBeneficiaries) == 0) {
                try {
                    // The reply must be a JSON object with "status" and "message". The message is
                    // always toasted, but only status "1" opens the beneficiary list.
                    JSONObject object = new JSONObject(result);

                    String status = object.getString("status");
                    String message = object.getString("message");

                    int a = Defaults.NONE;
                    AppUtils.showToast(this, message);

                    if(status.equals("1"))
                        startActivity(new Intent(this, AEPSBeneficiaries.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBoolean(Boolean status) {
        // A false status changes nothing on screen.
        if(status) {
            memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayIdText.setText(AppUtils.currentUser.getId());

            // The photo is downloaded only when the file name is not blank after trimming. The
            // full URL is PROFILE_IMAGE_URL plus that file name.
            if(!AppUtils.currentUser.getPhoto_file().trim().equals(""))
                new ProfilePhotoTask().execute(AppConfig.PROFILE_IMAGE_URL + AppUtils.currentUser.getPhoto_file());
        }
    }

    @Override
    public void onDetailsLoaded(String secretKey, String secretKeyTimestamp, String developerKey, String initiatorID, String callbackURL, String userCode, String initiatorLogoURL) {
        try {
            JSONObject object = new JSONObject();
            object.put("secret_key", secretKey);
            object.put("secret_key_timestamp", secretKeyTimestamp);

            Intent intent = new Intent(this, DradeLixActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("environment", "production");
            bundle.putString("product", "aeps");
            bundle.putString("secret_key_timestamp", secretKeyTimestamp);
            bundle.putString("secret_key", secretKey);
            bundle.putString("developer_key", developerKey);
            bundle.putString("initiator_id", initiatorID);
            bundle.putString("callback_url", callbackURL);
            bundle.putString("callback_url_custom_headers", "");
            bundle.putString("callback_url_custom_params", object.toString());
            bundle.putString("user_code", userCode);
            bundle.putString("initiator_logo_url", initiatorLogoURL);
            bundle.putString("partner_name", getResources().getString(R.string.app_name));
            // The language code comes from AppUtils for this context, so the launched screen
            // follows the app's language.
            bundle.putString("language", AppUtils.getLanguageCode(this));
            intent.putExtras(bundle);

            // The result comes back to onActivityResult under sdkRequestCode.
            startActivityForResult(intent, sdkRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the profile bitmap off the main thread. On any failure the exception is printed
     * and null is returned, so onPostExecute sets a null bitmap and the image view shows nothing.
     */
    public final class ProfilePhotoTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            Bitmap image = null;
            String imgurl = (String) params[0];

            try {
                URL newurl = new URL(imgurl);
                image = BitmapFactory.decodeStream(newurl.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return image;
        }

        @Override
        public void onPostExecute(Object o) {
            // Raw AsyncTask types are used, so the result arrives as Object and is cast back to
            // Bitmap here.
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);

            profileImage.setImageBitmap(result);
        }
    }

    /**
     * Parameters are passed under different extra keys: retailerId goes in as "Merchantid",
     * displayId as "Retailerid", merchantId as "Authcode" and mobileNumber as "Mpin". Callers must
     * keep this mapping. The result returns under request code 111.
     */
    public void launchNewAeps(String retailerId, String displayId, String merchantId, String mobileNumber){

        Intent intent = new Intent(this, AepsNewActivity.class);
        // The extra carries the drawable's resource id, not the image itself.
        intent.putExtra("picture", R.drawable.logo);
        intent.putExtra("cmp_name", getResources().getString(R.string.app_name));
        intent.putExtra("Merchantid", retailerId);
        intent.putExtra("Retailerid", displayId);
        intent.putExtra("Authcode", merchantId);
        intent.putExtra("Mpin", mobileNumber);

        startActivityForResult(intent, 111);
    }

    /**
     * Shows the settlement choices. The DMT option is always hidden, so the user sees only the
     * recharge-wallet and bank options. isNewUser only affects which beneficiary screen the bank
     * option opens.
     */
    public void showSettlementMenu(Boolean isNewUser) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.settlement_menu, null);

        RoundRectView rechargeLayout = dialogView.findViewById(R.id.recharge_layout);
        RoundRectView dmtLayout = dialogView.findViewById(R.id.dmt_layout);
        RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);

        TextView rechargeText = dialogView.findViewById(R.id.tvRechargeWalletLabel);

        dmtLayout.setVisibility(View.GONE);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // The window background is made transparent after create and before show, so only the
        // rounded views of the layout are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The recharge option opens SettlementTransfer with TYPE_ONE. The hidden DMT
                // option would pass TYPE_TWO.
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", TypeCodes.TYPE_ONE);
                startActivity(intent);
            }
        });

        dmtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(MoneyTransferAEPS.this, SettlementTransfer.class);
                intent.putExtra("SettlementType", TypeCodes.TYPE_TWO);
                startActivity(intent);
            }
        });

        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the next screen starts, so it is not left over
                // the activity when the user comes back.
                dialog.dismiss();

                // isNewUser chooses between the Teldevik beneficiary screen and the standard one.
                if(isNewUser)
                    startActivity(new Intent(MoneyTransferAEPS.this, TeldevikAEPSBeneficiaries.class));
                else
                    startActivity(new Intent(MoneyTransferAEPS.this, AEPSBeneficiaries.class));
            }
        });

        ViewUtils.applyClickEffect(rechargeLayout, dmtLayout, bankLayout);
    }

    @Override
    public void onSettingsChanged(Boolean isAEPS, Boolean isMATM, Boolean isDMTCharges, Boolean isDMTEarning, Boolean isDMT, Boolean isFundTransfer, Boolean isDMTHistory, Boolean isAddMoney) {
        dmtTransferAllowed = isDMT;
        fundTransferAllowed = isFundTransfer;

        if(isDMT || isFundTransfer)
            dmtFundTransferLayout.setVisibility(View.VISIBLE);
        else
            dmtFundTransferLayout.setVisibility(View.GONE);

        if(isAddMoney)
            addMoneyLayout.setVisibility(View.VISIBLE);
        else
            addMoneyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFlags(boolean dmt, boolean aeps, boolean matm) {
        dmtEnabled = dmt;
        aepsEnabled = aeps;
        matmEnabled = matm;

        invalidateOptionsMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 111 comes from launchNewAeps. An empty message is replaced by the no-transaction
        // text, and a toast is shown in both cases. When data is null, nothing is shown.
        if(requestCode == 111 && data != null){
            String message = data.getStringExtra("ezypay_response_inner");
            if (!message.equals("")) {
                int a = Defaults.NONE;
            }else{
                int a = Defaults.NONE;
                message = getResources().getString(R.string.no_transaction_done_yet);
            }
            AppUtils.showToast(this, message);
        }else if(requestCode == sdkRequestCode) {
            // The SDK's result is read but not shown.
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("result");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    String result = data.getStringExtra("result");

                    if (result != null) {
                        result.equalsIgnoreCase("");
                    }
                }
            }
        }
    }

    /**
     * Same download as ProfilePhotoTask, but the target view is passed in, so each carousel page
     * gets its own image even while several downloads run at once.
     */
    public final class SliderImageTask extends AsyncTask {

        public final ImageView target;

        public SliderImageTask(ImageView target) {
            this.target = target;
        }

        @Override
        public Object doInBackground(Object[] params) {
            Bitmap image = null;
            String imgurl = (String) params[0];

            try {
                URL newurl = new URL(imgurl);
                image = BitmapFactory.decodeStream(newurl.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return image;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);

            target.setImageBitmap(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById. onResume runs after onCreate and depends on
        // the two root layouts found below.
        setContentView(R.layout.activity_money_transfer_a_e_p_s);

        // Load slider images on the first balance response
        sliderPending = true;

        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // getSupportActionBar is used without a null check, so this needs a theme that provides an
        // action bar.
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sent once per creation with an empty parameter map, with this activity passed as the
        // callback.
        new ApiRequest(this, this, new HashMap<>(), this, true, 2).send();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        MenuItem serviceDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem serviceAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem checkUPIStatus = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem serviceMATM = menu.findItem(R.id.miActivateMATM);

        serviceDMT.setVisible(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses));
        serviceAEPS.setVisible(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses));
        serviceMATM.setVisible(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses));

        if(dmtEnabled || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses))
            serviceDMT.setVisible(false);

        if(aepsEnabled || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            serviceAEPS.setVisible(false);

            // The check-status item is touched only inside this block. Outside it, the item keeps
            // the visibility set in the menu resource.
            if(ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses))
                checkUPIStatus.setVisible(false);
            else if(aepsEnabled)
                checkUPIStatus.setVisible(true);
        }

        if(matmEnabled || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses))
            serviceMATM.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.miActivateAEPS:
                finish();
                intent = new Intent(MoneyTransferAEPS.this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateDMT:
                finish();
                intent = new Intent(MoneyTransferAEPS.this, MoneyTransferInstructions.class);
                intent.putExtra("DMTStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateMATM:
                finish();
                intent = new Intent(MoneyTransferAEPS.this, MoneyTransferInstructions.class);
                intent.putExtra("MATMStatus", true);
                startActivity(intent);
                break;
            case R.id.miCheckAEPSStatus:
                new SettingsRequest(MoneyTransferAEPS.this, 9, MoneyTransferAEPS.this, true).w();
                break;
        }
        // The super call runs after the switch, so handled items still reach the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The static status list is saved with the instance state because static fields do not
        // survive the process being killed.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow act the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onPaymentOptions(Boolean upiType, Boolean upiAppType, Boolean paymentGatewayType, Boolean bankTransferType, Boolean iciciType, Boolean collectPayType, String upiText, String upiAppText, String paymentGatewayText, String bankTransferText, Boolean sandesType, String sandesMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankTransferLayout = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppLayout = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);

        TextView upiMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView bankTransferMsg = dialogView.findViewById(R.id.tvBankMsg);
        TextView upiAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView paymentGatewayMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView iciciMsg = dialogView.findViewById(R.id.tvICICIMsg);

        upiMsg.setText(upiText);
        upiAppMsg.setText(upiAppText);
        paymentGatewayMsg.setText(paymentGatewayText);
        iciciMsg.setText(bankTransferText);

        upiLayout.setVisibility(View.GONE);
        upiAppLayout.setVisibility(View.GONE);
        if(paymentGatewayType)
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        else
            paymentGatewayLayout.setVisibility(View.GONE);
        iciciLayout.setVisibility(View.GONE);
        collectPayLayout.setVisibility(View.GONE);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // As in the settlement menu, a transparent window background lets the rounded option views
        // show without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Every listener gets this activity and the dialog, so each option is handled by its own
        // listener class and not by code in this method.
        upiLayout.setOnClickListener(new AEPSAddMoneyListener(this, dialog));

        bankTransferLayout.setOnClickListener(new AEPSFundRequestListener(this, dialog));

        upiAppLayout.setOnClickListener(new AEPSUpiAppListener(this, dialog));

        paymentGatewayLayout.setOnClickListener(new AEPSAddMoneyPGListener(this, dialog));

        iciciLayout.setOnClickListener(new AEPSAddMoneyIciciListener(this, dialog));

        collectPayLayout.setOnClickListener(new AEPSCollectPayListener(this, dialog));

        // The press effect is applied to all six options, including the ones hidden above.
        ViewUtils.applyClickEffect(upiLayout, bankTransferLayout, upiAppLayout, paymentGatewayLayout, iciciLayout, collectPayLayout);
    }
}
