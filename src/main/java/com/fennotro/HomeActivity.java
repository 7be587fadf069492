/*
 * Runs the main signed-in screen: a toolbar, side drawer, bottom navigation and two floating
 * buttons around a navigation host, with views kept in static fields that other code can reach. On
 * create it checks for app updates through the Play in-app update API. It takes an immediate path
 * when remote config asks for a mandatory update and a flexible download otherwise, and onResume
 * picks either flow up again. Buttons and menu items store a requestType before sending a server
 * request, and navigateAfterLogin branches on that field to handle the reply. The notification
 * badge is recounted from stored notifications on each resume.
 */
package com.fennotro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ReservedMarker;
import com.fennotro.data.ServiceStatus;
import com.fennotro.UpdateCallback;
import com.fennotro.data.VersionCheckTask;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.other_services.MyCommission;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.settings.Support;
import com.fennotro.views.CustomBottomNavigationView;

import dialogmodel.DialogButton;
import dialog.ConfirmationDialog;
import app.network.ApiResponseHandler;
import app.payment.PaymentOptionsListener;
import request.ApiRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements UpdateCallback, LoginResultCallback, FlagsCallback, PaymentOptionsListener, ReservedMarker, BooleanCallback2 {

    /**
     * These static view references are filled in onCreate and point at the views of the most
     * recently created HomeActivity, so static helpers such as lockDrawer need onCreate to have
     * run first.
     */
    public static DrawerLayout drawerLayout;
    public static TextView customerNameText, mobileNumberText;
    public static CircleImageView profileImage;
    public final boolean isActive = true;
    /**
     * Set from remote config in onCreate, or true when reading it throws. It selects the immediate
     * update path, decides whether onPause unregisters installListener, and picks which check
     * onResume runs.
     */
    public boolean mandatoryUpdate = false;
    public TextView notificationBadge;
    public SpaceNavigationView spaceNavigationView;
    public AppUpdateManager appUpdateManager;
    public RelativeLayout container;
    /**
     * True only when the launching intent carried IsNotification set to true; onCreate then opens
     * the notifications screen on top.
     */
    public Boolean fromNotification = false;
    /**
     * Unread count as text, written by loadNotificationBadge and read only when the options menu
     * is rebuilt, so a new count appears only after invalidateOptionsMenu.
     */
    public String badgeCount = "0";
    public static NavigationView navigationView;
    public static BottomNavigationView bottomNavigationView;
    public static FloatingActionButton bankingFab;
    public static FloatingActionButton supportFab;
    public static ImageView bannerImage;
    /**
     * Set true once the views and buttons are wired in onCreate; nothing in this class sets it
     * back.
     */
    public static Boolean initialized = false;
    /**
     * Tells navigateAfterLogin which reply to expect. Each caller sets it just before sending its
     * request, so a reply is always handled as the type that was set most recently.
     */
    public Integer requestType = 0;
    /**
     * The request kinds are boxed Integers, so they are matched against requestType with
     * compareTo, which compares values rather than object identity.
     */
    public final Integer whatsappRequest = 1;
    public final Integer shareRequest = 2;
    public final Integer supportRequest = 3;
    public final Integer referRequest = 4;

    /**
     * Per-service on/off list checked by the banking button at click time; it is static, and it is
     * also written to and read back from the saved instance state.
     */
    public static ArrayList<ServiceStatus> serviceStatuses = new ArrayList<>();

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started; the permission result is ignored, so a denial changes
     * nothing here.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            result -> {

            });

    // An update has just been downloaded.
    public static void showUpdateSnackbar(HomeActivity homeActivity) {
        // LENGTH_INDEFINITE keeps the bar up until it is acted on or replaced; it attaches to
        // container, so onCreate must already have set that field, and the RESTART action goes to
        // CompleteUpdateClickListener.
        Snackbar snackbar = Snackbar.make(homeActivity.container, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new CompleteUpdateClickListener(homeActivity));
        snackbar.setActionTextColor(homeActivity.getResources().getColor(R.color.yellow));
        snackbar.show();
    }

    /**
     * Flexible path: the update downloads in the background while the app stays usable; onCreate
     * calls this when no mandatory update is asked for, or as a fallback when the mandatory setup
     * throws.
     */
    public void startFlexibleUpdate() {
        try {
            // A new manager is created on each call and replaces any earlier one in
            // appUpdateManager, which onPause and onResume use later.
            appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                // A flow starts only when an update is available and the flexible type is allowed;
                // in every other case nothing is shown.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // installListener is registered before the flow starts so that the
                        // DOWNLOADED state reaches it and brings up the restart snackbar.
                        appUpdateManager.registerListener(installListener);
                        // Request code 1 marks the flexible flow; onActivityResult acts only on
                        // codes 2 and 1111, so the result of this flow gets no special handling.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, HomeActivity.this, 1);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
            appUpdateInfoTask.addOnFailureListener(new UpdateFailureListener());
        } catch (Exception e) {
            e.printStackTrace();
            // If creating the manager or querying it throws, the check falls back to
            // VersionCheckTask, with this activity passed as its callback.
            VersionCheckTask versionCheckTask = new VersionCheckTask(getApplicationContext(), HomeActivity.this);
            versionCheckTask.execute();
        }
    }

    // Create a listener to track request state updates.
    public final InstallStateUpdatedListener installListener = state -> {
        // Called on each install state change while the listener is registered; only the
        // DOWNLOADED state leads to anything visible.
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            // Download progress is read but not displayed.
            long bytesDownloaded = state.bytesDownloaded();
            long totalBytesToDownload = state.totalBytesToDownload();
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the app.
            showUpdateSnackbar(HomeActivity.this);
        }
    };

    public static void lockDrawer() {
        // LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks opening it by swipe; because
        // drawerLayout is static, this acts on the latest created activity.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public static Rect getViewRect(RelativeLayout view) {
        // Returns the view's on-screen bounds, or null when the view is null or locating it
        // throws. Example: at screen position (0, 210) with width 1080 and height 1920, the result
        // is left 0, top 210, right 1080, bottom 2130.
        if (view == null)
            return null;
        int[] location = new int[2];
        try {
            view.getLocationOnScreen(location);
        } catch (NullPointerException ignored) {
            return null;
        }
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        return rect;
    }

    @Override
    public void onBoolean(Boolean refresh) {
        // Only a true value rebuilds the options menu, and onCreateOptionsMenu then re-reads
        // badgeCount.
        if (refresh) {
            invalidateOptionsMenu();
        }
    }

    /**
     * In this class it is called only from navigateAfterLogin, after the refer count has been
     * checked against the maximum.
     */
    public void shareReferralLink(int referCount, String referralCode, String imageUrl, String text) {
        // A non-cancelable progress dialog stays up while the short link is built; the dialog is
        // handed to ReferralLinkListener together with the result.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Example: with referral code AB12, the long link is the website_url host followed by
        // /refer?referrer=AB12.
        String link = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referralCode;
        // Link building is asynchronous; the completion listener receives the dialog, message
        // text, image URL and refer count, and the Android parameters carry minimum version 4.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix(AppConfig.DOMAIN_URI_PREFIX)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("in.srplus").setMinimumVersion(4).build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new ReferralLinkListener(this, dialog, text, imageUrl, referCount));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_drawer_view);
        // Header views come from the drawer's first header; they are static so code outside this
        // class can reach the name, number and photo fields.
        View headerView = navigationView.getHeaderView(0);
        customerNameText = headerView.findViewById(R.id.tvCustomerName);
        profileImage = headerView.findViewById(R.id.civProfile);
        mobileNumberText = headerView.findViewById(R.id.tvMobileNumber);

        bottomNavigationView = findViewById(R.id.nav_view);
        CustomBottomNavigationView customBottomNavigationView = findViewById(R.id.custom_nav_view);
        container = findViewById(R.id.container);
        bankingFab = findViewById(R.id.fabBanking);
        bannerImage = findViewById(R.id.imageView);
        supportFab = findViewById(R.id.fabSupport);
        spaceNavigationView = findViewById(R.id.spaceNavigationView);

        // The banner starts hidden, and nothing in this class shows it again.
        bannerImage.setVisibility(View.GONE);

        Intent intent = getIntent();

        // The extra is read only when present, so fromNotification otherwise keeps its false
        // default.
        if (intent.hasExtra("IsNotification")) {
            fromNotification = intent.getBooleanExtra("IsNotification", false);
        }

        // Destinations in this set count as top level, so the toolbar shows no up arrow on any of
        // them.
        AppBarConfiguration navigationConfig = new AppBarConfiguration.Builder(
                new HashSet<>(Arrays.asList(R.id.navigation_home, R.id.navigation_reports, R.id.navigation_profile, R.id.navigation_settings,
                        R.id.navigation_notifications, R.id.navigation_ecommerce, R.id.navigation_ecommerce_new, R.id.navigation_home1, R.id.navigation_home_new,
                        R.id.navigation_profile_new, R.id.navigation_home2, R.id.navigation_home3)))
                .build();

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, navigationConfig);

        // Taps on the bottom navigation drive the shared navController, which also updates the
        // toolbar title set up just above.
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        if (fromNotification) {
            // Starts the notifications screen on top of this one, so this screen stays beneath it
            // in the back stack.
            Intent intent1 = new Intent(HomeActivity.this, NotificationsActivity.class);
            startActivity(intent1);
        }

        // Update checks run only when com.fennotro.ViewUtils.isNetworkConnected(this) returns true. Otherwise
        // appUpdateManager stays null.
        if (com.fennotro.ViewUtils.isNetworkConnected(this)) {
            try {
                // A failure to read the remote flag counts as a mandatory update, so errors lean
                // toward the immediate path.
                mandatoryUpdate = FirebaseRemoteConfig.getInstance().getBoolean("mandatory_update_enabled");
            } catch (Exception e) {
                e.printStackTrace();
                mandatoryUpdate = true;
            }
            if (mandatoryUpdate) {
                try {
                    // Mandatory path: AppUpdateSuccessListener receives the update info. If
                    // building the manager or task throws, the flexible path is tried instead,
                    // while mandatoryUpdate stays true.
                    appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
                    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                    appUpdateInfoTask.addOnSuccessListener(new AppUpdateSuccessListener(HomeActivity.this));
                    appUpdateInfoTask.addOnFailureListener(new UpdateFailureListener());
                } catch (Exception e) {
                    e.printStackTrace();
                    startFlexibleUpdate();
                }
            } else {
                startFlexibleUpdate();
            }
        }

        bankingFab.setOnClickListener(v -> {
            // If any one of the five listed services is on, the combined money transfer screen
            // opens directly.
            if (ServiceStatus.getServiceStatus("DMT", serviceStatuses) || ServiceStatus.getServiceStatus("AePS", serviceStatuses) || ServiceStatus.getServiceStatus("MATM", serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", serviceStatuses)) {
                Intent intent12 = new Intent(HomeActivity.this, MoneyTransferAEPS.class);
                startActivity(intent12);
            } else {
                // When all five are off, an ApiRequest with an empty parameter map and mode 2 is
                // sent, with this activity passed as its callbacks.
                HashMap<String, String> params = new HashMap<>();
                ApiRequest apiRequest = new ApiRequest(HomeActivity.this, this, params, this, true, 2);
                apiRequest.send();
            }
        });

        supportFab.setOnClickListener(v -> {
            // supportRequest is set before sending so that navigateAfterLogin builds the support
            // popup from the reply.
            requestType = supportRequest;
            ApiRequestTask task = new ApiRequestTask(HomeActivity.this, this, ApiUrls.SUPPORT_INFO, new HashMap<>(), this, true);
            task.sendRequest();
        });

        initialized = true;
        ViewUtils.applyClickEffect(bankingFab, supportFab);

        // Handles the home drawer entries, and each branch closes the drawer before acting.
        // Returning false leaves the tapped item unselected.
        NavigationView.OnNavigationItemSelectedListener drawerListener = item -> {
            int id = item.getItemId();
            Intent intent13;
            if (id == R.id.nav_rate_app) {
                drawerLayout.close();
                AppUtils.openPlayStoreListing(HomeActivity.this);
            } else if (id == R.id.nav_edit_profile) {
                drawerLayout.close();
                intent13 = new Intent(HomeActivity.this, EKYCProfile.class);
                startActivity(intent13);
            } else if (id == R.id.nav_eKYC) {
                drawerLayout.close();
                intent13 = new Intent(HomeActivity.this, EKYC.class);
                startActivity(intent13);
            } else if (id == R.id.nav_refer) {
                drawerLayout.close();
                intent13 = new Intent(HomeActivity.this, ReferAndEarn.class);
                startActivity(intent13);
            } else if (id == R.id.nav_change_password) {
                drawerLayout.close();
                intent13 = new Intent(HomeActivity.this, ChangePassword.class);
                startActivity(intent13);
            } else if (id == R.id.nav_change_pin) {
                drawerLayout.close();
                intent13 = new Intent(HomeActivity.this, ChangePIN.class);
                startActivity(intent13);
            } else if (id == R.id.nav_forgot_pin) {
                drawerLayout.close();
                intent13 = new Intent(HomeActivity.this, ForgotPIN.class);
                startActivity(intent13);
            } else if (id == R.id.nav_logout) {
                drawerLayout.close();
                final String title = getResources().getString(R.string.logout);
                final String msg = getResources().getString(R.string.are_you_sure_you_want_to_logout);
                String positiveButtonTitle = getResources().getString(R.string.logout);
                // Logout needs confirmation: LogoutConfirmListener handles the positive button and
                // LogoutCancelListener the negative one.
                DialogButton positiveButton = new DialogButton(positiveButtonTitle, R.drawable.ic_baseline_power_settings_new_24, new LogoutConfirmListener(HomeActivity.this));

                String negativeButtonTitle = getResources().getString(R.string.no);
                DialogButton negativeButton = new DialogButton(negativeButtonTitle, R.drawable.ic_baseline_close_24, new LogoutCancelListener());

                ConfirmationDialog dialog = new ConfirmationDialog(HomeActivity.this, title, msg, false, positiveButton, negativeButton);
                dialog.show();
            }
            return false;
        };
        // The shop tab sets its own listener on the shared drawer; every other tab gives the home's back.
        // Each tab's drawer shows only the entries its listener handles.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            // Example: moving to navigation_ecommerce_new shows group_shop and hides group_home,
            // and moving to any other destination reverses that.
            boolean shop = destination.getId() == R.id.navigation_ecommerce_new;
            navigationView.getMenu().setGroupVisible(R.id.group_home, !shop);
            navigationView.getMenu().setGroupVisible(R.id.group_shop, shop);
            if (!shop) {
                navigationView.setNavigationItemSelectedListener(drawerListener);
            }
        });

        // The runtime notification permission exists only from Android 13 (TIRAMISU) onward, so on
        // older versions nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, an explanation dialog comes
                // first and its OK button hands off to NotificationPermissionRequest; otherwise
                // the system prompt is launched straight away.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    String positiveButtonTitle = getResources().getString(R.string.ok);
                    DialogButton positiveButton = new DialogButton(positiveButtonTitle, R.drawable.ic_baseline_check_24, new NotificationPermissionRequest(this));

                    String negativeButtonTitle = getResources().getString(R.string.no);
                    DialogButton negativeButton = new DialogButton(negativeButtonTitle, R.drawable.ic_baseline_close_24, new DialogDismissNoOp());

                    ConfirmationDialog confirmationDialog = new ConfirmationDialog(HomeActivity.this, "Enable Notification Permission", "Notifications will not be shown unless you enable this permission.", false, positiveButton, negativeButton);
                    confirmationDialog.show();
                } else {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    public void onDrawerClick(View view) {
        // Opens the drawer only when it is closed; a tap while it is already open does nothing.
        if (!drawerLayout.isOpen()) {
            drawerLayout.open();
        }
    }

    public void onBackArrowClick(View view) {
        drawerLayout.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The badge shows badgeCount as it stands when the menu is built, so loadNotificationBadge
        // must run before the rebuild for a new count to appear.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        MenuItem notificationsItem = menu.findItem(R.id.action_notification);
        View actionView = notificationsItem.getActionView();
        notificationBadge = actionView.findViewById(R.id.notification_badge);
        notificationBadge.setText(badgeCount);
        if (notificationBadge != null) {
            int mNotifCount = 0;
            try {
                // Unparseable text leaves the count at 0. Example: badgeCount "3" shows the badge,
                // while "0" or an empty string hides it.
                mNotifCount = Integer.parseInt(notificationBadge.getText().toString().trim());
            } catch (Exception ignored) {
            }
            if (mNotifCount == 0) {
                notificationBadge.setVisibility(View.GONE);
            } else {
                notificationBadge.setVisibility(View.VISIBLE);
            }
        }
        // Clicks on a custom action view do not reach onOptionsItemSelected on their own, so they
        // are forwarded there.
        actionView.setOnClickListener(v -> onOptionsItemSelected(notificationsItem));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Support-info and referral-info replies both return through navigateAfterLogin, and the
        // requestType set here picks the branch that handles each one.
        if (item.getItemId() == R.id.miWhatsappSupport) {
            requestType = whatsappRequest;
            ApiRequestTask task = new ApiRequestTask(HomeActivity.this, this, ApiUrls.SUPPORT_INFO, new HashMap<>(), this, true);
            task.sendRequest();
        } else if (item.getItemId() == R.id.action_notification) {
            Intent intent = new Intent(HomeActivity.this, NotificationsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.miShare) {
            requestType = shareRequest;
            ApiRequestTask task = new ApiRequestTask(HomeActivity.this, this, ApiUrls.REFERRAL_INFO, new HashMap<>(), this, true);
            task.sendRequest();
        } else if (item.getItemId() == R.id.miUpgradetoPremium) {
            Intent intent = new Intent(HomeActivity.this, UpgradeToPremium.class);
            // Request code 1111: a RESULT_OK return triggers ApiResponseHandler in
            // onActivityResult.
            startActivityForResult(intent, 1111);
        } else if (item.getItemId() == R.id.miOffers) {
            Intent intent = new Intent(HomeActivity.this, OffersActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(HomeActivity.this, ServicesSearchActivity.class);
            startActivity(intent);
        }
        // Always returns the superclass result, including for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        final String title = getResources().getString(R.string.exit);
        final String msg = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String positiveButtonTitle = getResources().getString(R.string.yes);
        DialogButton positiveButton = new DialogButton(positiveButtonTitle, R.drawable.ic_baseline_exit_to_app_24, new RestartAppCallback(this));

        String negativeButtonTitle = getResources().getString(R.string.no);
        DialogButton negativeButton = new DialogButton(negativeButtonTitle, R.drawable.ic_baseline_close_24, new ExitDialogCancelListener());

        ConfirmationDialog dialog = new ConfirmationDialog(HomeActivity.this, title, msg, false, positiveButton, negativeButton);
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // No manager exists when onCreate found no network, and then nothing happens. With a
        // mandatory update, the listener stays registered across pauses.
        if (appUpdateManager != null) {
            try {
                if (!mandatoryUpdate) {
                    appUpdateManager.unregisterListener(installListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFlags(boolean dmtFlag, boolean aepsFlag, boolean matmFlag) {
        // DMT takes priority over AePS, and AePS over MATM. Example: dmtFlag false, aepsFlag true
        // and matmFlag true send ResultCodes.AEPS.
        if (dmtFlag || aepsFlag || matmFlag) {
            Integer type = 0;
            if (dmtFlag) {
                type = ResultCodes.DMT;
            } else if (aepsFlag) {
                type = ResultCodes.AEPS;
            } else if (matmFlag) {
                type = ResultCodes.MATM;
            }

            Intent intent = new Intent(HomeActivity.this, MoneyTransferRequest.class);
            // The next screen receives StatusCodes2.moneyTransferResponse as text, so that value
            // must be non-null here or toString throws.
            intent.putExtra("Response", StatusCodes2.moneyTransferResponse.toString());
            intent.putExtra("RequestType", type);
            startActivity(intent);
        } else {
            // When all three flags are false, the instructions screen opens instead.
            Intent intent = new Intent(HomeActivity.this, MoneyTransferInstructions.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the immediate update flow resumed in onResume; cancelling it or a failed
        // update closes this activity.
        if (requestCode == 2) {
            if (resultCode == RESULT_CANCELED || resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                finish();
            }
        } else if (requestCode == 1111) {
            // Only a successful return from UpgradeToPremium triggers ApiResponseHandler, with
            // mode 11 and this activity as callback.
            if (resultCode == RESULT_OK) {
                ApiResponseHandler request = new ApiResponseHandler(HomeActivity.this, this, HomeActivity.this, true, 11);
                request.request();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Key names differ from the fields they hold: USER_ID stores sessionToken, TOKEN stores
        // sessionKey and FIREBASE_TOKEN stores pendingTopic. onRestoreInstanceState must read back
        // the same pairs.
        outState.putString("USER_ID", AppUtils.sessionToken);
        outState.putString("TOKEN", AppUtils.sessionKey);
        // putSerializable writes the whole ArrayList, so ServiceStatus must be Serializable for
        // saving to work.
        outState.putSerializable("SERVICE_STATUS", serviceStatuses);
        outState.putString("FIREBASE_TOKEN", AppUtils.pendingTopic);
        // The space navigation view stores its own state in the same bundle before the superclass
        // saves the view state.
        spaceNavigationView.onSaveInstance(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onStart and only when a saved bundle exists, so by then onCreate has already
        // run with the static values as they were.
        super.onRestoreInstanceState(savedInstanceState);
        AppUtils.sessionToken = savedInstanceState.getString("USER_ID");
        AppUtils.sessionKey = savedInstanceState.getString("TOKEN");
        // Unchecked cast back to the list saved above; a missing key yields null.
        serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        AppUtils.pendingTopic = savedInstanceState.getString("FIREBASE_TOKEN");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The badge is recounted on every resume, so changes made on other screens show up when
        // returning here.
        loadNotificationBadge();
        invalidateOptionsMenu();

        try {
            Task<AppUpdateInfo> appUpdateInfoTask;
            OnSuccessListener<AppUpdateInfo> onSuccessListener;
            // Follows the path chosen in onCreate through mandatoryUpdate; any exception in either
            // branch is printed, and resuming continues.
            if (mandatoryUpdate) {
                appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                onSuccessListener = appUpdateInfo -> {
                    // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS means an immediate flow started
                    // earlier is still running, so it is restarted with request code 2, which
                    // onActivityResult watches.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        try {
                            // If an in-app update is already running, resume the update.
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    HomeActivity.this,
                                    2);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else {
                appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                onSuccessListener = appUpdateInfo -> {
                    // DOWNLOADED here means the flexible download finished while the screen was
                    // not in front.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        // If the update is downloaded but not installed,
                        // notify the user to complete the update.
                        showUpdateSnackbar(this);
                    }
                };
            }
            appUpdateInfoTask.addOnSuccessListener(onSuccessListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSupportClick(View view) {
        // A fresh popup is built from home_popup on every call, and four entries are hidden right
        // away, leaving commission, support and close.
        View popupView = LayoutInflater.from(this).inflate(R.layout.home_popup, null);
        RoundRectView rrvMyCommission = popupView.findViewById(R.id.rrvMyCommission);
        RoundRectView rrvSupport = popupView.findViewById(R.id.rrvSupport);
        RoundRectView rrvRefer = popupView.findViewById(R.id.rrvReferAndEarn);
        RoundRectView rrvChangePassword = popupView.findViewById(R.id.rrvChangePassword);
        RoundRectView rrvChangePIN = popupView.findViewById(R.id.rrvChangePIN);
        RoundRectView rrvForgotPIN = popupView.findViewById(R.id.rrvForgotPIN);
        ImageView ivClose = popupView.findViewById(R.id.ivClose);
        rrvRefer.setVisibility(View.GONE);
        rrvChangePassword.setVisibility(View.GONE);
        rrvChangePIN.setVisibility(View.GONE);
        rrvForgotPIN.setVisibility(View.GONE);

        rrvSupport.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, Support.class);
            startActivity(intent);
        });

        rrvMyCommission.setOnClickListener(view12 -> {
            Intent intent = new Intent(this, MyCommission.class);
            startActivity(intent);
        });

        // Listeners on the hidden entries stay set, so making an entry visible again is enough for
        // it to work.
        rrvRefer.setOnClickListener(v -> {
            requestType = shareRequest;
            ApiRequestTask task = new ApiRequestTask(HomeActivity.this, this, ApiUrls.REFERRAL_INFO, new HashMap<>(), this, true);
            task.sendRequest();
        });

        rrvChangePassword.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);
        });

        rrvChangePIN.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChangePIN.class);
            startActivity(intent);
        });

        rrvForgotPIN.setOnClickListener(v -> {
            Intent intent = new Intent(this, ForgotPIN.class);
            startActivity(intent);
        });

        // Container's screen bounds place the popup's top-left corner at the container's right and
        // bottom edges, and the clicked view supplies the window token.
        Rect rect = getViewRect(container);

        PopupWindow mPopupWindow = new PopupWindow(HomeActivity.this);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, rect.right, rect.bottom);

        // The close icon is wired after showing and is the one control here that dismisses the
        // popup.
        ivClose.setOnClickListener(new DismissPopupClickListener(mPopupWindow));
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        // Error replies are ignored in every branch.
        if (!isError) {
            if (requestType.compareTo(whatsappRequest) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // getString throws when the key is absent, and the catch only prints the
                    // error, so nothing opens.
                    String whatsAppSupport = mainObject.getString("whatsapp_support");
                    openWhatsApp(whatsAppSupport);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(shareRequest) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String referCode = mainObject.getString("refer_code");
                    // An empty refer_code means no code exists yet, so the user is told that
                    // instead of sharing.
                    if (referCode.equals("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    } else {
                        JSONObject conditionObject = mainObject.getJSONObject("conditions");
                        String imageUrl = conditionObject.getString("refer_image");
                        String text = conditionObject.getString("refer_message");
                        String maxRefer = conditionObject.getString("max_refer");
                        String referCount = mainObject.getString("refer_count");

                        // Counts that fail to parse become 0. Example: max_refer "5" with
                        // refer_count "4" shares the link, "5" with "5" shows the limit toast, and
                        // an unparseable max_refer gives 0, so sharing never happens.
                        int mMaxRefer = 0;
                        try {
                            mMaxRefer = Integer.parseInt(maxRefer);
                        } catch (Exception ignored) {
                        }

                        int mReferCount = 0;
                        try {
                            mReferCount = Integer.parseInt(referCount);
                        } catch (Exception ignored) {
                        }

                        if (mReferCount < mMaxRefer) {
                            shareReferralLink(mReferCount, referCode, imageUrl, text);
                        } else {
                            AppUtils.showToast(this, getResources().getString(R.string.you_have_exceeded_max_referrals));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(supportRequest) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String customerSupport = mainObject.getString("customer_support");
                    String whatsappSupport = mainObject.getString("whatsapp_support");
                    String supportEmail = mainObject.getString("support_email");
                    // Only the first of several comma-separated numbers is kept. Example: "111,
                    // 222" becomes "111".
                    if (customerSupport.contains(",")) {
                        customerSupport = ((customerSupport.split(","))[0]).trim();
                    }

                    View popupView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.support_popup, null);

                    TextView tvCustomerSupport = popupView.findViewById(R.id.tvCustomerSupport);
                    TextView tvWhatsAppSupport = popupView.findViewById(R.id.tvWhatsAppSupport);
                    TextView tvSupportEmail = popupView.findViewById(R.id.tvSupportEmail);
                    ImageView ivClose = popupView.findViewById(R.id.ivClose);

                    tvCustomerSupport.setText(customerSupport);
                    tvWhatsAppSupport.setText(whatsappSupport);
                    tvSupportEmail.setText(supportEmail);
                    // Tapping the WhatsApp number hands its text view to CopyTextClickListener.
                    tvWhatsAppSupport.setOnClickListener(new CopyTextClickListener(this, tvWhatsAppSupport));

                    Rect rect = getViewRect(container);

                    PopupWindow mPopupWindow = new PopupWindow(HomeActivity.this);
                    mPopupWindow.setContentView(popupView);
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Uses supportFab's window token but takes its position from the container
                    // bounds, like the popup in onSupportClick.
                    mPopupWindow.showAtLocation(supportFab, Gravity.TOP | Gravity.LEFT, rect.right, rect.bottom);

                    ivClose.setOnClickListener(new PopupDismissClickListener(mPopupWindow));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(referRequest) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String customerSupport = mainObject.getString("customer_support");
                    String whatsappSupport = mainObject.getString("whatsapp_support");
                    String supportEmail = mainObject.getString("support_email");
                    if (customerSupport.contains(",")) {
                        customerSupport = ((customerSupport.split(","))[0]).trim();
                    }

                    // This branch parses the same support fields as above but uses only the
                    // WhatsApp number, to prefill a contact.
                    saveSupportContact(whatsappSupport);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void openWhatsApp(String whatsappSupportNo) {
        // The number is appended after the prefix 91 in the chat URL and wrapped in a chooser with
        // an empty title, so the user picks the app that opens it.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=91" + whatsappSupportNo)), ""));
    }

    public void saveSupportContact(String whatsappSupportNo) {
        // Opens the system new-contact form prefilled with the number as a work phone and the app
        // name followed by Support, and the user still has to save it.
        Intent intent1 = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent1.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent1.putExtra(ContactsContract.Intents.Insert.PHONE, whatsappSupportNo).
                putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.NAME, getResources().getString(R.string.app_name) + " Support");
        startActivity(intent1);

        // contact_save becomes true as soon as the form is launched, whether or not the contact is
        // then saved; commit writes synchronously.
        SharedPreferences.Editor editor = getSharedPreferences("contact_pref", MODE_PRIVATE).edit();
        editor.putBoolean("contact_save", true);
        editor.commit();
    }

    /**
     * The Boolean flags are unboxed in the if statements below, so each flag that is tested must
     * be non-null.
     */
    @Override
    public void onPaymentOptions(Boolean upiFlag, Boolean upiAppFlag, Boolean pgFlag, Boolean iciciFlag, Boolean collectPayFlag, Boolean uciFlag, String upiMsg, String upiAppMsg, String pgMsg, String iciciMsg, Boolean surepayFlag, String surepayMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View customView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = customView.findViewById(R.id.upi_layout);
        RoundRectView bankTransferLayout = customView.findViewById(R.id.bank_layout);
        RoundRectView upiAppLayout = customView.findViewById(R.id.upi_apps_layout);
        RoundRectView pgLayout = customView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = customView.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = customView.findViewById(R.id.collect_pay_request_layout);
        TextView tvUpiMsg = customView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = customView.findViewById(R.id.tvBankMsg);
        TextView tvUpiAppMsg = customView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPgMsg = customView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvIciciMsg = customView.findViewById(R.id.tvICICIMsg);

        tvUpiMsg.setText(upiMsg);
        tvUpiAppMsg.setText(upiAppMsg);
        tvPgMsg.setText(pgMsg);
        tvIciciMsg.setText(iciciMsg);

        if (upiFlag) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (upiAppFlag) {
            upiAppLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppLayout.setVisibility(View.GONE);
        }

        // The payment gateway row is hidden whatever pgFlag says, and the bank transfer row is
        // always shown.
        pgLayout.setVisibility(View.GONE);

        if (iciciFlag) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (collectPayFlag) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }

        alertDialogBuilder.setView(customView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // A transparent window background lets the rounded option rows show without the dialog's
        // default frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show, and each one receives the dialog along with the
        // activity.
        upiLayout.setOnClickListener(new AddMoneyClickListener(this, alertDialog));
        bankTransferLayout.setOnClickListener(new FundRequestClickListener(HomeActivity.this, alertDialog));
        upiAppLayout.setOnClickListener(new SelectUpiAppClickListener(HomeActivity.this, alertDialog));
        pgLayout.setOnClickListener(new AddMoneyPgClickListener(HomeActivity.this, alertDialog));
        iciciLayout.setOnClickListener(new AddMoneyIciciClickListener(HomeActivity.this, alertDialog));
        collectPayLayout.setOnClickListener(new CollectPayRequestClickListener(HomeActivity.this, alertDialog));

        ViewUtils.applyClickEffect(upiLayout, bankTransferLayout, upiAppLayout, pgLayout, iciciLayout, collectPayLayout);
    }

    /**
     * Recounts the unread notifications and rebuilds the menu, so the badge shows the new count.
     */
    public void updateNotificationCount() {
        loadNotificationBadge();
        invalidateOptionsMenu();
    }

    /**
     * Counts stored notifications whose is_read is false and writes the total to badgeCount; it
     * does not rebuild the menu, so callers follow it with invalidateOptionsMenu.
     */
    public void loadNotificationBadge() {
        int count = 0;

        SharedPreferences notifPref = getSharedPreferences("notif_pref", MODE_PRIVATE);
        // A missing preference leaves the count at 0.
        if (notifPref.contains("notif")) {
            String jsonData = notifPref.getString("notif", "0");
            try {
                JSONArray jsonArray = new JSONArray(jsonData);

                JSONArray mArray = new JSONArray();
                // Example: three stored entries with is_read false, true and false give a count of
                // 2.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject mainObject = jsonArray.getJSONObject(i);

                    boolean isRead = mainObject.getBoolean("is_read");
                    if (!isRead) {
                        mArray.put(mainObject);
                    }

                    String notifTitle = mainObject.getString("notif_title");
                    // Each CASHBACK entry whose is_cashback_shown is false opens a cashback dialog
                    // on this pass; this method itself does not change the stored flag.
                    if (notifTitle.equals("CASHBACK")) {
                        Boolean isCashbackShown = mainObject.getBoolean("is_cashback_shown");
                        if (!isCashbackShown) {
                            int id = mainObject.getInt("id");
                            String body = mainObject.getString("notif_body");
                            AppUtils.showCashbackDialog(HomeActivity.this, this, notifTitle, body, id);
                        }
                    }
                }

                // The count is assigned only after the loop finishes, so any JSON error, such as a
                // missing key in one entry, leaves the count at 0.
                count = mArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        badgeCount = String.valueOf(count);
    }
}
