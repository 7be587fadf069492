package com.teldevik.microatmlib.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

public class HostActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_host);
    }
}
