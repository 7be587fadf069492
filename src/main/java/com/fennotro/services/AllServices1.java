/*
 * Builds a screen of service tiles grouped into seven cards from the shared
 * HomeActivity.serviceStatuses list, then decides where a few money services go once onboarding
 * flags arrive. onCreate fills each GridLayout with the enabled statuses of one type and gives
 * each section its own click-listener class, which handles taps from there. onFlags chooses the
 * next activity from serviceId, or for services 27 and 29 starts a location chain:
 * requestLocationPermission, then startLocationUpdates, then submitLocation, which sends a request
 * with this activity as the callback object. The stored latitude and longitude are later forwarded
 * to the onboarding HostActivity, whose result comes back with request code 999.
 */
package com.fennotro.services;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.click.services.IgnoreCompleteListenerB;
import app.click.services.ServiceOpenClickListener;
import app.click.services.ServiceStatusClickListener;
import app.click.services.ServiceStatusLongPressListener;
import app.click.services.ServiceStatusOpenListener;
import app.click.services.ServiceStatusPressListener;
import app.click.services.ServiceStatusSelectListener;
import app.click.services.ServiceStatusTapListener;
import app.response.ResponseHandler;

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
import com.google.android.gms.tasks.Task;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.HomeActivity;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;

import in.srplus.R;

import java.util.HashMap;

/**
 * Implements FlagsCallback (onFlags) and onboarding.PartnerView (the HostActivity launcher), so
 * submitLocation can pass this activity to ResponseHandler as the object to call back.
 */
public class AllServices1 extends AppCompatActivity implements FlagsCallback, onboarding.PartnerView {

