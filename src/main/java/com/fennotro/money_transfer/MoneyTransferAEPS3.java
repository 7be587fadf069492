/*
 * Builds the banking hub screen for money transfer, AePS and micro ATM services, choosing which
 * cards, grid tiles, wallet rows, menu items and activation banner to show from the flags in
 * HomeActivity.serviceStatuses. onCreate inflates the layout and sends a first ApiRequest. On
 * every resume, onResume re-reads the flags, rebuilds the three grids and asks for wallet
 * balances; the reply comes back through navigateAfterLogin, which fills the balance texts and, on
 * the first load, the image carousel. The interface methods feed state back in: onSettingsChanged
 * stores the credit/debit flags and redraws the money transfer grid, onFlags rebuilds the menu,
 * and onBoolean fills the profile header. While the activation banner is shown, a one-shot
 * location fix is taken so startTeldevikOnboarding can pass coordinates to the onboarding
 * activity, whose result is read in onActivityResult.
 */
package com.fennotro.money_transfer;

import androidx.core.app.ActivityCompat;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.navigation.SettingsRequest;

import com.github.florent37.shapeofview.shapes.CircleView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ServiceTile;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.WalletSummary;

import app.aeps.listeners.AepsMenuRouter;
import app.aeps.listeners.MatmMenuRouter;
import app.aeps.listeners.IgnoreCompleteListener;
import app.aeps.listeners.AmountCheckClickListener;
import app.network.ApiResponseHandler;
import request.ApiRequest;
import onboarding.PartnerView;
import androidx.core.content.PermissionChecker;

import in.srplus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity passes itself to its request helpers in several argument positions, matching the
 * callback interfaces it implements here.
 */
public class MoneyTransferAEPS3 extends AppCompatActivity implements BooleanCallback2, SettingsCallback, FlagsCallback, LoginResultCallback, PartnerView {

