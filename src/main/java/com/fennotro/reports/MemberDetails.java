/*
 * Shows a single member's profile. When the launching intent carries customer_id, onCreate binds
 * the views and posts the id to the member-details endpoint through ApiRequestTask, with this
 * activity as callback. navigateAfterLogin reads the JSON object and maps the coded KYC status,
 * gender and marital status fields to labels. It also formats the birth date and wallet balance,
 * and starts PhotoLoadTask to fetch the photo off the main thread. Without customer_id no request
 * is made and the views keep their layout defaults.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConfig;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.RelationType;
import com.fennotro.data.StatusCodes3;

import in.srplus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MemberDetails extends AppCompatActivity implements LoginResultCallback {

    /**
     * Filled by PhotoLoadTask once its download finishes.
     */
    public ImageView photoView;
    public TextView memberNameView, businessNameView, displayIdView, emailView, mobileView,
            kycStatusView, birthDateView, genderView, maritalStatusView, occupationView,
            nomineeNameView, nomineeRelationView, addressView, landmarkView, villageView, talukaView,
            districtView, stateView, pincodeView, aadhaarNumberView, panNumberView, parentView,
            walletBalanceView;
    /**
     * Tinted with the KYC status colour, together with kycStatusView.
     */
    public LinearLayout kycLayout;

    // Downloads the member photo in the background and shows it
    public final class PhotoLoadTask extends AsyncTask {
        /**
         * Runs on a background thread, and the first parameter is the full photo URL. A network or
         * decode failure is logged and yields a null bitmap.
         */
        @Override
        public final Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];

            Bitmap bitmap = null;

            try {
                URL aURL = new URL(url);
                // FirebasePerfUrlConnection.openStream opens the URL so the request is recorded by
                // Firebase Performance Monitoring.
                InputStream stream = FirebasePerfUrlConnection.openStream(aURL);
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Runs on the main thread, so photoView can be updated here. A null result clears the
         * image.
         */
        @Override
        public final void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);
            photoView.setImageBitmap(result);
        }
    }

    /**
     * Fills the profile from the reply, and does nothing on error. Every field is read with
     * getString before any view is set, so one missing key throws JSONException. That exception is
     * caught at the end, leaving the whole profile at its defaults.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String photo_file = jsonObject.getString("photo_file");
                String firstName = jsonObject.getString("first_name");
                String middleName = jsonObject.getString("middle_name");
                String lastName = jsonObject.getString("last_name");
                String business_name = jsonObject.getString("business_name");
                String displayID = jsonObject.getString("customer_display_id");
                String mobile = jsonObject.getString("mobile");
                String email = jsonObject.getString("email");
                String kyc_close_days = jsonObject.getString("kyc_status");
                String birthDate = jsonObject.getString("date_of_birth");
                String gender = jsonObject.getString("gender");
                String marital_status = jsonObject.getString("marital_status");
                String occupation = jsonObject.getString("occupation");
                String nomineeName = jsonObject.getString("nominee_name");
                String nomineeRelation = jsonObject.getString("nominee_relation");
                String address = jsonObject.getString("address");
                String landmark = jsonObject.getString("landmark");
                String village = jsonObject.getString("village");
                String taluka = jsonObject.getString("taluka");
                String district = jsonObject.getString("district");
                String state = jsonObject.getString("state");
                String pincode = jsonObject.getString("pincode");
                String aadhaarNumber = jsonObject.getString("aadhaar_number");
                String panNumber = jsonObject.getString("pan_number");
                String parent = jsonObject.getString("upline");
                String walletBalance = jsonObject.getString("wallet_balance");

                // An empty photo_file skips the download; otherwise the file name is appended to
                // AppConfig.PHOTO_BASE_URL.
                if(!photo_file.equals("")) {
                    new PhotoLoadTask().execute(new String[]{AppConfig.PHOTO_BASE_URL + photo_file});
                }
                // The three name parts are joined with single spaces, so an empty middle name
                // leaves two spaces between the first and last names.
                memberNameView.setText(firstName + " " + middleName + " " + lastName);
                businessNameView.setText(business_name);
                displayIdView.setText(displayID);
                mobileView.setText(mobile);
                emailView.setText(email);

                // kyc_status is compared with the string forms of three StatusCodes3 constants for
                // pending, verified and rejected. Any other value leaves the KYC views untouched.
                if (kyc_close_days.equals(StatusCodes3.STATUS_ONE.toString())) {
                    int green = ContextCompat.getColor(this, R.color.yellow);
                    kycLayout.setBackgroundColor(green);
                    kycStatusView.setTextColor(green);
                    kycStatusView.setText("KYC Pending");
                    kycStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0, 0);
                } else if (kyc_close_days.equals(StatusCodes3.STATUS_TWO.toString())) {
                    int green = ContextCompat.getColor(this, R.color.green);
                    kycLayout.setBackgroundColor(green);
                    kycStatusView.setTextColor(green);
                    kycStatusView.setText("KYC Verified");
                    kycStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_check_circle_green_24, 0, 0, 0);
                } else if (kyc_close_days.equals(StatusCodes3.STATUS_THREE.toString())) {
                    int red = ContextCompat.getColor(this, android.R.color.holo_red_dark);
                    kycLayout.setBackgroundColor(red);
                    kycStatusView.setTextColor(red);
                    kycStatusView.setText("KYC Rejected");
                    kycStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_cancel_red_24, 0, 0, 0);
                }

                try {
                    // The birth date arrives as yyyy-MM-dd and is shown as dd/MM/yyyy. If it
                    // doesn't parse, the view keeps its default text, and the rest of the profile
                    // still loads because this failure is caught here.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(birthDate);
                    birthDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    birthDateView.setText(birthDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Gender codes 1, 2 and 3 map to labels, and other codes leave the view unchanged.
                // Marital status below works the same way with codes 1 and 2.
                if (gender.equals("1")) {
                    genderView.setText("MALE");
                } else if (gender.equals("2")) {
                    genderView.setText("FEMALE");
                } else if (gender.equals("3")) {
                    genderView.setText("OTHER");
                }

                if (marital_status.equals("1")) {
                    maritalStatusView.setText("MARRIED");
                } else if (marital_status.equals("2")) {
                    maritalStatusView.setText("UNMARRIED");
                }

                occupationView.setText(occupation);
                nomineeNameView.setText(nomineeName);

                // RelationType.labelFor turns the nominee_relation value from the reply into the
                // text shown.
                RelationType relationType = new RelationType();
                nomineeRelationView.setText(relationType.labelFor(nomineeRelation));
                addressView.setText(address);
                landmarkView.setText(landmark);
                villageView.setText(village);
                talukaView.setText(taluka);
                districtView.setText(district);
                stateView.setText(state);
                pincodeView.setText(pincode);
                aadhaarNumberView.setText(aadhaarNumber);
                panNumberView.setText(panNumber);
                parentView.setText(parent);

                BigDecimal wallet_balance;

                try{
                    // A non-numeric balance shows as 0.00. The balance is rounded half-up to two
                    // places, so 10.005 shows as 10.01 and 7 as 7.00.
                    wallet_balance= new BigDecimal(walletBalance);
                } catch (Exception e){
                    wallet_balance = BigDecimal.ZERO;
                }
                walletBalanceView.setText(getResources().getString(R.string.rupee) + " " + wallet_balance.setScale(2, RoundingMode.HALF_UP).toPlainString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view before the request is sent, since navigateAfterLogin writes to all of them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);

        getSupportActionBar().setTitle(R.string.member_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        photoView = findViewById(R.id.ivPhoto);
        memberNameView = findViewById(R.id.tvMemberName);
        businessNameView = findViewById(R.id.tvBusinessName);
        displayIdView = findViewById(R.id.tvDisplayID);
        mobileView = findViewById(R.id.tvMobileNumber);
        emailView = findViewById(R.id.tvEmail);
        kycStatusView = findViewById(R.id.tvKYCStatus);
        kycLayout = findViewById(R.id.kyc_layout);
        birthDateView = findViewById(R.id.tvBirthDate);
        genderView = findViewById(R.id.tvGender);
        maritalStatusView = findViewById(R.id.tvMaritalStatus);
        occupationView = findViewById(R.id.tvOccupation);
        nomineeNameView = findViewById(R.id.tvNomineeName);
        nomineeRelationView = findViewById(R.id.tvNomineeRelation);
        addressView = findViewById(R.id.tvAddress);
        landmarkView = findViewById(R.id.tvLandmark);
        villageView = findViewById(R.id.tvVillage);
        talukaView = findViewById(R.id.tvTaluka);
        districtView = findViewById(R.id.tvDistrict);
        stateView = findViewById(R.id.tvState);
        pincodeView = findViewById(R.id.tvPincode);
        aadhaarNumberView = findViewById(R.id.tvAadhaarNumber);
        panNumberView = findViewById(R.id.tvPANNumber);
        parentView = findViewById(R.id.tvParent);
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        // The customer id is not sent as is: the value AppUtils.encryptAes returns for it goes in
        // under downline_customer, and a progress bar is requested.
        if(intent.hasExtra("customer_id")){
            String customer_id;
            customer_id = intent.getStringExtra("customer_id");
            HashMap<String, String> details = new HashMap<>();
            details.put("downline_customer", AppUtils.encryptAes(customer_id));
            new ApiRequestTask(this, this, ApiUrls.MEMBER_DETAILS, details, this, true).sendRequest();
        }
    }

    /**
     * Up navigation runs the back action, closing this screen.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
