/*
 * Hosts the e-commerce screen by placing an EcommerceFragmentNew in the fragment frame, and owns a
 * navigation drawer. Back and Up both close the drawer when it is open and otherwise finish the
 * activity.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.fennotro.ui.EcommerceFragmentNew;

import in.srplus.R;

public class EcommerceActivity extends AppCompatActivity {

    /**
     * Static so that other classes can reach the drawer views. Both are set in onCreate and hold
     * this activity's views until a later onCreate replaces them.
     */
    public static NavigationView navigationView;
    @SuppressLint("StaticFieldLeak")
    public static DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecommerce);

        getSupportActionBar().setTitle(R.string.ecommerce);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        navigationView = findViewById(R.id.nav_drawer_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        EcommerceFragmentNew ecommerceFragmentNew = new EcommerceFragmentNew();

        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_frame, ecommerceFragmentNew, "EcommerceFragmentNew");
        // Back never pops this entry, because onBackPressed finishes the activity instead of
        // calling the default handling.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Back and Up both finish directly when the drawer is closed, without the default
        // back handling.
        if (drawerLayout.isOpen()) {
            drawerLayout.close();
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the same choice as onBackPressed, written out again here rather than delegated to
        // it.
        if (drawerLayout.isOpen()) {
            drawerLayout.close();
        } else {
            finish();
        }
        return super.onSupportNavigateUp();
    }
}