    /**
     * Views of the activated layout are looked up in onResume, not onCreate, so they stay null
     * until the activated branch has run once. messageText is looked up only in the not-activated
     * branch.
     */
    public TextView messageText, dmtBalanceText, memberNameText, aepsBalanceText, displayIdText;
    public LinearLayout notActivatedLayout, dmtWalletLayout, aepsWalletLayout, activateLayout;
    public CarouselView sliderView;
    public ImageView profilePhotoView;
    public CardView dmtCard, aepsCard, matmCard;
    /**
     * onResume decides isActivated from the provider flags. isFirstLoad starts true in onCreate
     * and is cleared only after a balance response parses fully. isCredit and isDebit stay false
     * unless onSettingsChanged sets them, and they decide whether the fund tile appears.
     */
    public Boolean isActivated = false, isFirstLoad = false, isCredit = false, isDebit = false;
    public GridLayout dmtGrid, aepsGrid, matmGrid;
    public ScrollView activatedLayout;
    /**
     * Tags which request navigateAfterLogin is answering. onResume sets it to REQUEST_BALANCE just
     * before the balance request, and that is the only value whose response gets parsed.
     */
    public Integer pendingRequest = 0;
    public final Integer REQUEST_BALANCE = 1;
    /**
     * Set by onFlags. Each true value hides the matching activation menu item, even when the
     * status list lacks the provider flag.
     */
    public Boolean hasDmtService = false, hasAepsService = false, hasMatmService = false;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    public final Integer LOCATION_PERMISSION_REQUEST = 101;
    /**
     * These stay 0.0 until a location fix arrives, so onboarding started before a fix sends "0.0"
     * for both lat and lng.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Replaced on each startLocationUpdates call. The callback stored next to it unregisters
     * itself after its first result.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Requests fine location when it is not granted. The answer arrives in
     * onRequestPermissionsResult, which starts updates on a grant and shows
     * showEnableLocationDialog on a denial. With the permission already held, updates start at
     * once.
     */
    public final void requestLocationPermission() {
        if (PermissionChecker.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION))
                    ActivityCompat.requestPermissions(MoneyTransferAEPS3.this,new String[]{ACCESS_FINE_LOCATION},LOCATION_PERMISSION_REQUEST);
                else
                    ActivityCompat.requestPermissions(MoneyTransferAEPS3.this,new String[]{ACCESS_FINE_LOCATION},LOCATION_PERMISSION_REQUEST);
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Offers a retry after the location permission was refused. Cancel, or a tap outside the
     * dialog, just closes it and leaves the coordinates as they are.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_this_transaction);
        // The dialog can be dismissed without asking again. This button asks for the
        // permission again, and another denial brings this dialog back through
        // onRequestPermissionsResult.
        alertDialog.setNeutralButton(R.string.enable_location, (dialog, which) -> {
            requestLocationPermission();
        });
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = alertDialog.create();
        // A failure to display the dialog is only logged, so the screen keeps running without it.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The location client is created on each call, and locationCallback is replaced. The removal
     * inside the callback removes that callback itself.
     */
    public final void startLocationUpdates() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // The callback removes itself on its first result, so each startLocationUpdates
                // call takes at most one fix. A null location keeps the previous coordinates and
                // shows a toast.
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                locationClient.removeLocationUpdates(this).addOnCompleteListener(MoneyTransferAEPS3.this, new IgnoreCompleteListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(MoneyTransferAEPS3.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // The two interval values and the high-accuracy priority are passed to the helper
        // unchanged.
        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(
                10000L,
                5000L,
                Priority.PRIORITY_HIGH_ACCURACY
        );

        // Updates are requested only after the settings check succeeds. That listener runs on the
        // main thread, so Looper.myLooper() there is the main looper and onLocationResult runs on
        // the UI thread.
        com.fennotro.ViewUtils.checkLocationSettings(locationRequest, settingsClient)
                .addOnSuccessListener(this, locationSettingsResponse -> {
                    locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                })
                .addOnFailureListener(this, e -> {
                    // Only two status codes are handled. Any other code leaves location updates
                    // unstarted and shows no message.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // Shows the system dialog that lets the user change location
                                // settings. Its result returns to onActivityResult under request
                                // code 100.
                                rae.startResolutionForResult(this, 100);
                            } catch (IntentSender.SendIntentException sie) {
                                AppUtils.showToast(this, getResources().getString(R.string.unable_to_execute_request));
                            }
                            break;
                        }
                        // These settings cannot be changed from a dialog, so the user only gets a
                        // toast, and no updates start.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                            String errorMessage = getResources().getString(R.string.gps_not_enabled);
                            AppUtils.showToast(this, errorMessage);
                            break;
                        }
                    }
                });
    }

    /**
     * Builds the money transfer tile list and inflates one view per tile into dmtGrid. Each
     * provider's transfer and charges tiles need both its offering flag and its provider flag. The
     * four common tiles are always added, and the fund tile needs isCredit or isDebit. Example:
     * only "Money Transfer" and "DMT" on, with credit and debit both false, gives 2 + 4 = 6 tiles.
     */
    public final void populateDmtGrid() {
        try {
            ArrayList<ServiceTile> items = new ArrayList<>();
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                items.add(new ServiceTile(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_1_DMT)));
                items.add(new ServiceTile(R.drawable.ic_charges, getResources().getString(R.string.bank_1_DMT_charges)));
            }
            if (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                items.add(new ServiceTile(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_2_DMT)));
                items.add(new ServiceTile(R.drawable.ic_charges, getResources().getString(R.string.bank_2_DMT_charges)));
            }

            items.add(new ServiceTile(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            items.add(new ServiceTile(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            items.add(new ServiceTile(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            items.add(new ServiceTile(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            if (isCredit || isDebit) {
                items.add(new ServiceTile(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }

            // The grid is cleared first because this runs on every resume and again from
            // onSettingsChanged; without it the tiles would pile up.
            dmtGrid.removeAllViews();
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    CircleView circleView = view.findViewById(R.id.circle_view);

                    ServiceTile item = items.get(i);
                    imageView.setImageResource(item.icon);
                    textView.setText(item.title);

                    // Clicks are routed by comparing the tile title with the string resources, so
                    // the titles must stay distinct. A title that matches none returns without
                    // starting anything.
                    view.setOnClickListener(v -> {
                        Intent intent = null;
                        if (item.title.equals(getResources().getString(R.string.bank_1_DMT))) {
                            intent = new Intent(MoneyTransferAEPS3.this, INSTPayMobileVerification.class);
                        } else if (item.title.equals(getResources().getString(R.string.bank_1_DMT_charges))) {
                            intent = new Intent(MoneyTransferAEPS3.this, DMTCharges.class);
                        } else if (item.title.equals(getResources().getString(R.string.bank_2_DMT))) {
                            intent = new Intent(MoneyTransferAEPS3.this, TeldevikMobileVerification.class);
                        } else if (item.title.equals(getResources().getString(R.string.bank_2_DMT_charges))) {
                            // Opens the same screen as the first provider's charges tile and
                            // differs from it only by the isSecondDMT extra.
                            intent = new Intent(MoneyTransferAEPS3.this, DMTCharges.class);
                            intent.putExtra("isSecondDMT", true);
                        } else if (item.title.equals(getResources().getString(R.string.transaction_history))) {
                            intent = new Intent(MoneyTransferAEPS3.this, DMTTransactionHistory1.class);
                        } else if (item.title.equals(getResources().getString(R.string.wallet_summary))) {
                            intent = new Intent(MoneyTransferAEPS3.this, WalletSummary.class);
                        } else if (item.title.equals(getResources().getString(R.string.my_earning))) {
                            intent = new Intent(MoneyTransferAEPS3.this, DMTMyEarning.class);
                        } else if (item.title.equals(getResources().getString(R.string.raise_dispute_summary))) {
                            intent = new Intent(MoneyTransferAEPS3.this, DisputeSummary.class);
                            intent.putExtra("isDMT", true);
                        } else if (item.title.equals(getResources().getString(R.string.add_debit_fund))) {
                            // Passes both flags that decided this tile's presence to the fund
                            // screen, plus a marker for the money transfer wallet.
                            intent = new Intent(MoneyTransferAEPS3.this, FundTransfer.class);
                            intent.putExtra("is_credit", isCredit);
                            intent.putExtra("is_debit", isDebit);
                            intent.putExtra("is_dmt_wallet", true);
                        } else {
                            return;
                        }
                        startActivity(intent);
                    });
                    ViewUtils.applyClickEffect(view);
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // A weight of 1 with zero width makes the grid split each row's width evenly
                    // between columns, with 5 px side margins.
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.leftMargin = 5;
                    layoutParams.rightMargin = 5;
                    layoutParams.width = 0;
                    dmtGrid.addView(view, layoutParams);
                }
            }
        } catch (Exception e) {
            // Any failure while building the grid is only logged, leaving whatever tiles were
            // already added.
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The screen counts as activated when any of five provider flags is on. Otherwise only the
        // not-activated message shows, and no balance request is sent.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) ||
                ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)
        || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            isActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            TextView tvDMTWalletLabel;

            dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
            sliderView = findViewById(R.id.carouselView);
            memberNameText = findViewById(R.id.tvMemberName);
            profilePhotoView = findViewById(R.id.ivPhoto);
            aepsBalanceText = findViewById(R.id.tvAEPSWalletBalance);
            dmtCard = findViewById(R.id.dmt_layout);
            aepsCard = findViewById(R.id.aeps_layout);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayIdText = findViewById(R.id.tvDisplayID);
            tvDMTWalletLabel = findViewById(R.id.tvDMTWalletLabel);
            matmCard = findViewById(R.id.matm_layout);
            activateLayout = findViewById(R.id.activate_dmt_aeps_layout);


            dmtGrid = findViewById(R.id.glDMT);
            aepsGrid = findViewById(R.id.glAEPS);
            matmGrid = findViewById(R.id.glMATM);

            // With Java precedence this reads as (neither offering flag) OR (neither "DMT" nor
            // "TELDEVIK_DMT"). Either case hides the money transfer card and its wallet row.
            if ((!ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) ||
                    (!ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) && !ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                dmtCard.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            } else {
                dmtCard.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);
                // Users whose id starts with "DT" or "MD" send a SettingsRequest first, and their
                // grid is built in onSettingsChanged once the credit/debit flags are known. Other
                // users get the grid at once with both flags false, so they never see the fund
                // tile.
                if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                    new SettingsRequest(this, 13, this, this).w();
                } else {
                    populateDmtGrid();
                }
            }

            // The card needs one offering flag ("AEPS" or "Aeps 2") and one provider flag ("AePS"
            // or "TELDEVIK_AEPS"). The keys are compared as written, so "AEPS" and "AePS" are
            // different entries.
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses))
                    && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) {
                aepsCard.setVisibility(View.VISIBLE);
                try {
                    ArrayList<ServiceTile> items = new ArrayList<>();
                    // The first provider adds its AePS tile plus settlement, and the second
                    // provider adds only its AePS tile. History and wallet summary are always
                    // added, so the grid holds 2 to 5 tiles. Example: "AEPS" and "TELDEVIK_AEPS"
                    // on alone show the card with only the 2 common tiles.
                    if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                        items.add(new ServiceTile(R.drawable.aeps, getResources().getString(R.string.bank_1_AEPS)));
                        items.add(new ServiceTile(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement)));
                    }
                    if (ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                        items.add(new ServiceTile(R.drawable.aeps, getResources().getString(R.string.bank_2_AEPS)));
                    }
                    items.add(new ServiceTile(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    items.add(new ServiceTile(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    aepsGrid.removeAllViews();
                    if (items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                            ImageView imageView = view.findViewById(R.id.imageView);
                            TextView textView = view.findViewById(R.id.textView);
                            CircleView circleView = view.findViewById(R.id.circle_view);

                            ServiceTile item = items.get(i);
                            imageView.setImageResource(item.icon);
                            textView.setText(item.title);
                            // Bank tiles get a 300 px wide icon with the tint removed, so their
                            // drawable is shown without the tint.
                            if (item.title.equals(getResources().getString(R.string.bank_1_AEPS)) || item.title.equals(getResources().getString(R.string.bank_2_AEPS))) {
                                imageView.getLayoutParams().width = 300;
                                imageView.setImageTintList(null);

                            }

                            // Click routing for these tiles is done by AepsMenuRouter, which
                            // receives the activity and the tile.
                            view.setOnClickListener(new AepsMenuRouter(this, item));
                            ViewUtils.applyClickEffect(view);
                            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            layoutParams.leftMargin = 5;
                            layoutParams.rightMargin = 5;
                            layoutParams.width = 0;
                            aepsGrid.addView(view, layoutParams);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                aepsCard.setVisibility(View.GONE);
            }

            // The micro ATM card needs both "Micro ATM" and "MATM", and its grid always has three
            // tiles.
            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                matmCard.setVisibility(View.VISIBLE);
                try {
                    ArrayList<ServiceTile> items = new ArrayList<>();
                    items.add(new ServiceTile(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    items.add(new ServiceTile(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    items.add(new ServiceTile(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    matmGrid.removeAllViews();
                    if (items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                            ImageView imageView = view.findViewById(R.id.imageView);
                            TextView textView = view.findViewById(R.id.textView);
                            CircleView circleView = view.findViewById(R.id.circle_view);

                            ServiceTile item = items.get(i);
                            imageView.setImageResource(item.icon);
                            textView.setText(item.title);
                            if(item.title.equals(getResources().getString(R.string.micro_atm))) {
                               // Only the micro ATM icon has its colour filter and tint cleared;
                               // the history and summary icons keep theirs.
                               imageView.clearColorFilter();

                                imageView.setImageTintList(null);
                            }

                            view.setOnClickListener(new MatmMenuRouter(this, item));
                            ViewUtils.applyClickEffect(view);
                            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            layoutParams.leftMargin = 5;
                            layoutParams.rightMargin = 5;
                            layoutParams.width = 0;
                            matmGrid.addView(view, layoutParams);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                matmCard.setVisibility(View.GONE);
            }

            // This is the negation of the AePS card condition ANDed with the negation of the micro
            // ATM card condition, so the AePS wallet row shows whenever either card is visible.
            if (((!ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) ||
                    (!ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) &&
                    (!ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) || !ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses))) {
                aepsWalletLayout.setVisibility(View.GONE);
            } else {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            }

            // Sent on every resume with request code 11, ahead of the balance request below.
            new ApiResponseHandler(this, this, this, false, 11).request();

            // The activation banner shows only when the user is not onboarded ("1" means
            // onboarded), a second-provider service is offered, and neither Teldevik flag is on
            // yet. Location is requested here because onboarding passes lat/lng.
            if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1") && (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) ||
                    ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses))
                    && !ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)
                    && !ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                activateLayout.setVisibility(View.VISIBLE);
                requestLocationPermission();
            } else {
                activateLayout.setVisibility(View.GONE);
            }

            // The listener is set on every resume; while the banner is hidden it receives no taps.
            activateLayout.setOnClickListener(new AmountCheckClickListener(this));
        } else {
            isActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            messageText = findViewById(R.id.tvMessage);
            // The app name is passed as the format argument of the not-activated message template.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }

        if (isActivated) {
            // wallet balances and slider images arrive in navigateAfterLogin
            pendingRequest = REQUEST_BALANCE;
            // Sent with an empty parameter map; the reply is read in navigateAfterLogin.
            new ApiRequestTask(this, this, ApiUrls.balanceUrl, new HashMap<>(), this, false).sendRequest();
        }
    }

    @Override
    public final void onBoolean(Boolean isActivated) {
        if (isActivated) {
            memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayIdText.setText(AppUtils.currentUser.getId());
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new ProfilePhotoTask().execute(new String[]{AppConfig.profilePhotoBaseUrl + AppUtils.currentUser.getPhoto_file()});
            }
        }
    }

    @Override
    public final void onSettingsChanged(Boolean isDMTActivated, Boolean isAEPSActivated, Boolean isAEPSAdhar, Boolean isP2PActivated, Boolean isCredit, Boolean isDebit, Boolean isChange, Boolean isUPI) {
        this.isCredit = isCredit;
        this.isDebit = isDebit;
        populateDmtGrid();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps3);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set before the request so its first-load argument is true. navigateAfterLogin clears it
        // later.
        isFirstLoad = true;
        // Only the two top-level containers are looked up here; onResume switches between them.
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);
        new ApiRequest(this, this, new HashMap<>(), this, isFirstLoad, 2).send();
    }

    @Override
    public final void onFlags(boolean isDMTActivated, boolean isAEPSActivated, boolean isMATMActivated) {
        hasDmtService = isDMTActivated;
        hasAepsService = isAEPSActivated;
        hasMatmService = isMATMActivated;
        invalidateOptionsMenu();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);
        MenuItem miActivateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem miActivateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem miCheckAEPS = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem miActivateMATM = menu.findItem(R.id.miActivateMATM);

        // Each activation item shows when its offering flag is on and is hidden again below once
        // that service is active. Example: with "Micro ATM" on, "MATM" off and hasMatmService
        // false, Activate MATM is visible; after onFlags passes true for MATM, the rebuilt menu
        // hides it.
        miActivateDMT.setVisible(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses));
        miActivateAEPS.setVisible(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses));
        miActivateMATM.setVisible(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses));

        if (hasDmtService || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
            miActivateDMT.setVisible(false);
        }
        if (hasAepsService || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            miActivateAEPS.setVisible(false);
            // The AePS status-check item keeps the visibility set in the menu resource unless AePS
            // is already active, in which case it is hidden.
            miCheckAEPS.setVisible(false);
        }
        if (hasMatmService || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            miActivateMATM.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.miActivateDMT:
                // finish() only marks this activity to close, so the instructions screen still
                // starts and this hub leaves the back stack.
                finish();
                intent = new Intent(this, MoneyTransferInstructions.class);
                intent.putExtra("DMTStatus", true);
                startActivity(intent);
                break;

            case R.id.miActivateAEPS:
                finish();
                intent = new Intent(this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;

            case R.id.miActivateMATM:
                finish();
                intent = new Intent(this, MoneyTransferInstructions.class);
                intent.putExtra("MATMStatus", true);
                startActivity(intent);
                break;
        }
        // Every selection, including the three handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // The shared status list is put in the bundle because a static field does not survive the
        // process being recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The Up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (pendingRequest.compareTo(REQUEST_BALANCE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any parse error before the end of this block leaves isFirstLoad true, so the
                    // next resume tries to build the carousel again.
                    if (isFirstLoad) {
                        JSONArray sliders = jsonObject.getJSONArray("slider");
                        final ArrayList<String> sliderImages = new ArrayList<>();
                        for (int i = 0; i < sliders.length(); i++) {
                            sliderImages.add(sliders.getJSONObject(i).getString("slider_image"));
                        }
                        if (sliderImages.size() > 0) {
                            sliderView.setSize(sliderImages.size());
                            // The carousel calls this listener for each page it binds, and each
                            // call starts its own image download.
                            sliderView.setCarouselViewListener((view, position) -> {
                                ImageView imageView = view.findViewById(R.id.slider_image);
                                new SliderImageTask(imageView).execute(new String[]{AppConfig.sliderBaseUrl + sliderImages.get(position)});
                            });
                            sliderView.show();
                        }
                    }

                    // A missing "dmt_balance" throws a JSONException. That skips the rest,
                    // including the AePS balance, and leaves isFirstLoad true.
                    String balance = jsonObject.getString("dmt_balance");
                    BigDecimal bal;
                    try {
                        bal = new BigDecimal(balance);
                    } catch (Exception e) {
                        bal = BigDecimal.ZERO;
                    }
                    // Rounds to two decimals, half up. Examples: "1234.5" gives "₹ 1234.50",
                    // "10.005" gives "₹ 10.01", and a string that does not parse as a number gives
                    // "₹ 0.00".
                    balance = "₹ " + bal.setScale(2, RoundingMode.HALF_UP);
                    dmtBalanceText.setText(balance);

                    // "aeps_balance" is optional; when it is absent, the AePS text keeps its
                    // previous value.
                    if (jsonObject.has("aeps_balance")) {
                        balance = jsonObject.getString("aeps_balance");
                        try {
                            bal = new BigDecimal(balance);
                        } catch (Exception e) {
                            bal = BigDecimal.ZERO;
                        }
                        balance = "₹ " + bal.setScale(2, RoundingMode.HALF_UP);
                        aepsBalanceText.setText(balance);
                    }

                    isFirstLoad = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void startTeldevikOnboarding(String pId, String pApiKey, String mCode) {
        Intent intent = new Intent(this, HostActivity.class);
        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey",pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 999 is the one onActivityResult checks.
        startActivityForResult(intent, 999);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from onboarding is handled. Both outcomes show the returned
        // message, and success also hides the activation banner until the next onResume decides
        // again.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            boolean status = data.getBooleanExtra("status", false);
            int response = data.getIntExtra("response", 0);
            String message = data.getStringExtra("message");

            if (status) {
                AppUtils.showToast(MoneyTransferAEPS3.this, message);
                activateLayout.setVisibility(View.GONE);
            } else {
                AppUtils.showToast(MoneyTransferAEPS3.this, message);
            }
        }
    }

    /**
     * Downloads the profile photo off the main thread. As a raw AsyncTask its params arrive as
     * Object[] and are cast back to String[], so execute must be given a String array, as
     * onBoolean does.
     */
    public final class ProfilePhotoTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bitmap = null;
            try {
                // Any network or decode failure is logged and yields a null bitmap.
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(@Nullable Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // A null bitmap clears the profile image view.
            profilePhotoView.setImageBitmap(bitmap);
        }
    }

    /**
     * Performs the same download as ProfilePhotoTask, but for the ImageView of one carousel page,
     * which is fixed at construction.
     */
    public final class SliderImageTask extends AsyncTask {

        public final ImageView imageView;

        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(@Nullable Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // A null result clears that page's image.
            imageView.setImageBitmap(bitmap);
        }
    }
}
