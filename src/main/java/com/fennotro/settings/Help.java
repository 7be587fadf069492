/*
 * Help menu listing two topics, recharge and bill payment, in a plain ArrayAdapter. Tapping a row
 * opens the matching list-based help screen. Row position maps to a target screen through the
 * switch in the click listener.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

import java.util.ArrayList;

public class Help extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lvHelp = (ListView) findViewById(R.id.lvHelp);

        // Row order here sets the positions the click switch depends on: 0 is recharge and 1 is
        // bill payment. Reordering these lines without changing the cases would open the wrong
        // screen.
        ArrayList<String> listData = new ArrayList<>();
        listData.add(getResources().getString(R.string.recharge));
        listData.add(getResources().getString(R.string.bill_payment));

        // list_item_help_main is inflated for each row, and each string goes into its R.id.txt
        // TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Help.this,
                R.layout.list_item_help_main, R.id.txt, listData);
        lvHelp.setAdapter(adapter);

        lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent;
                // Only positions 0 and 1 are handled, and any other position does nothing. A new
                // row needs a matching case.
                switch (position) {
                    case 0:
                        intent = new Intent(Help.this, HelpRecharge.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(Help.this, HelpBillPayment.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Up is handled like back, with the superclass result returned afterward.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
