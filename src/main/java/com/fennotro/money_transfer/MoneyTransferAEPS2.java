/*
 * Runs the banking dashboard screen, showing a money-transfer (DMT) section and an AEPS section
 * according to the shared `HomeActivity.serviceStatuses` list. Each `onResume` decides between the
 * activated and not-activated layouts, looks up the views, wires click listeners and sends the
 * dashboard request. That request's reply comes back through `navigateAfterLogin`, which fills the
 * carousel once and then refreshes both wallet balances. The other callback methods fill in the
 * rest as replies arrive: profile name and photo, the fund-transfer row's visibility, the
 * options-menu flags, and the launch of `DradeLixActivity` for AEPS.
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.navigation.SettingsRequest;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.DetailsCallback;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.ViewUtils;

import app.aeps.listeners.AEPS2DMTChargesListener;
import app.aeps.listeners.AEPS2DMTChargesSecondListener;
import app.aeps.listeners.AEPS2DMTEarningListener;
import app.aeps.listeners.AEPS2DMTHistoryListener;
import app.aeps.listeners.AEPS2DMTWalletSummaryListener;
import app.aeps.listeners.AEPS2DisputeListener;
import app.aeps.listeners.AEPS2FundRequestListener;
import app.aeps.listeners.AEPS2MobileVerificationListener;
import app.aeps.listeners.AEPS2NetlinkVerificationListener;
import app.aeps.listeners.AEPS2SettlementMenuListener;
import app.aeps.listeners.AEPS2WalletSummaryListener;
import app.aeps.listeners.FundTransferClickListener;
import app.aeps.listeners.OpenAepsTransactionHistoryFromAeps2;
import app.aeps.listeners.SendAeps2RequestClick;
import request.ApiRequest;
import app.network.ApiResponseHandler;
import in.srplus.R;
import app.dradelix.DradeLixActivity;
import com.jama.carouselview.CarouselViewListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements five callback interfaces so request helpers can report back to this activity. View
 * fields stay null until `onResume` looks them up in the activated branch, so callbacks that touch
 * them depend on that having run first.
 */
public class MoneyTransferAEPS2 extends AppCompatActivity implements FlagsCallback, SettingsCallback, BooleanCallback2, DetailsCallback, LoginResultCallback {
    public LinearLayout notActivatedLayout, dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtMoneyTransfer2Layout,
        dmtWalletSummaryLayout, dmtEarningLayout, disputeLayout, dmtChargesLayout, dmtCharges2Layout,
        dmtFundTransferLayout, aepsLayout,
        aepsTransactionHistoryLayout, aepsSettlementLayout, aepsWalletSummaryLayout,
        dmtWalletLayout, aepsWalletLayout, addMoneyLayout;
    public ScrollView activatedLayout;
    public TextView messageText, dmtWalletBalanceView, aepsWalletBalanceView, memberNameText, displayIdText;
    /**
     * `dmtMenuHidden` and `aepsMenuHidden` start false and change only in `onFlags`;
     * `onCreateOptionsMenu` reads them to hide the activation items.
     */
    public Boolean isActivated, balancePending, dmtMenuHidden = false, aepsMenuHidden = false;
    public ImageView photoImage;
    public CarouselView carouselView;
    public CardView dmtCard, aepsCard, dmtMoneyTransferCard, dmtMoneyTransfer2Card;

    /**
     * Copied from `onSettingsChanged`; if either flag is true, the fund-transfer row is shown.
     */
    public Boolean fundTransferEnabled = false, chargesEnabled = false;

    /**
     * Request code for the `DradeLixActivity` launch; `onActivityResult` acts only on results
     * carrying this code.
     */
    public final int activityRequestCode = 10923;

    /**
     * Starts at 0, so dashboard replies are ignored until `onResume` sets this to 1 just before
     * sending its request. Nothing shown resets it afterwards.
     */
    public Integer requestState = 0;
    public final Integer expectedRequestState = 1;

    /**
     * Both flags start false; `onCreate` then turns `balancePending` on before any request is
     * sent.
     */
    public MoneyTransferAEPS2() {
        isActivated = false;
        balancePending = false;
    }

