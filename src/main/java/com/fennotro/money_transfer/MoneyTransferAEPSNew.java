/*
 * Shows a banking hub whose sections for money transfer, AEPS and micro ATM appear according to
 * the service id passed in the intent and the shared status list in HomeActivity.serviceStatuses.
 * onCreate only stores the id; onResume rebuilds every section on each return, then asks for
 * banking details, and the JSON reply comes back to navigateAfterLogin, where requestType picks
 * the parser. For some user id prefixes the money-transfer grid waits until onSettingsChanged
 * supplies the credit and debit flags. Location permission and one-shot location updates fill
 * latitude and longitude, which startTeldevikOnboarding sends with its intent; that activity's
 * result is handled in onActivityResult.
 */
package com.fennotro.money_transfer;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.Dialog;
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
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.navigation.SettingsRequest;

import app.aeps.listeners.AEPSNewBeneficiariesListener;
import app.aeps.listeners.AEPSNewSettlementAltListener;
import app.aeps.listeners.AEPSNewSettlementListener;
import app.aeps.listeners.AepsNewMenuRouter;
import app.aeps.listeners.BalanceCheckClick;
import app.aeps.listeners.MatmNewMenuRouter;
import app.aeps.listeners.NoOpTaskListener;

import app.wallet.listeners.AddMoneyClickListener;
import app.wallet.listeners.AddMoneyICICIClickListener;
import app.wallet.listeners.AddMoneyPaytmClickListener;
import app.wallet.listeners.CollectPayClickListener;
import app.wallet.listeners.DepositHistoryClickListener;
import app.wallet.listeners.FundRequestClickListener;
import app.wallet.listeners.PayUMoneyMode7ClickListener;
import app.wallet.listeners.PayUMoneyMode8ClickListener;
import app.wallet.listeners.PayUMoneyMode9ClickListener;
import app.wallet.listeners.PayUMoneyMode10ClickListener;
import app.wallet.listeners.PayUMoneyMode11ClickListener;
import app.wallet.listeners.SelectUPIAppClickListener;
import app.wallet.listeners.WalletActionOptions;

import com.jama.carouselview.CarouselViewListener;

import com.github.florent37.shapeofview.shapes.CircleView;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ServiceTile;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.WalletSummary;

import androidx.core.content.PermissionChecker;

import in.srplus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import onboarding.PartnerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiResponseHandler;

import util.IntentUtils;

/**
 * Besides being the screen, the activity is also the callback for settings, boolean, login-result
 * and partner replies. It passes itself to its request helpers, so their results return to its own
 * overrides.
 */
public class MoneyTransferAEPSNew extends AppCompatActivity implements SettingsCallback, BooleanCallback2, LoginResultCallback, PartnerView {

    public LinearLayout notActivatedLayout, dmtWalletLayout, aepsWalletLayout, activateLayout;
    public ScrollView activatedLayout;
    public TextView messageText, dmtBalanceText, aepsBalanceText, dmtWalletLabel, displayIdText, memberNameText;
    public ImageView photoView;
    public CarouselView carouselView;
    /**
     * Boxed flags that start false. sliderPending goes true in onCreate and false only after a
     * balance reply parses to the end, so the carousel is bound at most once for each successful
     * parse.
     */
    public Boolean isActivated = false, sliderPending = false, isCreditAllowed = false, isDebitAllowed = false, aepsLoginOk = false;
    /**
     * Starts empty and stays empty when the intent has no "ServiceID" extra. No id check in
     * onResume then matches, so every service section is hidden.
     */
    public String serviceId = "";
    public GridLayout dmtGrid, aepsGrid, matmGrid;
    public CardView dmtLayout, aepsLayout, matmLayout;
    /**
     * Request code for the fine-location permission request; onRequestPermissionsResult handles
     * only results carrying this code.
     */
    public final Integer locationPermissionCode = 101;
    /**
     * Chooses which branch of navigateAfterLogin parses the next reply, so it has to be set before
     * a request goes out.
     */
    public Integer requestType = 0;
    /**
     * Boxed Integers, so navigateAfterLogin compares them with compareTo rather than by reference.
     */
    public final Integer TYPE_BALANCE = 1, TYPE_PG_STATUS = 4;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Both stay 0.0 until a location fix arrives. An onboarding launch before any fix sends "0.0"
     * for each.
     */
    public Double longitude = 0.0, latitude = 0.0;

