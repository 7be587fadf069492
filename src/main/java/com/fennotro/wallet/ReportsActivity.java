/*
 * Shows the reports screen by loading its layout, setting the action bar title and up arrow, and
 * placing a new ReportsFragment in the fragment frame. Up navigation is sent through the normal
 * back-press handling.
 */
package com.fennotro.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.fennotro.ui.ReportsFragment;

import in.srplus.R;

public class ReportsActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        getSupportActionBar().setTitle(R.string.reports);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This runs on every onCreate, so after the activity is recreated the restored fragment is
        // swapped for a new instance.
        fragmentTransaction.replace(R.id.fragment_frame, new ReportsFragment(), null);
        fragmentTransaction.commit();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button, so this screen simply closes.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
