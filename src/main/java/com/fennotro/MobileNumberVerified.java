/*
 * Sign-up step that forwards the MobileNumber and ReferCode extras to CustomerEmailVerification
 * when Next is pressed.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ViewUtils;

import in.srplus.R;

public class MobileNumberVerified extends AppCompatActivity {

    public String mobileNumber = "";
    public String referCode  = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verified);

        ViewUtils.applyClickEffect((Button) findViewById(R.id.btnNext));

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, the fields keep their empty strings,
        // and those are forwarded as they are.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")){
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }

    }

    /**
     * finish drops this screen from the back stack after starting the next one.
     */
    public void onNextClick(View view){
        Intent intent = new Intent(MobileNumberVerified.this, CustomerEmailVerification.class);
        intent.putExtra("MobileNumber", mobileNumber);
        intent.putExtra("ReferCode", referCode);
        startActivity(intent);
        finish();
    }

}