    @Override
    public final boolean onSupportNavigateUp() {
        // The back action runs first and super's result is returned after it, so the Up arrow
        // behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aepsnew);

        // Relies on the theme giving an action bar; these calls set the title and show the Up
        // arrow that onSupportNavigateUp handles.
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Set here and not in onResume, so the slider is parsed only until one balance reply
        // succeeds, not on every return to the screen.
        sliderPending = true;
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        Intent intent = getIntent();
        // Without this extra serviceId keeps its empty default.
        if(intent.hasExtra("ServiceID")) {
            serviceId = intent.getStringExtra("ServiceID");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen counts as activated when either "DMT" or "AePS" is on. The check runs on
        // every resume, so a status that changed on another screen takes effect when the user
        // comes back.
        if (!ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            isActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            // Found only in this branch; the activated branch never uses it.
            messageText = findViewById(R.id.tvMessage);

            // The resource string has a placeholder that String.format fills with the app name.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        } else {
            isActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);
            // All of these views are found only in the activated branch, so they stay null while
            // the screen is not activated. Later callbacks that write to them depend on this
            // branch having run.
            dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);
            memberNameText = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            aepsBalanceText = findViewById(R.id.tvAEPSWalletBalance);
            dmtLayout = findViewById(R.id.dmt_layout);
            aepsLayout = findViewById(R.id.aeps_layout);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayIdText = findViewById(R.id.tvDisplayID);
            dmtWalletLabel = findViewById(R.id.tvDMTWalletLabel);
            dmtGrid = findViewById(R.id.glDMT);
            aepsGrid = findViewById(R.id.glAEPS);
            matmLayout = findViewById(R.id.matm_layout);
            matmGrid = findViewById(R.id.glMATM);
            activateLayout = findViewById(R.id.activate_dmt_aeps_layout);

            // Three conditions must all hold: a money-transfer service, a DMT provider status, and
            // id 9 or 27. The pairing here is looser than in populateDmtOptions. With id 9, "Money
            // Transfer" and "TELDEVIK_DMT" on but "DMT" off, the section shows with only the
            // common tiles.
            if ((ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) ||
                    ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) &&
                    (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) ||
                    ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) &&
                    (serviceId.equals(String.valueOf(9)) ||
                    serviceId.equals(String.valueOf(27)))) {
                // The DMT wallet row shows only with the DMT section, and its label is swapped to
                // the main-wallet text.
                dmtLayout.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);
                dmtWalletLabel.setText(R.string.main_wallet);

                // For ids starting with "DT" or "MD" the grid waits until onSettingsChanged has
                // stored the credit and debit flags, so the fund tile can appear. Other users get
                // the grid at once, with the flags still false unless an earlier reply set them.
                if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                    // 13 is the only argument that is not the activity. The activity implements
                    // SettingsCallback, and onSettingsChanged rebuilds the grid.
                    new SettingsRequest(this,  13,
                            MoneyTransferAEPSNew.this, this).w();
                } else {
                    populateDmtOptions();
                }
            } else {
                // Both the section and its wallet row are hidden, so no stale DMT balance is
                // shown.
                dmtLayout.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            }

            // This check is looser than the per-id checks below. With id 16, "AEPS" and
            // "TELDEVIK_AEPS" on but "AePS" off, the section shows only history and wallet
            // summary.
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) &&
                    (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) &&
                    (serviceId.equals(String.valueOf(16)) ||
                            serviceId.equals(String.valueOf(29)))) {
                aepsLayout.setVisibility(View.VISIBLE);

                try {
                    // Tiles appear in the grid in the order they are added here.
                    ArrayList<ServiceTile> items = new ArrayList<>();
                    // Each id adds its own entry tiles only when both of its statuses are on. Id
                    // 16 needs "AEPS" and "AePS" and also adds settlement. Id 29 needs "Aeps 2"
                    // and "TELDEVIK_AEPS".
                    if ((serviceId.equals(String.valueOf(16)) && ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses))) {
                        items.add(new ServiceTile(R.drawable.aeps, getResources().getString(R.string.aeps_1)));
                        items.add(new ServiceTile(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_1)));
                    }
                    if ((serviceId.equals(String.valueOf(29)) && ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) {
                        items.add(new ServiceTile(R.drawable.aeps, getResources().getString(R.string.aeps_2)));
                    }
                    // History and wallet summary are always added, so the list is never empty and
                    // the size check below always passes.
                    items.add(new ServiceTile(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    items.add(new ServiceTile(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    // Cleared first because this code runs on every resume; without it, tiles from
                    // earlier visits would pile up in the grid.
                    aepsGrid.removeAllViews();
                    if (items.size() > 0) {

                        for (int i = 0; i < items.size(); i++) {

                            // Inflated with no parent, so the layout's own root params are dropped
                            // and only the GridLayout params built below apply.
                            View gridItem = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = gridItem.findViewById(R.id.imageView);
                            TextView textView = gridItem.findViewById(R.id.textView);
                            // circleView is looked up but not used in this loop.
                            CircleView circleView = gridItem.findViewById(R.id.circle_view);

                            ServiceTile item = items.get(i);
                            imageView.setImageResource(item.icon);
                            textView.setText(item.label);
                            // Matching is by label text. Only the two AEPS entry tiles get a fixed
                            // width of 300 pixels (pixels, not dp) and lose their tint, so the
                            // icon shows in its own colours.
                            if(item.label.equals(getResources().getString(R.string.aeps_1)) || item.label.equals(getResources().getString(R.string.aeps_2))) {
                                imageView.getLayoutParams().width = 300;
                                imageView.setImageTintList(null);
                            }

                            // The router gets the tile itself and decides what a click opens.
                            gridItem.setOnClickListener(new AepsNewMenuRouter(MoneyTransferAEPSNew.this, item));
                            ViewUtils.applyClickEffect(gridItem);

                            // Column spec UNDEFINED with weight 1 and width 0 lets each tile in a
                            // row take an equal share of the width. For example, three tiles in a
                            // row each get a third, less the 5-pixel side margins.
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.columnSpec = columnSpec;
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0;
                            aepsGrid.addView(gridItem, params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                aepsLayout.setVisibility(View.GONE);
            }

            // Unlike the AEPS check, both micro-ATM statuses must be on and only id 28 qualifies,
            // so every tile in this list appears whenever the section shows.
            if ((ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) &&
                    (serviceId.equals(String.valueOf(28)))) {
                matmLayout.setVisibility(View.VISIBLE);

                try {
                    ArrayList<ServiceTile> items = new ArrayList<>();
                    items.add(new ServiceTile(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    items.add(new ServiceTile(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    items.add(new ServiceTile(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    matmGrid.removeAllViews();
                    if (items.size() > 0) {

                        for (int i = 0; i < items.size(); i++) {

                            View gridItem = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = gridItem.findViewById(R.id.imageView);
                            TextView textView = gridItem.findViewById(R.id.textView);
                            CircleView circleView = gridItem.findViewById(R.id.circle_view);

                            ServiceTile item = items.get(i);
                            imageView.setImageResource(item.icon);
                            textView.setText(item.label);
                            // Only the micro ATM icon loses its colour filter and tint; the
                            // history and summary icons keep the layout's tint.
                            if(item.label.equals(getResources().getString(R.string.micro_atm))) {
                                imageView.clearColorFilter();
                                imageView.setImageTintList(null);
                            }

                            // Clicks go to MatmNewMenuRouter, which gets the tile, in the same way
                            // as the AEPS grid.
                            gridItem.setOnClickListener(new MatmNewMenuRouter(MoneyTransferAEPSNew.this, item));
                            ViewUtils.applyClickEffect(gridItem);

                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.columnSpec = columnSpec;
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0;
                            matmGrid.addView(gridItem, params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                matmLayout.setVisibility(View.GONE);
            }

            // The AEPS wallet row serves both AEPS and micro ATM. Example: id 28 with only "Micro
            // ATM" and "MATM" on shows the row even though the AEPS section is hidden.
            if ((((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) &&
                    (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) ||
                    (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses))) &&
                    (serviceId.equals(String.valueOf(16)) || serviceId.equals(String.valueOf(29)) || serviceId.equals(String.valueOf(28)))) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            } else {
                aepsWalletLayout.setVisibility(View.GONE);
            }

            // The activity fills three argument slots, so any reply from this helper comes back
            // through one of the interface methods this class implements.
            new ApiResponseHandler(MoneyTransferAEPSNew.this, MoneyTransferAEPSNew.this, this, false,
                    11).request();

            // Hidden again on every resume; onActivityResult also hides it after a successful
            // onboarding.
            activateLayout.setVisibility(View.GONE);
            // Tapping the activate row starts BalanceCheckClick with this activity.
            activateLayout.setOnClickListener(new BalanceCheckClick(MoneyTransferAEPSNew.this));
        }

        // Only the activated branch finds the balance views that the reply writes to, so the
        // request is sent only there.
        if (isActivated) {
            // Set before sending, so navigateAfterLogin parses the reply as balances and slider
            // data.
            requestType = TYPE_BALANCE;

            // Sent with an empty parameter map. The activity is the context and also the
            // LoginResultCallback, so the reply reaches navigateAfterLogin.
            ApiRequestTask request = new ApiRequestTask(MoneyTransferAEPSNew.this,
                    MoneyTransferAEPSNew.this, ApiUrls.BANKING_DETAILS,
                    new HashMap<>(), MoneyTransferAEPSNew.this, false);
            request.sendRequest();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The status list lives in a static field of HomeActivity, which a process restart
        // empties. It is refilled from the saved bundle here, before onResume reads it. The raw
        // ArrayList cast is unchecked.
        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState
                .getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the shared status list under the same key that onRestoreInstanceState reads, so
        // both methods must keep the key in step.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void finish() {
        super.finish();
    }

    @Override
    public final void onBoolean(Boolean status) {
        // On false nothing changes. On true it writes into views that onResume's activated branch
        // looked up.
        if (status) {
            // The display name is first name, a space, then last name.
            memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayIdText.setText(AppUtils.currentUser.getId());

            // A photo file name that is blank after trimming skips the download, so the image view
            // keeps its layout default.
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                // The download URL is the configured base plus the stored file name;
                // ProfilePhotoLoader fetches it off the main thread.
                new ProfilePhotoLoader().execute(AppConfig.PROFILE_PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    /**
     * Builds the DMT tile grid. onResume calls it directly for most users, and onSettingsChanged
     * calls it after a settings reply. Example: id 27 with "Money Transfer 2" and "TELDEVIK_DMT"
     * on and both flags false gives six tiles: transfer 2, charges 2, history, wallet summary,
     * earning and dispute.
     */
    public final void populateDmtOptions() {
        try {
            ArrayList<ServiceTile> items = new ArrayList<>();

            // Id 9 adds its two tiles only when both "Money Transfer" and "DMT" are on.
            if ((serviceId.equals(String.valueOf(9)) && ServiceStatus.getServiceStatus(
                    "Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.
                    getServiceStatus("DMT",
                            HomeActivity.serviceStatuses))) {
                items.add(new ServiceTile(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_1)));
                items.add(new ServiceTile(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_1)));
            }
            // Id 27 adds its two tiles only when both "Money Transfer 2" and "TELDEVIK_DMT" are
            // on.
            if ((serviceId.equals(String.valueOf(27)) && ServiceStatus.getServiceStatus(
                    "Money Transfer 2", HomeActivity.serviceStatuses) && ServiceStatus.
                    getServiceStatus("TELDEVIK_DMT",
                            HomeActivity.serviceStatuses))) {
                items.add(new ServiceTile(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_2)));
                items.add(new ServiceTile(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_2)));
            }
            items.add(new ServiceTile(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            items.add(new ServiceTile(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            items.add(new ServiceTile(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            items.add(new ServiceTile(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            // The fund tile appears when either flag is true. Both flags are also passed on when
            // the tile is tapped.
            if (isCreditAllowed || isDebitAllowed)
                items.add(new ServiceTile(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));

            // Cleared because this can run twice for one resume, once from onResume and again from
            // onSettingsChanged, and each run rebuilds the whole grid.
            dmtGrid.removeAllViews();
            if (items.size() > 0) {

                // item is final because the click listener below captures it.
                for (final ServiceTile item : items) {

                    View gridItem = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                    ImageView imageView = gridItem.findViewById(R.id.imageView);
                    TextView textView = gridItem.findViewById(R.id.textView);
                    CircleView circleView = gridItem.findViewById(R.id.circle_view);

                    imageView.setImageResource(item.icon);
                    textView.setText(item.label);

                    gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // The tile's label is tested against string resources in a fixed
                            // order, and the first match picks the target. A label that matches
                            // nothing leaves intent null, so the tap does nothing.
                            Intent intent = null;
                            if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.bank_money_transfer_1, item.label))
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                            else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.upi_money_transfer, item.label)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                                // Opens the same verification screen as bank transfer 1, with a
                                // flag that marks the UPI variant.
                                intent.putExtra("upi_mt", true);
                            } else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.dmt_charges_1, item.label))
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                            else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.bank_money_transfer_2, item.label))
                                intent = new Intent(MoneyTransferAEPSNew.this, TeldevikMobileVerification.class);
                            else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.dmt_charges_2, item.label)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                                // Reuses the charges screen with a flag that marks the second DMT
                                // provider.
                                intent.putExtra("isSecondDMT", true);
                            } else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.transaction_history, item.label))
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTTransactionHistory.class);
                            else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.add_money, item.label))
                                intent = new Intent(MoneyTransferAEPSNew.this, AddMoneyOptions.class);
                            else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.wallet_summary, item.label))
                                intent = new Intent(MoneyTransferAEPSNew.this, WalletSummary.class);
                            else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.my_earning, item.label))
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTMyEarning.class);
                            else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.raise_dispute_summary, item.label)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DisputeSummary.class);
                                // Opens the dispute summary with a flag that marks it as DMT.
                                intent.putExtra("isDMT", true);
                            } else if (IntentUtils.matchesString(MoneyTransferAEPSNew.this, 
                                    R.string.add_debit_fund, item.label)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, FundTransfer.class);
                                // Passes both permission flags as they stand at tap time, and
                                // marks the DMT wallet as the one to use.
                                intent.putExtra("is_credit", isCreditAllowed);
                                intent.putExtra("is_debit", isDebitAllowed);
                                intent.putExtra("is_dmt_wallet", true);
                            }

                            if (intent != null) {
                                MoneyTransferAEPSNew.this.startActivity(intent);
                            }
                        }
                    });
                    ViewUtils.applyClickEffect(gridItem);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    params.columnSpec = columnSpec;
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0;
                    dmtGrid.addView(gridItem, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the slider image URLs to the carousel and shows it.
     */
    private void processSliderImages(ArrayList<String> sliderImages) {
        // The carousel is told the page count first; pages are then filled as it binds them.
        carouselView.setSize(sliderImages.size());
        carouselView.setCarouselViewListener(new CarouselViewListener() {
            @Override
            public final void onBindView(View imageView, int position) {
                ImageView image = imageView.findViewById(R.id.slider_image);
                // Each bind starts a new download for that page's URL, built as the slider base
                // plus the file name at that position.
                new SliderImageLoader(image).execute(AppConfig.SLIDER_IMAGE_BASE_URL + sliderImages.get(position));
            }
        });
        carouselView.show();
    }

    /**
     * Downloads one image off the main thread and sets it on the ImageView given at construction
     * once the download finishes.
     */
    public final class SliderImageLoader extends AsyncTask<String, Void, Bitmap> {

        public final ImageView imageView;

        public SliderImageLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public final Bitmap doInBackground(String... strings) {
            String imageURL = strings[0];
            Bitmap bitmap = null;
            try {
                // Any failure while opening or decoding is only logged and leaves bitmap null.
                InputStream stream = FirebasePerfUrlConnection.openStream(new URL(imageURL));
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap clears whatever the view was showing.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Works like SliderImageLoader but always writes to the activity's photoView, which must
     * already have been found by onResume.
     */
    public final class ProfilePhotoLoader extends AsyncTask<String, Void, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... strings) {
            String imageURL = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream stream = FirebasePerfUrlConnection.openStream(new URL(imageURL));
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed download sets null here, which clears the photo view.
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void navigateAfterLogin(String Response, boolean isError) {
        // Error replies are ignored completely: no balance is updated and sliderPending stays
        // true.
        if (!isError) {
            if (requestType.compareTo(TYPE_BALANCE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(Response);

                    // Runs only until one reply has parsed to the end. A missing "slider" array
                    // throws, and the outer catch then skips the balance updates too.
                    if (sliderPending) {
                        JSONArray jsonArray = jsonObject.getJSONArray("slider");

                        ArrayList<String> sliderImages = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);

                            sliderImages.add(data.getString("slider_image"));
                        }

                        // An empty array leaves the carousel unset.
                        if (sliderImages.size() > 0) {
                            processSliderImages(sliderImages);
                        }
                    }

                    // Prefers "main_balance" and falls back to "dmt_balance". If both are missing,
                    // getString throws and the rest of the parse is skipped.
                    String dmtBalance = jsonObject.has("main_balance") ? jsonObject.getString("main_balance") : jsonObject.getString("dmt_balance");
                    BigDecimal bigDecimal;
                    try {
                        // Text that is not a number shows as zero instead of failing the parse.
                        // Examples: "1234.5" gives 1234.50, "12.345" rounds half-up to 12.35, and
                        // "abc" gives 0.00.
                        bigDecimal = new BigDecimal(dmtBalance);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }
                    bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);        //2 digits after decimal point
                    // The value gets a rupee-sign prefix and a space, for example "₹ 1234.50".
                    dmtBalance = "\u20B9 " + bigDecimal;

                    dmtBalanceText.setText(dmtBalance);

                    // "aeps_balance" is optional. When it is absent the AEPS label keeps its
                    // earlier text.
                    if (jsonObject.has("aeps_balance")) {
                        String aepsBalance = jsonObject.getString("aeps_balance");
                        BigDecimal bigDecimal1;
                        try {
                            bigDecimal1 = new BigDecimal(aepsBalance);
                        } catch (Exception e) {
                            bigDecimal1 = BigDecimal.ZERO;
                        }
                        bigDecimal1 = bigDecimal1.setScale(2, RoundingMode.HALF_UP);        //2 digits after decimal point
                        aepsBalance = "\u20B9 " + bigDecimal1;

                        aepsBalanceText.setText(aepsBalance);
                    }

                    // This key is required. If it is missing, the exception skips the next line,
                    // so sliderPending stays true and the next reply parses the slider again.
                    aepsLoginOk = jsonObject.getString("aeps_login_status").equals("1");
                    // Cleared last, so a failure at any earlier step leaves the slider to be
                    // retried on the next reply.
                    sliderPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(TYPE_PG_STATUS) == 0) {
                try {
                    JSONObject object = new JSONObject(Response);
                    // Each flag is on only when its value is exactly the string "1"; any other
                    // value means off.
                    Boolean pg_allow = object.getString("pgw_status").equals("1");
                    Boolean upi = object.getString("upi").equals("1");
                    Boolean upiApps = object.getString("upi_apps").equals("1");
                    String pgMsg_1 = object.getString("pgw_msg");
                    String upiMsg = object.getString("upi_msg");
                    String upiAppMsg = object.getString("upi_app_msg");
                    Boolean iciciBank = object.getString("icici_bank").equals("1");
                    String iciciMsg = object.getString("icici_bank_msg");
                    Boolean collectPay = object.getString("collect_pay").equals("1");
                    Boolean showQr = object.getString("qr").equals("1");
                    Boolean netbanking = object.getString("pgw_netbanking").equals("1");
                    Boolean card = object.getString("pgw_card").equals("1");
                    Boolean pgUpi = object.getString("pgw_upi").equals("1");
                    Boolean wallet = object.getString("pgw_wallet").equals("1");
                    Boolean credit_card = object.getString("pgw_credit_card").equals("1");
                    String nbMsg = object.getString("pgw_nb_msg");
                    String walletMsg = object.getString("pgw_wallet_msg");
                    String pgUpiMsg = object.getString("pgw_upi_msg");
                    String creditCardMsg = object.getString("pgw_cc_msg");
                    String debitCardMsg = object.getString("pgw_dc_msg");
                    Boolean paytmStatus = object.getString("paytm").equals("1");
                    String paytmMessage = object.getString("paytm_message");
                    // Fixed at false here, so the hide step for the deposit-history row below
                    // never runs and that row keeps the layout's visibility.
                    Boolean depositHistoryStatus = false;

                    // Collects the flags and messages into one object that every row listener
                    // below receives.
                    WalletActionOptions walletActionOptions = new WalletActionOptions(MoneyTransferAEPSNew.this,
                            upi, upiApps, pg_allow, iciciBank, collectPay, upiMsg, upiAppMsg,
                            iciciMsg, depositHistoryStatus, netbanking, card, pgUpi, wallet, credit_card, nbMsg, walletMsg, pgUpiMsg,
                            creditCardMsg, debitCardMsg, paytmStatus, paytmMessage);

                    View bottom_sheet_dialog_design = LayoutInflater.from(this).inflate(R.layout.add_money_bottom_sheet_dialog, null);
                    RelativeLayout upiLayout = bottom_sheet_dialog_design.findViewById(R.id.upi_layout);
                    RelativeLayout bankLayout = bottom_sheet_dialog_design.findViewById(R.id.bank_layout);
                    RelativeLayout upiAppsLayout = bottom_sheet_dialog_design.findViewById(R.id.upi_apps_layout);
                    RelativeLayout iciciLayout = bottom_sheet_dialog_design.findViewById(R.id.icici_layout);
                    RelativeLayout collectPayLayout = bottom_sheet_dialog_design.findViewById(R.id.collect_pay_request_layout);
                    TextView upiMsgText = bottom_sheet_dialog_design.findViewById(R.id.tvUPIMsg);
                    TextView bankMsgText = bottom_sheet_dialog_design.findViewById(R.id.tvBankMsg);
                    TextView upiAppMsgText = bottom_sheet_dialog_design.findViewById(R.id.tvUPIAppMsg);
                    TextView iciciMsgText = bottom_sheet_dialog_design.findViewById(R.id.tvICICIMsg);
                    RelativeLayout depositHistoryLayout = bottom_sheet_dialog_design.findViewById(R.id.deposit_history_layout);
                    RelativeLayout paytmLayout = bottom_sheet_dialog_design.findViewById(R.id.paytm_layout);
                    TextView paytmMsgText = bottom_sheet_dialog_design.findViewById(R.id.tvPaytmMsg);
                    RelativeLayout netBankingLayout = bottom_sheet_dialog_design.findViewById(R.id.netbanking_layout);
                    RelativeLayout walletLayout = bottom_sheet_dialog_design.findViewById(R.id.wallet_layout);
                    RelativeLayout upiLayout1 = bottom_sheet_dialog_design.findViewById(R.id.pg_upi_layout);
                    RelativeLayout creditCardLayout = bottom_sheet_dialog_design.findViewById(R.id.credit_card_layout);
                    RelativeLayout debitCardLayout = bottom_sheet_dialog_design.findViewById(R.id.debit_card_layout);
                    TextView pgwMsgText = bottom_sheet_dialog_design.findViewById(R.id.tvPaymentGatewayMsg);
                    TextView pgwMsgText1 = bottom_sheet_dialog_design.findViewById(R.id.tvPaymentGatewayMsg1);
                    TextView pgwMsgText2 = bottom_sheet_dialog_design.findViewById(R.id.tvPaymentGatewayMsg2);
                    TextView pgwMsgText3 = bottom_sheet_dialog_design.findViewById(R.id.tvPaymentGatewayMsg3);
                    TextView pgwMsgText4 = bottom_sheet_dialog_design.findViewById(R.id.tvPaymentGatewayMsg4);

                    // Messages are set on every row, including rows that end up hidden.
                    upiMsgText.setText(upiMsg);
                    upiAppMsgText.setText(upiAppMsg);
                    pgwMsgText.setText(nbMsg);
                    pgwMsgText1.setText(walletMsg);
                    pgwMsgText2.setText(pgUpiMsg);
                    pgwMsgText3.setText(creditCardMsg);
                    pgwMsgText4.setText(debitCardMsg);
                    iciciMsgText.setText(iciciMsg);
                    paytmMsgText.setText(paytmMessage);

                    if (upi)
                        upiLayout.setVisibility(View.VISIBLE);
                    else
                        upiLayout.setVisibility(View.GONE);

                    if (upiApps)
                        upiAppsLayout.setVisibility(View.VISIBLE);
                    else
                        upiAppsLayout.setVisibility(View.GONE);

                    // The five gateway rows are shown only when pg_allow is on and their own flag
                    // is on. With pg_allow off all five are hidden, whatever their flags say.
                    if (pg_allow) {
                        if (netbanking)
                            netBankingLayout.setVisibility(View.VISIBLE);
                        else
                            netBankingLayout.setVisibility(View.GONE);

                        if (wallet)
                            walletLayout.setVisibility(View.VISIBLE);
                        else
                            walletLayout.setVisibility(View.GONE);

                        if (pgUpi)
                            upiLayout1.setVisibility(View.VISIBLE);
                        else
                            upiLayout1.setVisibility(View.GONE);

                        if (credit_card)
                            creditCardLayout.setVisibility(View.VISIBLE);
                        else
                            creditCardLayout.setVisibility(View.GONE);

                        if (card)
                            debitCardLayout.setVisibility(View.VISIBLE);
                        else
                            debitCardLayout.setVisibility(View.GONE);
                    } else {
                        netBankingLayout.setVisibility(View.GONE);
                        walletLayout.setVisibility(View.GONE);
                        upiLayout1.setVisibility(View.GONE);
                        creditCardLayout.setVisibility(View.GONE);
                        debitCardLayout.setVisibility(View.GONE);
                    }

                    if (iciciBank)
                        iciciLayout.setVisibility(View.VISIBLE);
                    else
                        iciciLayout.setVisibility(View.GONE);

                    if (collectPay)
                        collectPayLayout.setVisibility(View.VISIBLE);
                    else
                        collectPayLayout.setVisibility(View.GONE);

                    if(depositHistoryStatus)
                        depositHistoryLayout.setVisibility(View.GONE);

                    if (paytmStatus)
                        paytmLayout.setVisibility(View.VISIBLE);
                    else
                        paytmLayout.setVisibility(View.GONE);

                    // The sheet is shown before the listeners are attached. Both happen on the
                    // main thread in this same call, so no click can arrive before they are set.
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MoneyTransferAEPSNew.this);
                    bottomSheetDialog.setContentView(bottom_sheet_dialog_design);
                    bottomSheetDialog.show();

                    // Each row gets the shared options and the sheet itself. bankLayout's
                    // visibility is never changed here, so it keeps the layout's setting.
                    upiLayout.setOnClickListener(new AddMoneyClickListener(walletActionOptions, bottomSheetDialog));
                    bankLayout.setOnClickListener(new FundRequestClickListener(walletActionOptions, bottomSheetDialog));
                    upiAppsLayout.setOnClickListener(new SelectUPIAppClickListener(walletActionOptions, bottomSheetDialog));
                    netBankingLayout.setOnClickListener(new PayUMoneyMode7ClickListener(walletActionOptions, bottomSheetDialog));
                    walletLayout.setOnClickListener(new PayUMoneyMode8ClickListener(walletActionOptions, bottomSheetDialog));
                    upiLayout1.setOnClickListener(new PayUMoneyMode9ClickListener(walletActionOptions, bottomSheetDialog));
                    creditCardLayout.setOnClickListener(new PayUMoneyMode10ClickListener(walletActionOptions, bottomSheetDialog));
                    debitCardLayout.setOnClickListener(new PayUMoneyMode11ClickListener(walletActionOptions, bottomSheetDialog));
                    iciciLayout.setOnClickListener(new AddMoneyICICIClickListener(walletActionOptions, bottomSheetDialog));
                    collectPayLayout.setOnClickListener(new CollectPayClickListener(walletActionOptions, bottomSheetDialog));
                    depositHistoryLayout.setOnClickListener(new DepositHistoryClickListener(walletActionOptions, bottomSheetDialog));
                    paytmLayout.setOnClickListener(new AddMoneyPaytmClickListener(walletActionOptions, bottomSheetDialog));

                    // The click effect is added to every row except the deposit-history row.
                    ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, netBankingLayout,
                            walletLayout, upiLayout1, creditCardLayout, debitCardLayout, paytmLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onSettingsChanged(Boolean depositEnable, Boolean complaintEnable, 
                                  Boolean fundRequestEnable, Boolean fundTransferEnable,
                                  Boolean isCreditAllowed, Boolean isDebitAllowed, 
                                  Boolean collectPay, Boolean paytmEnabled) {
        this.isCreditAllowed = isCreditAllowed;
        this.isDebitAllowed = isDebitAllowed;
        populateDmtOptions();
    }

    /**
     * The dialog can be dismissed without asking again. Its button either asks for fine location
     * permission or, when that is already granted, starts location updates.
     */
    public final void showLocationRequiredDialog() {
        // Cancelable, so the user can close it with back and nothing further happens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (PermissionChecker.checkSelfPermission
                        (MoneyTransferAEPSNew.this, 
                                Manifest.permission.ACCESS_FINE_LOCATION) 
                        != PackageManager.PERMISSION_GRANTED) {
                    MoneyTransferAEPSNew.this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    // The result comes back to onRequestPermissionsResult under
                    // locationPermissionCode.
                    ActivityCompat.requestPermissions(MoneyTransferAEPSNew.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            locationPermissionCode);
                } else {
                    startLocationUpdates();
                }
            }
        });
        Dialog dialog = builder.create();
        try {
            // Showing is wrapped so that a failure, such as the activity's window no longer being
            // valid, is only logged.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are left to super.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionCode) {
            // An empty result, which Android delivers when the request is interrupted, counts as a
            // denial. A denial shows the dialog again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationRequiredDialog();
            }
        }
    }

    /**
     * Checks the device location settings first, and requests updates only if they are satisfied.
     * The callback takes one fix and then unregisters itself, so each call gives at most one
     * coordinate update.
     */
    public final void startLocationUpdates() {
        // Both client and callback are stored in fields, because the callback uses locationClient
        // to remove itself.
        locationClient = LocationServices.getFusedLocationProviderClient(MoneyTransferAEPSNew.this);
        SettingsClient client = LocationServices.getSettingsClient(MoneyTransferAEPSNew.this);

        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // Removed before the fix is read, so later results do not overwrite the
                // coordinates. The completion listener does nothing with the outcome.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(MoneyTransferAEPSNew.this, new NoOpTaskListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    // A result with no location leaves the previous coordinates unchanged,
                    // including the 0.0 defaults.
                    AppUtils.showToast(MoneyTransferAEPSNew.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Two millisecond-valued longs and high-accuracy priority are handed to a helper that
        // builds the request; the same request is used for the settings check and for the updates.
        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000L, 5000L, LocationRequest.PRIORITY_HIGH_ACCURACY);
        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, client).addOnSuccessListener(MoneyTransferAEPSNew.this, new OnSuccessListener() {
            @Override
            public final void onSuccess(Object o) {
                LocationSettingsResponse locationSettingsResponse = (LocationSettingsResponse) o;
                // The success listener is bound to the activity, so it runs on the main thread,
                // and myLooper gives the main looper for the callbacks.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(MoneyTransferAEPSNew.this, new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                // The cast assumes the settings check fails with an ApiException that carries a
                // status code.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException =
                                    (ResolvableApiException) e;
                            // Asks the user through the system dialog to change the settings, with
                            // request code 100. Updates start only if startLocationUpdates runs
                            // again.
                            resolvableApiException.startResolutionForResult(MoneyTransferAEPSNew.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppUtils.showToast(MoneyTransferAEPSNew.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // Settings that cannot be changed show a toast. Any other status code does
                    // nothing.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(MoneyTransferAEPSNew.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    @Override
    public final void startTeldevikOnboarding(String pId, String pKey, String mCode) {
        Intent teldevikIntent = new Intent(MoneyTransferAEPSNew.this, HostActivity.class);
        teldevikIntent.putExtra("pId", pId);
        teldevikIntent.putExtra("pApiKey", pKey);
        teldevikIntent.putExtra("mCode", mCode);
        teldevikIntent.putExtra("mobile", AppUtils.currentUser.getMobile());
        teldevikIntent.putExtra("lat", latitude.toString());
        teldevikIntent.putExtra("lng", longitude.toString());
        teldevikIntent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        teldevikIntent.putExtra("email", AppUtils.currentUser.getEmail());
        // Turns off the transition animation when the host opens.
        teldevikIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(teldevikIntent, 999);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            // Only RESULT_OK is handled. A cancelled onboarding shows nothing.
            if (resultCode == RESULT_OK) {
                Boolean status = data.getBooleanExtra("status", false);
                int response = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");

                // Either outcome shows the returned message. Only success hides the activate row,
                // and onResume hides it again anyway.
                if (status) {
                    AppUtils.showToast(MoneyTransferAEPSNew.this, message);
                    activateLayout.setVisibility(View.GONE);
                } else
                    AppUtils.showToast(MoneyTransferAEPSNew.this, message);
            }
        }
    }

    /**
     * Static and given the activity, so other classes can open it. Of the three options the DMT
     * one is hidden, so the main-wallet and bank options remain; isValidAccount is passed only to
     * the bank option's listener.
     */
    public static void showSettlementMenu(MoneyTransferAEPSNew activity, Boolean isValidAccount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.settlement_menu, null);
        RoundRectView rechargeLayout = dialogLayout.findViewById(R.id.recharge_layout);
        RoundRectView dmtLayout = dialogLayout.findViewById(R.id.dmt_layout);
        RoundRectView bankLayout = dialogLayout.findViewById(R.id.bank_layout);
        TextView tvRechargeWalletLabel = dialogLayout.findViewById(R.id.tvRechargeWalletLabel);

        tvRechargeWalletLabel.setText(R.string.main_wallet);
        dmtLayout.setVisibility(View.GONE);

        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        // The transparent window background lets the layout's rounded shapes show without the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show and each receives the dialog.
        rechargeLayout.setOnClickListener(new AEPSNewSettlementListener(activity, alertDialog));
        dmtLayout.setOnClickListener(new AEPSNewSettlementAltListener(activity, alertDialog));
        bankLayout.setOnClickListener(new AEPSNewBeneficiariesListener(activity, alertDialog, isValidAccount));

        ViewUtils.applyClickEffect(rechargeLayout, dmtLayout, bankLayout);
    }
}
