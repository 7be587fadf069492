/*
 * Banking home screen for the DMT service. When the shared service-status list reports DMT active,
 * it shows a wallet balance, a member header, an image carousel and tiles that open related
 * screens; otherwise it shows a not-activated message. BALANCE is requested on every resume.
 * navigateAfterLogin builds the carousel from the first fully parsed reply only and refreshes the
 * balance each time. Two AsyncTask subclasses download images off the main thread. The static
 * HomeActivity.serviceStatuses list is saved to and restored from instance state so that the DMT
 * check survives recreation.
 */
package com.fennotro.money_transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.SettingsRequest;

import app.aeps.listeners.OpenDisputeSummary;
import app.aeps.listeners.OpenDmtCharges;
import app.aeps.listeners.OpenDmtMyEarning;
import app.aeps.listeners.OpenDmtTransactionHistory;
import app.aeps.listeners.OpenDmtWalletSummary;
import app.aeps.listeners.OpenFundRequest;
import app.aeps.listeners.OpenFundTransfer;
import app.aeps.listeners.OpenGpMobileVerification;
import app.network.ApiResponseHandler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyTransfer extends AppCompatActivity implements LoginResultCallback, BooleanCallback2, SettingsCallback {

    public TextView messageText, balanceText, memberName;
    public CarouselView carouselView;
    /**
     * loadSlider is set true in onCreate and cleared after the first fully parsed balance reply,
     * so the carousel is built once per activity instance. chargesEnabled and fundTransferEnabled
     * keep the values from the last settings callback.
     */
    public Boolean dmtActivated = false, loadSlider = false, chargesEnabled = false, fundTransferEnabled = false;
    public LinearLayout dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, dmtEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout, addMoneyLayout, notActivatedLayout;
    public ScrollView activatedLayout;
    public ImageView photoView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static status list is restored before the DMT check below reads it, so a recreated
        // activity uses the saved list.
        if (savedInstanceState != null) {
            HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
        }
        setContentView(R.layout.activity_money_transfer_1);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadSlider = true;
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // Only this branch binds balanceText, carouselView and the tiles. onResume checks
        // dmtActivated, so the balance reply that writes into these views is requested only after
        // they are bound.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            dmtActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            balanceText = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);

            dmtMoneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            dmtTransactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            dmtWalletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            dmtEarningLayout = findViewById(R.id.dmt_my_earning);
            dmtDisputeLayout = findViewById(R.id.dmt_dispute);
            memberName = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            dmtChargesLayout = findViewById(R.id.dmt_charges);
            dmtFundTransferLayout = findViewById(R.id.dmt_fund_transfer);

            // Hide
            dmtChargesLayout.setVisibility(View.GONE);

            // Only user ids beginning with "DT" or "MD" request settings, and onSettingsChanged
            // then decides the fund-transfer tile; for every other user the tile is hidden
            // outright.
            if(AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")){
                new SettingsRequest(this, 13, this, this).w();
            }
            else {
                dmtFundTransferLayout.setVisibility(View.GONE);
            }

            new ApiResponseHandler(this, this, this, false, 11).request();

            // Each tile gets its own listener object, constructed with this activity.
            dmtMoneyTransferLayout.setOnClickListener(new OpenGpMobileVerification(this));
            dmtTransactionHistoryLayout.setOnClickListener(new OpenDmtTransactionHistory(this));
            dmtWalletSummaryLayout.setOnClickListener(new OpenDmtWalletSummary(this));
            addMoneyLayout.setOnClickListener(new OpenFundRequest(this));
            dmtEarningLayout.setOnClickListener(new OpenDmtMyEarning(this));
            dmtDisputeLayout.setOnClickListener(new OpenDisputeSummary(this));
            dmtChargesLayout.setOnClickListener(new OpenDmtCharges(this));
            dmtFundTransferLayout.setOnClickListener(new OpenFundTransfer(this));

            ViewUtils.applyClickEffect(dmtMoneyTransferLayout, dmtTransactionHistoryLayout, dmtWalletSummaryLayout, addMoneyLayout, dmtEarningLayout, dmtDisputeLayout, dmtChargesLayout, dmtFundTransferLayout);
        } else {
            dmtActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);

            // The not-activated message has the app name substituted into its format string.
            String message = String.format(getResources().getString(R.string.money_transfer_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on the first resume after onCreate, so it serves as the initial balance
        // load as well as the refresh on return.
        if(dmtActivated) {
            new ApiRequestTask(this, this, ApiUrls.BALANCE, new HashMap<>(), this, false).sendRequest();
        }
    }

    @Override
    public void onBoolean(Boolean result) {
        // On a true result, the header gets the first and last name separated by a space. When the
        // photo file name is not blank, PHOTO_URL plus that name is downloaded into photoView.
        if(result) {
            memberName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                String url = AppConfig.PHOTO_URL + AppUtils.currentUser.getPhoto_file();
                new PhotoLoadTask().execute(new String[]{url});
            }
        }
    }


    @Override
    public void onSettingsChanged(Boolean showDMT, Boolean showAEPS, Boolean showRecharge, Boolean rechargeUtilityService, Boolean charges, Boolean fundTransfer, Boolean franchiseToMember, Boolean memberToFranchise) {
        // Both flags are stored, but only fundTransfer changes the UI here, by showing or hiding
        // the fund-transfer tile.
        this.chargesEnabled = charges;
        this.fundTransferEnabled = fundTransfer;

        if (fundTransfer == false) {
            dmtFundTransferLayout.setVisibility(View.GONE);
        } else {
            dmtFundTransferLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reassigns the same static list that onCreate already restored, since this callback runs
        // after onCreate.
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The list is stored before super, under the key that onCreate and onRestoreInstanceState
        // read back.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void navigateAfterLogin(String responseCode, boolean isError) {
        // Replies with isError set are ignored.
        if (!isError) {            try {
                JSONObject response = new JSONObject(responseCode);

                // Only the first reply builds the carousel. A reply without a slider array throws
                // here, skips the balance update and leaves loadSlider true, so the next resume
                // tries again.
                if(loadSlider == true) {
                    JSONArray slider = response.getJSONArray("slider");

                    ArrayList<String> sliderImages = new ArrayList<String>();
                    for(int i = 0; i < slider.length(); i++){
                        JSONObject object = slider.getJSONObject(i);
                        String sliderImage = object.getString("slider_image");
                        sliderImages.add(sliderImage);
                    }

                    // With an empty slider array the carousel is never sized or shown.
                    if(sliderImages.size() > 0) {
                        carouselView.setSize(sliderImages.size());
                        // Called for each page position, and every call starts a new download of
                        // SLIDER_URL plus that page's file name into the page's slider_image view.
                        carouselView.setCarouselViewListener((view, position) -> {
                            ImageView imageView = view.findViewById(R.id.slider_image);
                            String url = AppConfig.SLIDER_URL + sliderImages.get(position);
                            new SliderImageTask(imageView).execute(new String[]{url});
                        });
                        carouselView.show();
                    }
                }

                // dmt_balance is required, and a non-numeric value shows as 0.00. For example,
                // "2500.5" becomes "2500.50" after HALF_UP rounding to two places and is displayed
                // after the currency sign and a space.
                String dmtBalance = response.getString("dmt_balance");
                BigDecimal dmtBalance1;
                try{
                    dmtBalance1 = new BigDecimal(dmtBalance);
                } catch (Exception e){
                    dmtBalance1 = BigDecimal.ZERO;
                }
                BigDecimal roundOffBalance = dmtBalance1.setScale(2, RoundingMode.HALF_UP);
                String viewBalance = "\u20B9 " + roundOffBalance;
                balanceText.setText(viewBalance);

                // Cleared only once both the slider and the balance have parsed without an
                // exception.
                loadSlider = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Retrieve Slider Images
    public final class SliderImageTask extends AsyncTask {

        /**
         * The carousel page view that receives the bitmap once the download finishes.
         */
        public final ImageView imageView;

        public SliderImageTask(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // This is a raw AsyncTask, so the argument array is cast back to the String[] passed
            // to execute, and only its first URL is used.
            String urlDisplay = ((String[]) objects)[0];
            Bitmap Icon = null;
            try {
                // Runs on a background thread through FirebasePerfUrlConnection. Any failure to
                // open or decode is logged and yields a null bitmap.
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
                Icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Icon;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // Runs on the main thread, and a null bitmap clears the view's image.
            imageView.setImageBitmap(bitmap);
        }

    }

    // Retrieve Photo
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            // Same download as SliderImageTask, but the result goes to the activity's photoView.
            String urlDisplay = ((String[]) objects)[0];
            Bitmap Icon = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
                Icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Icon;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // photoView is bound only in the activated branch of onCreate.
            photoView.setImageBitmap(bitmap);
        }

    }
}
