/*
 * Takes an amount and a remark for a transfer to the retailer chosen in RTToRTTransfer and submits
 * them. onCreate fills the header from six intent extras, loads the profile photo in a background
 * task and requests the wallet balance, which onResult writes into tvWalletBalance.
 * onTransferClick reads that text back as the balance limit and checks the input. It then submits
 * directly, or first asks for a PIN in EnterPIN when the ift_pin preference is true. The transfer
 * response reaches navigateAfterLogin, which shows its message and, on status "1", returns
 * RESULT_OK so the caller closes too.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConfig;
import com.fennotro.EnterPIN;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StringCallback;

import in.srplus.R;

import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiResponseHandler;
import util.IntentUtils;
import forms.FormUtils;

public class RTToRTTransferPayment extends AppCompatActivity implements StringCallback, LoginResultCallback {

    public ImageView ivPhoto;
    public TextInputEditText txtAmount, txtRemark;
    public TextView tvRetailerName, tvMobileNumber, tvBusinessName, tvDisplayID, tvWalletBalance;
    /**
     * Set only from the RetailerID extra in onCreate, and sent by submit.
     */
    public String retailerID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer_payment);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
        tvBusinessName = (TextView)findViewById(R.id.tvBusinessName);
        tvRetailerName = (TextView)findViewById(R.id.tvRetailerName);
        tvDisplayID = (TextView)findViewById(R.id.tvDisplayID);
        tvMobileNumber = (TextView)findViewById(R.id.tvMobileNumber);
        txtAmount = (TextInputEditText)findViewById(R.id.txtAmount);
        txtRemark = (TextInputEditText)findViewById(R.id.txtRemark);
        tvWalletBalance = (TextView)findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        // The header is filled and the photo loaded only when all six extras are present.
        // Otherwise these views keep their layout defaults and retailerID stays null.
        if (intent.hasExtra("RetailerID") && intent.hasExtra("RetailerName") && intent.hasExtra("DisplayID") && intent.hasExtra("BusinessName") && intent.hasExtra("ProfileImage") && intent.hasExtra("MobileNumber")) {
            retailerID = intent.getStringExtra("RetailerID");
            tvBusinessName.setText(intent.getStringExtra("BusinessName"));
            tvDisplayID.setText(intent.getStringExtra("DisplayID"));
            tvBusinessName.setText(intent.getStringExtra("BusinessName"));
            tvMobileNumber.setText(intent.getStringExtra("MobileNumber"));
            tvRetailerName.setText(intent.getStringExtra("RetailerName"));

            String photoURL = intent.getStringExtra("ProfileImage");
            // The ProfileImage extra is a path appended to AppConfig.IMAGE_BASE_URL.
            new ProfileImageTask().execute(new String[]{AppConfig.IMAGE_BASE_URL + photoURL});
        }

        new ApiResponseHandler(this, this, RTToRTTransferPayment.this, false, 5).request();
    }

    /**
     * Downloads and decodes the photo off the main thread. Because the AsyncTask is declared
     * without type parameters, the URL arrives as a String array inside Object[] and the result
     * comes back as an Object.
     */
    public class ProfileImageTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            Bitmap bmp = null;
            try {
                URL ulrn = new URL(url);
                // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                // recording the request for Firebase Performance Monitoring. Any failure,
                // including a bad URL or undecodable data, leaves bmp null.
                bmp = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(ulrn));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            super.onPostExecute(bmp);
            // A null bitmap clears ivPhoto instead of failing.
            ivPhoto.setImageBitmap(bmp);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String result) {
        // The balance is kept only as view text, and onTransferClick parses it back.
        tvWalletBalance.setText(result);
    }

    public void onTransferClick(View view) {
        Boolean proceed;
        // Input that cannot be parsed counts as zero. So a blank field or "abc" gives the
        // enter-amount error, as does "-5".
        String amountValue = ViewUtils.getTextInputValue(txtAmount);
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountValue);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        BigDecimal wallet_balance;

        try {
            // Until the balance arrives, or if its text is not a plain number, the limit is zero,
            // and any positive amount gives the low-balance toast.
            wallet_balance = new BigDecimal(tvWalletBalance.getText().toString().trim());
        } catch (Exception e) {
            wallet_balance = BigDecimal.ZERO;
        }

        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            proceed = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (amount.compareTo(wallet_balance) == 1) {
            proceed = false;
            AppUtils.showToast(this, getResources().getString(R.string.low_wallet_balance));
        } else if (ViewUtils.isTextInputEqualTo(txtRemark, "")) {
            proceed = false;
            txtRemark.setError(getResources().getString(R.string.please_enter_remark));
            txtRemark.requestFocus();
        } else {
            proceed = true;
        }

        if (proceed) {
            Boolean isRequirePIN = false;
            // A missing ift_pin entry means no PIN step.
            SharedPreferences sharedPreferences = getSharedPreferences("ift_pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("ift_pin"))
                isRequirePIN = sharedPreferences.getBoolean("ift_pin", false);

            if (isRequirePIN) {
                // The PIN screen's answer comes back to onActivityResult under request code 9874.
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "IFT");
                startActivityForResult(intent, 9874);
            } else {
                submit();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // submit runs only when EnterPIN returns RESULT_OK with a true Status extra. A cancel or a
        // false status leaves the form as it is.
        if (requestCode == 9874 && (resultCode == RESULT_OK)) {
            if (data != null) {
                boolean status = IntentUtils.getBooleanExtra(data, "Status", false);
                if (status) {
                   submit();
                }
            }
        }
    }

    public void submit() {
        HashMap<String, String> params = new HashMap<String, String>();
        // retailer_id and remark pass through AppUtils.encryptAes, and the amount field is added
        // by FormUtils.putText.
        params.put("retailer_id", AppUtils.encryptAes(retailerID));
        FormUtils.putText(txtAmount, params, "amount");
        params.put("remark", AppUtils.encryptAes(txtRemark.getText().toString().trim()));
        // The activity is passed in as the LoginResultCallback, and navigateAfterLogin handles the
        // response.
        new ApiRequestTask(this, RTToRTTransferPayment.this, ApiUrls.IFT_TRANSFER_URL, params, this, true).sendRequest();
    }

    @Override
    public void navigateAfterLogin(String result, boolean isError) {
        // An error result does nothing here, so the form stays open.
        if (!isError) {
            try {
                JSONObject object = new JSONObject(result);

                // A missing status or message key throws and is caught below, so no toast appears.
                String resultStatus = object.getString("status");
                String message = object.getString("message");

                AppUtils.showToast(this, message);
                // Only status "1" closes the screen. The RESULT_OK it sets is what makes
                // RTToRTTransfer finish, and the intent is used only as result data.
                if (resultStatus.equals("1")) {
                    Intent intentToHome = new Intent(RTToRTTransferPayment.this, RTToRTTransfer.class);
                    setResult(RESULT_OK, intentToHome);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
