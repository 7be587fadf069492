/*
 * Stand-in for the Teldevik onboarding SDK's host screen (partner onboarding runs at the partner
 * here): a plain screen that shows its name and the merchant code it was given.
 */
package com.teldevik.onboardinglib.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HostActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Onboarding " + getIntent().getStringExtra("mCode"));
        setContentView(textView);
    }
}