    /**
     * Inflates the layout, enables the up arrow and finds the two top-level containers that
     * `onResume` switches between. `onResume` needs those containers to exist, so this lookup must
     * stay here.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps2);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set true so the first successful dashboard reply also builds the slider carousel;
        // `navigateAfterLogin` clears it after that.
        balancePending = true;

        notActivatedLayout = (LinearLayout) findViewById(R.id.not_activated_layout);
        activatedLayout = (ScrollView) findViewById(R.id.activated_layout);
        // Passes the activity as context and as callback, with the current `balancePending` value
        // (true) and the number 2.
        new ApiRequest(MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, new HashMap(), MoneyTransferAEPS2.this, balancePending, 2).send();
    }

    /**
     * Handles the dashboard reply. Slider setup happens only while `balancePending` is true, so
     * only the first success builds the carousel, and later resumes just refresh balances. A
     * missing "slider" array or "dmt_balance" key throws, and the outer catch then skips
     * everything after it, leaving `balancePending` true.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            // Only the balance request started in onResume is handled here
            if (requestState.compareTo(expectedRequestState)==0) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The `carouselView` field is assigned only in `onResume`'s activated branch.
                    // That branch also sets `requestState`, so the carousel exists whenever this
                    // line is reached.
                    if (balancePending) {
                        JSONArray sliders = json.getJSONArray("slider");
                        final ArrayList sliderImages = new ArrayList();
                        for (int i = 0; i < sliders.length(); i++) {
                            sliderImages.add(sliders.getJSONObject(i).getString("slider_image"));
                        }

                        // An empty slider array leaves the carousel unset and hidden, while the
                        // balances are still updated below.
                        if (sliderImages.size() > 0) {
                            carouselView.setSize(sliderImages.size());
                            // The binder captures the final `sliderImages` list and starts a fresh
                            // download for each bound page; the shown code keeps no cache.
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public final void onBindView(View view, int position) {
                                    ImageView sliderImageView = (ImageView) view.findViewById(R.id.slider_image);
                                    String url = AppConfig.SLIDER_IMAGE_URL + (String) sliderImages.get(position);
                                    new SliderImageLoadTask(sliderImageView).execute(new String[]{url});
                                }
                            });

                            carouselView.show();
                        }
                    }

                    // A value that cannot be parsed becomes zero instead of aborting, so the
                    // wallet still shows a number.
                    BigDecimal balance;
                    String dmtBalance = json.getString("dmt_balance");
                    try {
                        balance = new BigDecimal(dmtBalance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    // Adds the rupee sign and two decimals: "1234.5" gives "₹ 1234.50", "10.005"
                    // rounds HALF_UP to "₹ 10.01", and "abc" gives "₹ 0.00".
                    dmtBalance = "\u20B9 " + balance.setScale(2, RoundingMode.HALF_UP);
                    dmtWalletBalanceView.setText(dmtBalance);

                    // The AEPS balance is optional; without that key, the AEPS wallet text keeps
                    // its previous value.
                    if (json.has("aeps_balance")) {
                        String aepsBalance = json.getString("aeps_balance");
                        try {
                            balance = new BigDecimal(aepsBalance);
                        } catch (Exception e) {
                            balance = BigDecimal.ZERO;
                        }

                        aepsBalance = "\u20B9 " + balance.setScale(2, RoundingMode.HALF_UP);
                        aepsWalletBalanceView.setText(aepsBalance);
                    }
                    // Cleared only after both balances are written, so any exception above leaves
                    // the carousel setup to be retried on the next reply.
                    balancePending = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one slider image off the main thread and places it into the `ImageView` given to
     * the constructor.
     */
    public final class SliderImageLoadTask extends AsyncTask {
        public final ImageView imageView;
        public SliderImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String urlDisplay = ((String[]) objects)[0];
            // Stays null on any network or decode failure, and `setImageBitmap(null)` then clears
            // the view instead of crashing.
            Bitmap bitmap = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same download as `SliderImageLoadTask`, but the result always goes to the `photoImage`
     * field, so `photoImage` must be looked up before the task finishes.
     */
    public final class PhotoLoadTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            String urlDisplay = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            photoImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows "activate DMT" when either money-transfer service is on, and "activate AEPS" when AEPS
     * is on. It then hides them once the matching "DMT" or "AePS" status is already on, or when
     * `onFlags` asked for them to be hidden.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        MenuItem activateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem activateAeps = menu.findItem(R.id.miActivateAEPS);
        MenuItem checkAEPSStatus = menu.findItem(R.id.miCheckAEPSStatus);

