/*
 * Bill-payment help shown through ExpandableHelpAdapter as five topics: postpaid mobile, landline,
 * electricity, insurance, and a last entry holding only the help_str title. Each topic pairs a
 * title with an ordered list of strings. onCreate builds every list before the adapter is created,
 * so the adapter gets the complete data at once.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.data.ExpandableHelpAdapter;

import in.srplus.R;

import java.util.ArrayList;

public class HelpBillPayment extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill_payment);

        getSupportActionBar().setTitle("Bill Payment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ListView lvBillPayment = (ListView) findViewById(R.id.lvBillPayment);

        ArrayList<RechargeHelp> helpList = new ArrayList<>();

        // Each topic lists its lead string first, then its numbered lines, and ends with a string
        // formatted with the app name. Postpaid: h4, then h41 to h46, then h40, for eight strings.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.h4));
        list.add(getResources().getString(R.string.h41));
        list.add(getResources().getString(R.string.h42));
        list.add(getResources().getString(R.string.h43));
        list.add(getResources().getString(R.string.h44));
        list.add(getResources().getString(R.string.h45));
        list.add(getResources().getString(R.string.h46));
        // h40 is a format string that takes the app name as its single argument.
        list.add(getResources().getString(R.string.h40, getResources().getString(R.string.app_name)));

        helpList.add(new RechargeHelp(getResources().getString(R.string.postpaid_mobile_recharge), list));

        ArrayList<String> list1 = new ArrayList<>();
        // Landline follows the same order with the h5 series: h5, h51 to h56, then h50, for eight
        // strings.
        list1.add(getResources().getString(R.string.h5));
        list1.add(getResources().getString(R.string.h51));
        list1.add(getResources().getString(R.string.h52));
        list1.add(getResources().getString(R.string.h53));
        list1.add(getResources().getString(R.string.h54));
        list1.add(getResources().getString(R.string.h55));
        list1.add(getResources().getString(R.string.h56));
        list1.add(getResources().getString(R.string.h50, getResources().getString(R.string.app_name)));

        helpList.add(new RechargeHelp(getResources().getString(R.string.landline_bill), list1));

        ArrayList<String> list2 = new ArrayList<>();
        // Electricity has one more numbered line than the other topics: h6, h61 to h67, then h60,
        // for nine strings.
        list2.add(getResources().getString(R.string.h6));
        list2.add(getResources().getString(R.string.h61));
        list2.add(getResources().getString(R.string.h62));
        list2.add(getResources().getString(R.string.h63));
        list2.add(getResources().getString(R.string.h64));
        list2.add(getResources().getString(R.string.h65));
        list2.add(getResources().getString(R.string.h66));
        list2.add(getResources().getString(R.string.h67));
        list2.add(getResources().getString(R.string.h60, getResources().getString(R.string.app_name)));

        helpList.add(new RechargeHelp(getResources().getString(R.string.electricity), list2));

        ArrayList<String> list3 = new ArrayList<>();
        // Insurance goes back to the eight-string layout: h7, h71 to h76, then h70.
        list3.add(getResources().getString(R.string.h7));
        list3.add(getResources().getString(R.string.h71));
        list3.add(getResources().getString(R.string.h72));
        list3.add(getResources().getString(R.string.h73));
        list3.add(getResources().getString(R.string.h74));
        list3.add(getResources().getString(R.string.h75));
        list3.add(getResources().getString(R.string.h76));
        list3.add(getResources().getString(R.string.h70, getResources().getString(R.string.app_name)));

        helpList.add(new RechargeHelp(getResources().getString(R.string.insurance), list3));

        // The last entry has a title and an empty list, so it carries no child lines.
        helpList.add(new RechargeHelp(getResources().getString(R.string.help_str), new ArrayList<>()));

        ExpandableHelpAdapter adapter = new ExpandableHelpAdapter(HelpBillPayment.this, helpList);
        lvBillPayment.setAdapter(adapter);
    }

    /**
     * The Up arrow runs onBackPressed and then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
