/*
 * Recharge help shown through ExpandableHelpAdapter as two topics, prepaid mobile and DTH. Each
 * topic pairs a title with strings built in a fixed order, and onCreate finishes both lists before
 * the adapter is created.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.data.ExpandableHelpAdapter;

import in.srplus.R;

import java.util.ArrayList;

public class HelpRecharge extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_recharge);

        getSupportActionBar().setTitle(R.string.recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ListView lvRecharge = (ListView) findViewById(R.id.lvRecharge);

        // Holds the topics in display order: prepaid first, DTH second.
        ArrayList<RechargeHelp> helpList = new ArrayList<>();

        // Eight strings in order: h1 first, then h11 to h16, then h10 formatted with the app name
        // last.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.h1));
        list.add(getResources().getString(R.string.h11));
        list.add(getResources().getString(R.string.h12));
        list.add(getResources().getString(R.string.h13));
        list.add(getResources().getString(R.string.h14));
        list.add(getResources().getString(R.string.h15));
        list.add(getResources().getString(R.string.h16));
        // h10 is a format string that takes the app name as its only argument.
        list.add(getResources().getString(R.string.h10, getResources().getString(R.string.app_name)));

        helpList.add(new RechargeHelp(getResources().getString(R.string.prepaid_mobile_recharge), list));

        ArrayList<String> list1 = new ArrayList<>();
        // DTH repeats the same order with the h2 series: h2, h21 to h26, then h20 with the app
        // name.
        list1.add(getResources().getString(R.string.h2));
        list1.add(getResources().getString(R.string.h21));
        list1.add(getResources().getString(R.string.h22));
        list1.add(getResources().getString(R.string.h23));
        list1.add(getResources().getString(R.string.h24));
        list1.add(getResources().getString(R.string.h25));
        list1.add(getResources().getString(R.string.h26));
        list1.add(getResources().getString(R.string.h20, getResources().getString(R.string.app_name)));

        helpList.add(new RechargeHelp(getResources().getString(R.string.dth_recharge), list1));

        ExpandableHelpAdapter adapter = new ExpandableHelpAdapter(HelpRecharge.this, helpList);
        lvRecharge.setAdapter(adapter);
    }

    /**
     * The Up arrow runs onBackPressed, then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
