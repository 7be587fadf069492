/*
 * Shows the amount, UPI ID, app name and logo passed in the intent, and runs a five-minute
 * countdown that closes the screen when it ends. The details are filled in only when all four
 * extras are present; otherwise the views keep their layout defaults while the timer still runs.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.data.AppUtils;

import in.srplus.R;

public class PaymentCountdown extends AppCompatActivity {

    public CountdownView countdownView;
    public TextView amountText, upiIdText, appNameText;
    public ImageView appImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_countdown);

        getSupportActionBar().setTitle(R.string.collect_pay_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        countdownView = (CountdownView) findViewById(R.id.countdownView);
        amountText = (TextView) findViewById(R.id.tvAmount);
        upiIdText = (TextView) findViewById(R.id.tvUPIID);
        appImage = (ImageView) findViewById(R.id.ivApp);
        appNameText = (TextView) findViewById(R.id.tvApp);

        // The countdown starts before the extras are read, so it runs even when the details are
        // missing.
        long TIME = 5 * 60 * 1000; // 5 Minutes
        countdownView.start(TIME);

        Intent i = getIntent();
        if (i.hasExtra("Amount") && i.hasExtra("app") && i.hasExtra("img") && i.hasExtra("UPIID")) {
            String amt = i.getStringExtra("Amount");
            String upiId = i.getStringExtra("UPIID");
            String appName = i.getStringExtra("app");
            String appLogo = i.getStringExtra("img");

            amountText.setText(getResources().getString(R.string.rupee) + " " + amt);
            upiIdText.setText(upiId);
            appNameText.setText(appName);

            // The logo is loaded from a "qr/" path, so an img extra of "app.png" loads
            // "qr/app.png".
            String logoURL = "qr/" + appLogo;
           AppUtils.loadAppImage(PaymentCountdown.this, appImage, logoURL);
        }

        // Ending the countdown closes the screen without setting any result.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                finish(); // Finish the activity
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
