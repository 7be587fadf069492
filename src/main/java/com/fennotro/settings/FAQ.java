/*
 * Static FAQ screen. onCreate builds six RechargeHelp entries from string resources, each pairing
 * a question title with its list of answer strings. The list goes to RechargeHelpAdapter for the
 * ListView, and the entries appear in the order they are added.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.data.RechargeHelpAdapter;

import in.srplus.R;

import java.util.ArrayList;

public class FAQ extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_a_q);

        getSupportActionBar().setTitle(R.string.faq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ListView lvFAQ = (ListView) findViewById(R.id.lvFAQ);

        // Holds the question entries in display order, q1 through q6.
        ArrayList<RechargeHelp> helpList = new ArrayList<>();

        // The first question has three answer lines, a11 to a13. Every later question has exactly
        // one.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.a11));
        list.add(getResources().getString(R.string.a12));
        list.add(getResources().getString(R.string.a13));
        helpList.add(new RechargeHelp(getResources().getString(R.string.q1), list));

        ArrayList<String> list1 = new ArrayList<>();
        list1.add(getResources().getString(R.string.a2));
        helpList.add(new RechargeHelp(getResources().getString(R.string.q2), list1));

        ArrayList<String> list2 = new ArrayList<>();
        list2.add(getResources().getString(R.string.a3));
        helpList.add(new RechargeHelp(getResources().getString(R.string.q3), list2));

        ArrayList<String> list3 = new ArrayList<>();
        list3.add(getResources().getString(R.string.a4));
        helpList.add(new RechargeHelp(getResources().getString(R.string.q4), list3));

        ArrayList<String> list4 = new ArrayList<>();
        // a5 is a format string, and the app name is put in its placeholder. So the answer names
        // the app in the current locale.
        list4.add(getResources().getString(R.string.a5, getResources().getString(R.string.app_name)));
        helpList.add(new RechargeHelp(getResources().getString(R.string.q5), list4));

        ArrayList<String> list5 = new ArrayList<>();
        list5.add(getResources().getString(R.string.a6));
        helpList.add(new RechargeHelp(getResources().getString(R.string.q6), list5));

        // The adapter gets the full list at once, after every entry is built.
        RechargeHelpAdapter adapter = new RechargeHelpAdapter(FAQ.this, helpList);
        lvFAQ.setAdapter(adapter);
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