        boolean status = ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses);
        activateDMT.setVisible(status);

        status = ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses);
        activateAeps.setVisible(status);

        // This check runs after the `setVisible(status)` calls, so it can only hide the item,
        // never show it.
        if (dmtMenuHidden || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            activateDMT.setVisible(false);
        }

        // The status check item shows or hides together with the AEPS activation item only here.
        if (aepsMenuHidden || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            activateAeps.setVisible(false);
            checkAEPSStatus.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The first two items close this screen and open the instructions screen with a boolean extra
     * naming the service. The third item sends a settings request (code 9) with this activity as
     * callback.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.miActivateDMT:
                finish();
                Intent i = new Intent(MoneyTransferAEPS2.this, MoneyTransferInstructions.class);
                i.putExtra("DMTStatus", true);
                startActivity(i);
                break;

            case R.id.miActivateAEPS:
                finish();
                Intent intent = new Intent(MoneyTransferAEPS2.this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;

            case R.id.miCheckAEPSStatus:
                new SettingsRequest(MoneyTransferAEPS2.this, 9, MoneyTransferAEPS2.this, Boolean.TRUE).w();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the toolbar up arrow behave exactly like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Saves the static service-status list into the bundle, so a recreated process can restore it
     * before `onResume` reads it.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    /**
     * Android calls this after `onStart` and before `onResume`, so the restored list is in place
     * when `onResume` picks a layout. The list is cast back from `Serializable` without a check.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    /**
     * When the flag is true, shows the current user's name and id and, if the photo file name is
     * not blank, downloads the photo. It relies on `onResume` having found `memberNameText`,
     * `displayIdText` and `photoImage`.
     */
    @Override
    public final void onBoolean(Boolean flag) {
        if (flag) {
            memberNameText.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            displayIdText.setText(AppUtils.currentUser.getId());
            // `trim()` treats a name made only of spaces as empty, so no request is made for it.
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String url = AppConfig.PROFILE_PHOTO_URL + AppUtils.currentUser.getPhoto_file();
                new PhotoLoadTask().execute(new String[]{url});
            }
        }
    }

    /**
     * Packs the supplied values into a `Bundle` and opens `DradeLixActivity` for a result.
     * `environment` and `product` are fixed to "production" and "aeps". Any exception, for example
     * from building the JSON, is logged and nothing is launched.
     */
    @Override
    public final void onDetailsLoaded(String s_key, String s_key_timestamp, String developer_key, String initiator_id, String callback_url, String user_code, String initiator_logo_url) {
        try {
            // The key and its timestamp are also serialized as a JSON string under
            // "callback_url_custom_params", alongside the separate bundle entries.
            JSONObject url_parameters = new JSONObject();
            url_parameters.put("secret_key",s_key );
            url_parameters.put("secret_key_timestamp",s_key_timestamp );

            Intent intent = new Intent(this, DradeLixActivity.class);
            Bundle bundle =new Bundle();

            bundle.putString("environment","production");
            bundle.putString("product","aeps");
            bundle.putString("secret_key_timestamp",s_key_timestamp);
            bundle.putString("secret_key",s_key);
            bundle.putString("developer_key",developer_key);
            bundle.putString("initiator_id",initiator_id);
            bundle.putString("callback_url",callback_url);
            bundle.putString("callback_url_custom_headers","");
            bundle.putString("callback_url_custom_params",url_parameters.toString());

            bundle.putString("user_code", user_code);
            bundle.putString("initiator_logo_url", initiator_logo_url);

            bundle.putString("partner_name",getResources().getString(R.string.app_name));

            bundle.putString("language", AppUtils.getLanguageCode(this));
            intent.putExtras(bundle);
            startActivityForResult(intent, activityRequestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the fund-transfer and charges flags are used, out of eight. It is reached through the
     * settings request that `onResume` sends for ids starting "DT" or "MD".
     */
    @Override
    public final void onSettingsChanged(Boolean mobileSettingsEnabled, Boolean onBoardingSettingsEnabled, Boolean dmtSettingsEnabled,
                                  Boolean secondDMTSettingsEnabled, Boolean fundTransferSettingsEnabled,
                                  Boolean chargesSettingsEnabled, Boolean cashWithGSTSettingsEnabled, Boolean netlinkSettingsEnabled) {

        fundTransferEnabled = fundTransferSettingsEnabled;
        chargesEnabled = chargesSettingsEnabled;
        // Either flag alone is enough to keep the row visible; it is hidden only when both are
        // false.
        if (fundTransferEnabled || chargesEnabled) {
            dmtFundTransferLayout.setVisibility(View.VISIBLE);
        } else {
            dmtFundTransferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the two menu flags and calls `invalidateOptionsMenu()`, which makes Android rebuild
     * the menu through `onCreateOptionsMenu` with the new values. The third argument is not used.
     */
    @Override
    public final void onFlags(boolean dmtMenuStatus, boolean aepsMenuStatus, boolean originalServiceCheck) {
        this.dmtMenuHidden = dmtMenuStatus;
        this.aepsMenuHidden = aepsMenuStatus;
        invalidateOptionsMenu();
    }

    /**
     * Acts only when the request code is `activityRequestCode`. A cancelled result is read only
     * when `data` is non-null, since the screen can be cancelled without returning an `Intent`.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == activityRequestCode) {
            if (resultCode == RESULT_OK) {
                String resultAsJSON = data.getStringExtra("result");
            } else if (resultCode == RESULT_CANCELED && data != null) {
                String resultAsJSON = data.getStringExtra("result");
                if(resultAsJSON != null && resultAsJSON.equalsIgnoreCase("")) {
                } else {
                }
            }
        }
    }


    /**
     * Runs on every return to the screen. It re-reads the service statuses, so turning a service
     * on or off elsewhere takes effect here, and it repeats the view lookup, listener wiring and
     * requests each time.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // The screen counts as activated if either "DMT" or "AePS" is on; status names are matched
        // as given, so "AePS" and "AEPS" are different entries.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            isActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            dmtWalletBalanceView = (TextView) findViewById(R.id.tvDMTWalletBalance);
            carouselView = (CarouselView) findViewById(R.id.carouselView);
            dmtMoneyTransferLayout = (LinearLayout) findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistoryLayout = (LinearLayout) findViewById(R.id.dmt_transaction_history);
            dmtWalletSummaryLayout = (LinearLayout) findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = (LinearLayout) findViewById(R.id.add_money_layout);

            dmtEarningLayout = (LinearLayout) findViewById(R.id.dmt_my_earning);
            disputeLayout = (LinearLayout) findViewById(R.id.dmt_dispute);

            memberNameText = (TextView) findViewById(R.id.tvMemberName);
            photoImage = (ImageView) findViewById(R.id.ivPhoto);

            dmtChargesLayout = (LinearLayout) findViewById(R.id.dmt_charges);
            dmtFundTransferLayout = (LinearLayout) findViewById(R.id.dmt_fund_transfer);
            aepsWalletBalanceView = (TextView) findViewById(R.id.tvAEPSWalletBalance);

            dmtCard = (CardView) findViewById(R.id.dmt_layout);
            aepsCard = (CardView) findViewById(R.id.aeps_layout);

            aepsLayout = (LinearLayout) findViewById(R.id.aeps);
            aepsTransactionHistoryLayout = (LinearLayout) findViewById(R.id.aeps_transaction_history);
            aepsSettlementLayout = (LinearLayout) findViewById(R.id.aeps_settlement);
            aepsWalletSummaryLayout = (LinearLayout) findViewById(R.id.aeps_wallet_summary);

            dmtWalletLayout = (LinearLayout) findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = (LinearLayout) findViewById(R.id.aeps_wallet_layout);

            displayIdText = (TextView) findViewById(R.id.tvDisplayID);

            TextView dmtBalanceLabel = (TextView) findViewById(R.id.tvDMTWalletLabel);
            dmtMoneyTransfer2Layout = (LinearLayout) findViewById(R.id.dmt_money_transfer_2);
            dmtCharges2Layout = (LinearLayout) findViewById(R.id.dmt_charges_2);
            dmtMoneyTransferCard = (CardView) findViewById(R.id.dmt_layout_1);
            dmtMoneyTransfer2Card = (CardView) findViewById(R.id.dmt_layout_2);

            // Only ids with these two prefixes ask for settings (code 13), whose reply decides the
            // fund-transfer row through `onSettingsChanged`; other users never see the row.
            if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
                new SettingsRequest(MoneyTransferAEPS2.this, 13, MoneyTransferAEPS2.this, MoneyTransferAEPS2.this).w();
            } else {
                dmtFundTransferLayout.setVisibility(View.GONE);
            }

            // The DMT card needs "DMT" plus at least one of the two money-transfer services. Each
            // inner card then follows its own service, so with only "Money Transfer 2" on, just
            // the second card shows.
            if ((ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)
                    || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses))
                    && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                dmtWalletLayout.setVisibility(View.VISIBLE);
                dmtCard.setVisibility(View.VISIBLE);
                if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)) {
                    dmtMoneyTransferCard.setVisibility(View.VISIBLE);
                } else {
                    dmtMoneyTransferCard.setVisibility(View.GONE);
                }

                if (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
                    dmtMoneyTransfer2Card.setVisibility(View.VISIBLE);
                } else {
                    dmtMoneyTransfer2Card.setVisibility(View.GONE);
                }
            } else {
                dmtWalletLayout.setVisibility(View.GONE);
                dmtCard.setVisibility(View.GONE);

                dmtMoneyTransferCard.setVisibility(View.GONE);
                dmtMoneyTransfer2Card.setVisibility(View.GONE);
            }

            // Unlike the DMT rule, the AEPS section needs both the "AEPS" and "AePS" entries to be
            // on.
            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)
                    && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
                aepsCard.setVisibility(View.VISIBLE);
            } else {
                aepsWalletLayout.setVisibility(View.GONE);
                aepsCard.setVisibility(View.GONE);
            }

            // Sends request 11 with this activity as context and callbacks, and false as the
            // fourth argument.
            new ApiResponseHandler(MoneyTransferAEPS2.this, this, this, false, 11).request();

            // Each listener receives this activity, so it can use the public fields declared
            // above.
            dmtMoneyTransferLayout.setOnClickListener(new AEPS2MobileVerificationListener(this));

            dmtMoneyTransfer2Layout.setOnClickListener(new AEPS2NetlinkVerificationListener(this));

            dmtTransactionHistoryLayout.setOnClickListener(new AEPS2DMTHistoryListener(this));

            dmtWalletSummaryLayout.setOnClickListener(new AEPS2DMTWalletSummaryListener(this));

            addMoneyLayout.setOnClickListener(new AEPS2FundRequestListener(this));

            dmtEarningLayout.setOnClickListener(new AEPS2DMTEarningListener(this));

            disputeLayout.setOnClickListener(new AEPS2DisputeListener(this));

            dmtChargesLayout.setOnClickListener(new AEPS2DMTChargesListener(this));

            dmtFundTransferLayout.setOnClickListener(new FundTransferClickListener(this));

            aepsLayout.setOnClickListener(new SendAeps2RequestClick(this));

            aepsTransactionHistoryLayout.setOnClickListener(new OpenAepsTransactionHistoryFromAeps2(this));

            aepsSettlementLayout.setOnClickListener(new AEPS2SettlementMenuListener(this));

            aepsWalletSummaryLayout.setOnClickListener(new AEPS2WalletSummaryListener(this));

            dmtCharges2Layout.setOnClickListener(new AEPS2DMTChargesSecondListener(this));

            // The AEPS rows and the second charges row get click listeners but are not in this
            // click-effect call.
            ViewUtils.applyClickEffect(dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout,
                    dmtEarningLayout, disputeLayout, dmtChargesLayout, dmtFundTransferLayout, dmtMoneyTransfer2Layout);

        } else {
            // Not-activated path: only the message view is looked up. The dashboard fields stay
            // null, and no dashboard request is sent below.
            isActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = (TextView) findViewById(R.id.tvMessage);
            // Puts the app name into the `money_transfer_aeps_not_activated` message resource
            // through `String.format`.
            String message = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }

        // Sets `requestState` before sending, so that `navigateAfterLogin` accepts this reply.
        if (isActivated) {
            requestState = expectedRequestState;
            HashMap<String, String> data = new HashMap<>();
            new ApiRequestTask(MoneyTransferAEPS2.this, MoneyTransferAEPS2.this, ApiUrls.MONEY_TRANSFER_DASHBOARD, data, MoneyTransferAEPS2.this, false).sendRequest();
        }
    }

}
