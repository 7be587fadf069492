/*
 * Shows a recharge help menu of four tappable frames: prepaid, postpaid, DTH and landline. Each
 * frame's click handler collects eight string resources in display order and pairs them with a
 * title in a RechargeHelp. It then starts HelpDetails with that object under the "Help" extra, so
 * HelpDetails has to read the same key. The four handlers differ only in the resource ids they
 * pick, and the last point of every list has the app name formatted into it. The action bar's up
 * arrow behaves like the back button.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;

/**
 * The four frames are looked up once in onCreate and stay bound to their listeners for as long as
 * the activity lives.
 */
public class HelpRechargeNew extends AppCompatActivity {

    public FrameLayout prepaidFrame, postpaidFrame, dthFrame, landlineFrame;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain all four frame ids used below, because findViewById returns null
        // for a missing id and the listener calls would then fail.
        setContentView(R.layout.activity_help_recharge_new);

        // These calls need a theme that supplies an action bar, since getSupportActionBar returns
        // null otherwise.
        getSupportActionBar().setTitle(R.string.recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prepaidFrame = findViewById(R.id.prepaid_frame);
        postpaidFrame = findViewById(R.id.postpaid_frame);
        dthFrame = findViewById(R.id.dth_frame);
        landlineFrame = findViewById(R.id.landline_frame);

        prepaidFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt on every tap rather than cached, so it always reads the
                // resources of the current configuration, for example after a locale change.
                ArrayList<String> points = new ArrayList<>();
                points.add(getResources().getString(R.string.h1));
                points.add(getResources().getString(R.string.h11));
                points.add(getResources().getString(R.string.h12));
                points.add(getResources().getString(R.string.h13));
                points.add(getResources().getString(R.string.h14));
                points.add(getResources().getString(R.string.h15));
                points.add(getResources().getString(R.string.h16));
                // R.string.h10 is used as a format string, and the app name is passed as its
                // single argument, so the placeholder in that resource receives the name.
                points.add(getResources().getString(R.string.h10, getResources().getString(R.string.app_name)));
                // The title comes from its own resource and is kept apart from the points.
                // RechargeHelp has to be Serializable or Parcelable for the putExtra call below to
                // accept it.
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.prepaid_mobile_recharge), points);

                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                // "Help" is the only key passed, and the receiving screen finds the title and
                // points through it.
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        postpaidFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> points = new ArrayList<>();
                // Same structure as the prepaid list, built from the h4 series of strings, with
                // h40 taking the app name as its format argument.
                points.add(getResources().getString(R.string.h4));
                points.add(getResources().getString(R.string.h41));
                points.add(getResources().getString(R.string.h42));
                points.add(getResources().getString(R.string.h43));
                points.add(getResources().getString(R.string.h44));
                points.add(getResources().getString(R.string.h45));
                points.add(getResources().getString(R.string.h46));
                points.add(getResources().getString(R.string.h40, getResources().getString(R.string.app_name)));
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.postpaid_mobile_recharge), points);

                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        dthFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> points = new ArrayList<>();
                // The DTH list follows the same pattern with the h2 series, and h20 receives the
                // app name.
                points.add(getResources().getString(R.string.h2));
                points.add(getResources().getString(R.string.h21));
                points.add(getResources().getString(R.string.h22));
                points.add(getResources().getString(R.string.h23));
                points.add(getResources().getString(R.string.h24));
                points.add(getResources().getString(R.string.h25));
                points.add(getResources().getString(R.string.h26));
                points.add(getResources().getString(R.string.h20, getResources().getString(R.string.app_name)));
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.dth_recharge), points);

                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        landlineFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> points = new ArrayList<>();
                // The landline list uses the h5 series, with h50 formatted with the app name as
                // the eighth point.
                points.add(getResources().getString(R.string.h5));
                points.add(getResources().getString(R.string.h51));
                points.add(getResources().getString(R.string.h52));
                points.add(getResources().getString(R.string.h53));
                points.add(getResources().getString(R.string.h54));
                points.add(getResources().getString(R.string.h55));
                points.add(getResources().getString(R.string.h56));
                points.add(getResources().getString(R.string.h50, getResources().getString(R.string.app_name)));
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.landline_bill), points);

                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // The shared click effect is applied to all four frames in one call, after their listeners
        // are set.
        ViewUtils.applyClickEffect(prepaidFrame, postpaidFrame, dthFrame, landlineFrame);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // With default back handling this finishes the activity, and the superclass result is then
        // returned to the framework.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