    public static final int DEFAULT_RESULT = Activity.RESULT_CANCELED;
    /**
     * Both start at 0.0, and submitLocation treats the pair (0.0, 0.0) as meaning no fix yet, so a
     * real fix at exactly that point is also treated as missing.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Created again by each startLocationUpdates call; the callback unregisters itself after its
     * first result, so each call yields at most one fix.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Selects the branch in onFlags; the empty default matches none of the ids checked there, so
     * onFlags then starts nothing.
     */
    public String serviceId = "";
    /**
     * Each card wraps the grid of the same name and is hidden when that grid ends up with no
     * tiles.
     */
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard, utilitiesCard, financialServicesCard, paymentCard;
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid, utilitiesGrid, financialServicesGrid, paymentGrid;
    /**
     * Request code for the fine-location permission prompt, matched in onRequestPermissionsResult.
     */
    public final Integer permissionRequestCode = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_services1);

        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rechargeCard = findViewById(R.id.cvRecharge);
        billPaymentCard = findViewById(R.id.cvBillPayment);
        bookingCard = findViewById(R.id.cvBooking);
        othersCard = findViewById(R.id.cvOthers);
        utilitiesCard = findViewById(R.id.cvUtilities);
        rechargeGrid = findViewById(R.id.glRecharge);
        billPaymentGrid = findViewById(R.id.glBillPayment);
        bookingGrid = findViewById(R.id.glBooking);
        othersGrid = findViewById(R.id.glOthers);
        utilitiesGrid = findViewById(R.id.glUtilities);
        financialServicesCard = findViewById(R.id.cvFinancialServices);
        financialServicesGrid = findViewById(R.id.glFinancialServices);
        paymentCard = findViewById(R.id.cvPayment);
        paymentGrid = findViewById(R.id.glPayment);

        // One try covers all seven sections, so an exception in any of them (for example a null
        // tag or type) stops the sections after it from being built, and those keep whatever the
        // layout inflated.
        try {

            // Clears any children from the layout so the grid holds only tiles built here.
            rechargeGrid.removeAllViews();
            // Each section makes a full pass over the shared list and keeps entries that are
            // enabled and whose type string matches; type "1" goes to the recharge grid, with
            // ServiceStatusClickListener handling taps.
            for (ServiceStatus status : HomeActivity.serviceStatuses) {
                if (status.getStatus() && status.getType().equals("1")) {
                    View v = LayoutInflater.from(AllServices1.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    RoundRectView tagView = v.findViewById(R.id.tagView);

                    // A tag counts as present unless it is empty or the literal text "null";
                    // INVISIBLE rather than GONE keeps the badge's space in the tile layout.
                    if ((!status.getTag().equals("")) && (!status.getTag().equals("null")))
                        tagView.setVisibility(View.VISIBLE);
                    else
                        tagView.setVisibility(View.INVISIBLE);

                    // The status image path is appended to ApiUrls.imageUrl, and loading is left
                    // to AppUtils.
                    AppUtils.loadAppImage(AllServices1.this, imageView, ApiUrls.imageUrl + status.getImage());
                    textView.setText(status.getService_name());
                    v.setOnClickListener(new ServiceStatusClickListener(AllServices1.this, status));
                    ViewUtils.applyClickEffect(v);

                    // Width 0 with column weight 1 makes GridLayout share the row width equally
                    // among columns, so tiles are sized by the column count rather than by their
                    // content.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    rechargeGrid.addView(v, param);
                }
            }

            // Recharge and bill payment only ever hide their card here; when tiles exist, the card
            // keeps the visibility set in the layout.
            if (rechargeGrid.getChildCount() == 0)
                rechargeCard.setVisibility(View.GONE);

            billPaymentGrid.removeAllViews();
            for (ServiceStatus status : HomeActivity.serviceStatuses) {
                // Type "2" tiles use ServiceStatusTapListener; otherwise they are built the same
                // way as the recharge tiles.
                if (status.getStatus() && status.getType().equals("2")) {
                    View v = LayoutInflater.from(AllServices1.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    RoundRectView tagView = v.findViewById(R.id.tagView);

                    if ((!status.getTag().equals("")) && (!status.getTag().equals("null")))
                        tagView.setVisibility(View.VISIBLE);
                    else
                        tagView.setVisibility(View.INVISIBLE);

                    AppUtils.loadAppImage(AllServices1.this, imageView, ApiUrls.imageUrl + status.getImage());
                    textView.setText(status.getService_name());
                    v.setOnClickListener(new ServiceStatusTapListener(AllServices1.this, status));
                    ViewUtils.applyClickEffect(v);


                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    billPaymentGrid.addView(v, param);
                }
            }

            if (billPaymentGrid.getChildCount() == 0)
                billPaymentCard.setVisibility(View.GONE);

            othersGrid.removeAllViews();
            for (ServiceStatus status : HomeActivity.serviceStatuses) {
                // Type "4" goes to the others card, with ServiceStatusPressListener.
                if (status.getStatus() && status.getType().equals("4")) {
                    View v = LayoutInflater.from(AllServices1.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    RoundRectView tagView = v.findViewById(R.id.tagView);

                    if ((!status.getTag().equals("")) && (!status.getTag().equals("null")))
                        tagView.setVisibility(View.VISIBLE);
                    else
                        tagView.setVisibility(View.INVISIBLE);

                    AppUtils.loadAppImage(AllServices1.this, imageView, ApiUrls.imageUrl + status.getImage());
                    textView.setText(status.getService_name());
                    v.setOnClickListener(new ServiceStatusPressListener(AllServices1.this, status));
                    ViewUtils.applyClickEffect(v);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    othersGrid.addView(v, param);
                }
            }

            // From this section on, each card is set both ways, so it becomes visible again
            // whenever its grid has tiles.
            if (othersGrid.getChildCount() == 0)
                othersCard.setVisibility(View.GONE);
            else
                othersCard.setVisibility(View.VISIBLE);

            bookingGrid.removeAllViews();
            for (ServiceStatus status : HomeActivity.serviceStatuses) {
                // Type "5" fills the booking grid, with ServiceStatusLongPressListener registered
                // as an ordinary click listener.
                if (status.getStatus() && status.getType().equals("5")) {
                    View v = LayoutInflater.from(AllServices1.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    RoundRectView tagView = v.findViewById(R.id.tagView);

                    if ((!status.getTag().equals("")) && (!status.getTag().equals("null")))
                        tagView.setVisibility(View.VISIBLE);
                    else
                        tagView.setVisibility(View.INVISIBLE);

                    AppUtils.loadAppImage(AllServices1.this, imageView, ApiUrls.imageUrl + status.getImage());
                    textView.setText(status.getService_name());
                    v.setOnClickListener(new ServiceStatusLongPressListener(AllServices1.this, status));
                    ViewUtils.applyClickEffect(v);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    bookingGrid.addView(v, param);
                }
            }

            if (bookingGrid.getChildCount() == 0)
                bookingCard.setVisibility(View.GONE);
            else
                bookingCard.setVisibility(View.VISIBLE);

            financialServicesGrid.removeAllViews();
            for (ServiceStatus status : HomeActivity.serviceStatuses) {
                // Type "3" fills financial services, with ServiceOpenClickListener.
                if (status.getStatus() && status.getType().equals("3")) {
                    // service 30 is not listed among the financial services
                    if(!status.getService_id().equals(String.valueOf(30))) {
                        View v = LayoutInflater.from(AllServices1.this).inflate(R.layout.gridlayout_item, null);
                        ImageView imageView = v.findViewById(R.id.imageView);
                        TextView textView = v.findViewById(R.id.textView);
                        RoundRectView tagView = v.findViewById(R.id.tagView);

                        if ((!status.getTag().equals("")) && (!status.getTag().equals("null")))
                            tagView.setVisibility(View.VISIBLE);
                        else
                            tagView.setVisibility(View.INVISIBLE);

                        AppUtils.loadAppImage(AllServices1.this, imageView, ApiUrls.imageUrl + status.getImage());
                        textView.setText(status.getService_name());
                        v.setOnClickListener(new ServiceOpenClickListener(AllServices1.this, status));
                        ViewUtils.applyClickEffect(v);

                        GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        param.width = 0;
                        financialServicesGrid.addView(v, param);
                    }
                }
            }

            if (financialServicesGrid.getChildCount() == 0)
                financialServicesCard.setVisibility(View.GONE);
            else
                financialServicesCard.setVisibility(View.VISIBLE);

            utilitiesGrid.removeAllViews();
            for (ServiceStatus status : HomeActivity.serviceStatuses) {
                // Type "6" fills utilities, with ServiceStatusSelectListener.
                if (status.getStatus() && status.getType().equals("6")) {
                    View v = LayoutInflater.from(AllServices1.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    RoundRectView tagView = v.findViewById(R.id.tagView);

                    if ((!status.getTag().equals("")) && (!status.getTag().equals("null")))
                        tagView.setVisibility(View.VISIBLE);
                    else
                        tagView.setVisibility(View.INVISIBLE);

                    AppUtils.loadAppImage(AllServices1.this, imageView, ApiUrls.imageUrl + status.getImage());
                    textView.setText(status.getService_name());
                    v.setOnClickListener(new ServiceStatusSelectListener(AllServices1.this, status));
                    ViewUtils.applyClickEffect(v);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    utilitiesGrid.addView(v, param);
                }
            }

            if (utilitiesGrid.getChildCount() == 0)
                utilitiesCard.setVisibility(View.GONE);
            else
                utilitiesCard.setVisibility(View.VISIBLE);

            paymentGrid.removeAllViews();
            for (ServiceStatus status : HomeActivity.serviceStatuses) {
                // Type "7" fills payments, with ServiceStatusOpenListener.
                if (status.getStatus() && status.getType().equals("7")) {
                    View v = LayoutInflater.from(AllServices1.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView textView = v.findViewById(R.id.textView);
                    RoundRectView tagView = v.findViewById(R.id.tagView);

                    if ((!status.getTag().equals("")) && (!status.getTag().equals("null")))
                        tagView.setVisibility(View.VISIBLE);
                    else
                        tagView.setVisibility(View.INVISIBLE);

                    AppUtils.loadAppImage(AllServices1.this, imageView, ApiUrls.imageUrl + status.getImage());
                    textView.setText(status.getService_name());
                    v.setOnClickListener(new ServiceStatusOpenListener(AllServices1.this, status));
                    ViewUtils.applyClickEffect(v);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    paymentGrid.addView(v, param);
                }
            }

            if (paymentGrid.getChildCount() == 0)
                paymentCard.setVisibility(View.GONE);
            else
                paymentCard.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // Failures are only logged; the activity stays open with whichever sections were built
            // before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Static so that listener classes holding this activity can open the operator picker; the
     * status travels as the "ServiceStatus" extra.
     */
    public static void openSelectOperator(AllServices1 services, ServiceStatus status) {

        Intent intent = new Intent(services, SelectOperatorNew1.class);
        intent.putExtra("ServiceStatus", status);
        services.startActivity(intent);

    }

    /**
     * Both rationale branches make the same request, and the answer arrives in
     * onRequestPermissionsResult under permissionRequestCode; with the permission already held,
     * this goes straight to startLocationUpdates.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else startLocationUpdates();
    }

    /**
     * Checks the device location settings against the request first and registers for updates only
     * when that check succeeds.
     */
    public final void startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Updates are removed on the first result so that only one fix is taken; the
                // outcome of the removal is ignored through IgnoreCompleteListenerB.
                Location location = locationResult.getLastLocation();
                fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(AllServices1.this, new IgnoreCompleteListenerB());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    // Runs after both coordinates are stored, so the zero check in submitLocation
                    // sees this fix.
                    submitLocation();
                } else
                    AppUtils.showToast(AllServices1.this, getResources().getString(R.string.unable_to_fetch_location));
            }
        };

        // The numeric arguments and the high-accuracy priority are passed as given to the shared
        // helper.
        LocationRequest locationRequest = com.fennotro.ViewUtils.createLocationRequest(10000, 5000, LocationRequest.PRIORITY_HIGH_ACCURACY);
        Task<LocationSettingsResponse> task = com.fennotro.ViewUtils.checkLocationSettings(locationRequest, client);

        // Listeners scoped to this activity are dropped when it stops, and updates are delivered
        // on the looper of the thread that runs this listener.
        task.addOnSuccessListener(AllServices1.this, response -> {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        });

        task.addOnFailureListener(AllServices1.this, e -> {
            // The failure is cast to ApiException, and its status code picks the response; codes
            // other than the two below are ignored.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Shows the system dialog for changing settings, whose result returns to
                        // onActivityResult with request code 100.
                        resolvable.startResolutionForResult(AllServices1.this, 100);
                    } catch (IntentSender.SendIntentException sendEx) {
                        AppUtils.showToast(AllServices1.this, getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    AppUtils.showToast(AllServices1.this, getResources().getString(R.string.gps_not_enabled));
                    break;
            }
        });
    }


    public final void submitLocation() {

        // Double.compareTo compares exactly, so only both coordinates still at their 0.0 start
        // value count as missing; for example, (0.0, 77.2) is submitted.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0)
            showLocationDialog();
        else {

            HashMap<String, String> params = new HashMap<>();

            // Posts to the onboarding URL with an empty parameter map and request code 24, passing
            // this activity both as the context and as the callback object.
            new ResponseHandler(AllServices1.this, AllServices1.this, ApiUrls.onboardingUrl, params, this, true, 24).execute();
        }
    }

    /**
     * Not cancelable, so the button is the only way out, and it restarts the permission check;
     * together with onRequestPermissionsResult, this can repeat until location is granted.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialogBuilder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        // If show throws, the exception is only logged and no dialog appears.
        try {
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the next screen from serviceId and the three flags: 9 and 27 follow dmtOnboard, 16 and
     * 29 follow aepsOnboard, and 28 follows matmOnboard. When the flag is false,
     * MoneyTransferInstructions opens with the matching status extra set to true.
     */
    @Override
    public void onFlags(boolean dmtOnboard, boolean aepsOnboard, boolean matmOnboard) {

        Intent intent = null;

        if (serviceId.equals(String.valueOf(9))) {
            if (dmtOnboard) {
                intent = new Intent(AllServices1.this, MoneyTransferRequest.class);
                intent.putExtra("ServiceID", serviceId);
            } else {
                intent = new Intent(AllServices1.this, MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", serviceId);
                intent.putExtra("DMTStatus", true);
            }
        } else if (serviceId.equals(String.valueOf(16))) {

            if (aepsOnboard) {
                intent = new Intent(AllServices1.this, MoneyTransferRequest.class);
                intent.putExtra("ServiceID", serviceId);
            } else {
                intent = new Intent(AllServices1.this, MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", serviceId);
                intent.putExtra("AEPSStatus", true);
            }
        } else if (serviceId.equals(String.valueOf(27))) {

            if (dmtOnboard) {
                // Services 27 and 29 also need Teldevik onboarding ("1" means done). Because the
                // fix arrives asynchronously, submitLocation runs from the location callback once
                // the fix is stored.
                if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                    // No intent is built on this path, so onFlags starts no activity, and the next
                    // step is left to the location chain.
                    requestLocationPermission();
                } else {
                    intent = new Intent(AllServices1.this, MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", serviceId);
                }
            } else {
                intent = new Intent(AllServices1.this, MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", serviceId);
                intent.putExtra("DMTStatus", true);
            }
        } else if (serviceId.equals(String.valueOf(29))) {

            if (aepsOnboard) {
                if (!AppUtils.currentUser.getPaysrpint_onboard().equals("1")) {
                    requestLocationPermission();
                } else {
                    intent = new Intent(AllServices1.this, MoneyTransferRequest.class);
                    intent.putExtra("ServiceID", serviceId);
                }
            } else {
                intent = new Intent(AllServices1.this, MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", serviceId);
                intent.putExtra("AEPSStatus", true);
            }

        } else if (serviceId.equals(String.valueOf(28))) {

            if (matmOnboard) {
                intent = new Intent(AllServices1.this, MoneyTransferRequest.class);
                intent.putExtra("ServiceID", serviceId);
            } else {
                intent = new Intent(AllServices1.this, MoneyTransferInstructions.class);
                intent.putExtra("ServiceID", serviceId);
                intent.putExtra("MATMStatus", true);
            }

        }

        // Unmatched ids and the two location paths leave intent null, so nothing is started.
        if (intent != null)
            startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the location settings dialog; once accepted, the fix is started again.
        if (requestCode == 100 && resultCode == RESULT_OK)
            startLocationUpdates();

        // 999 is the request code used to launch HostActivity; on RESULT_OK, only the "message"
        // extra is shown to the user.
        if(requestCode == 999){
            if(resultCode == RESULT_OK)
            {

                Boolean status = data.getBooleanExtra("status",false);
                int response = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");

                AppUtils.showToast(this, message);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults means the prompt was interrupted, and it is handled like a denial
        // that can be asked again, so the dialog reappears. A denial with no rationale to show, as
        // after the user chose not to be asked again, ends with a toast only.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startLocationUpdates();
            else if (grantResults.length == 0 || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationDialog();
            } else {
                AppUtils.showToast(AllServices1.this, getResources().getString(R.string.location_is_required_for_this_transaction));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, and the super result is returned after the back press
        // has been handled.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens the onboarding HostActivity with partner credentials from the caller and user details
     * from AppUtils.currentUser. Coordinates are sent as Double text, so 28.61 becomes "28.61",
     * and they stay "0.0" if no fix was stored; the result returns under request code 999.
     */
    @Override
    public void startTeldevikOnboarding(String partnerId, String partnerApiKey, String merchantCode) {

        Intent intent = new Intent(AllServices1.this, HostActivity.class);
        intent.putExtra("pId", partnerId);
        intent.putExtra("pApiKey", partnerApiKey);
        intent.putExtra("mCode", merchantCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);

    }
}
