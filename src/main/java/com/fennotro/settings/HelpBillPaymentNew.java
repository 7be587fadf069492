/*
 * Card-style bill-payment help with two tappable frames, electricity and insurance, plus a static
 * help_str text. Each tap builds that topic's strings into a RechargeHelp and sends it to
 * HelpDetails under the extra key "Help". HelpDetails shows the first string as the header, the
 * last as the footer and the rest as numbered steps.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;

public class HelpBillPaymentNew extends AppCompatActivity {
    /**
     * Public references bound in onCreate, and null until it has run.
     */
    public FrameLayout electricityFrame, insuranceFrame;
    public TextView helpText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill_payment_new);

        getSupportActionBar().setTitle(R.string.bill_payment);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        electricityFrame = (FrameLayout) findViewById(R.id.electricity_frame);
        insuranceFrame = (FrameLayout) findViewById(R.id.insurance_frame);
        helpText = (TextView) findViewById(R.id.tvHelp);

        electricityFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt on every tap, so it uses the strings of the current locale.
                // Example: h6 becomes the header, h61 to h67 give seven steps, and h60, formatted
                // with the app name, is the footer.
                ArrayList<String> list2 = new ArrayList<>();
                list2.add(getResources().getString(R.string.h6));
                list2.add(getResources().getString(R.string.h61));
                list2.add(getResources().getString(R.string.h62));
                list2.add(getResources().getString(R.string.h63));
                list2.add(getResources().getString(R.string.h64));
                list2.add(getResources().getString(R.string.h65));
                list2.add(getResources().getString(R.string.h66));
                list2.add(getResources().getString(R.string.h67));
                list2.add(getResources().getString(R.string.h60, getResources().getString(R.string.app_name)));
                // The title becomes the action bar title in HelpDetails.
                RechargeHelp myList = new RechargeHelp(getResources().getString(R.string.electricity), list2);
                Intent intent = new Intent(HelpBillPaymentNew.this, HelpDetails.class);
                // The key "Help" must match what HelpDetails checks with hasExtra. HelpDetails
                // reads it back with getSerializableExtra, so RechargeHelp travels as a
                // Serializable.
                intent.putExtra("Help", myList);
                startActivity(intent);
            }
        });

        insuranceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> list3 = new ArrayList<>();
                // Insurance has one step fewer: h7 is the header, h71 to h76 give six steps, and
                // h70 is the footer.
                list3.add(getResources().getString(R.string.h7));
                list3.add(getResources().getString(R.string.h71));
                list3.add(getResources().getString(R.string.h72));
                list3.add(getResources().getString(R.string.h73));
                list3.add(getResources().getString(R.string.h74));
                list3.add(getResources().getString(R.string.h75));
                list3.add(getResources().getString(R.string.h76));
                list3.add(getResources().getString(R.string.h70, getResources().getString(R.string.app_name)));
                RechargeHelp myList = new RechargeHelp(getResources().getString(R.string.insurance), list3);
                Intent intent = new Intent(HelpBillPaymentNew.this, HelpDetails.class);
                intent.putExtra("Help", myList);
                startActivity(intent);
            }
        });

        // The general help text is set once when the screen is created. It is not part of either
        // topic passed on.
        String str = getResources().getString(R.string.help_str);
        helpText.setText(str);

        // Called after both click listeners are set, on the same two frames.
        ViewUtils.applyClickEffect(electricityFrame, insuranceFrame);
    }

    /**
     * Up behaves as back: onBackPressed runs, then the superclass result is returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
