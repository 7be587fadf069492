/*
 * Shows the user's QR codes as tabs over a swipeable pager, one tab for each recognised code in
 * the "QRList" extra. Each integer code picks a fragment type, and the tab strip and the pager are
 * kept in step in both directions. Nothing is set up unless both the "QRList" and the "vpa" extras
 * are present.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.payment.QrCodeFragment;
import app.payment.QrImageFragment;

import in.srplus.R;

import java.util.ArrayList;

public class AllQR extends AppCompatActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_qr);

        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        Intent intent = getIntent();
        // Without either extra the pager gets no adapter and the screen shows no tabs.
        if (intent.hasExtra("QRList") && intent.hasExtra("vpa")) {
            ArrayList<Integer> QRList = (ArrayList<Integer>) intent.getSerializableExtra("QRList");
            String vpa = intent.getStringExtra("vpa");

            ArrayList<Fragment> fragments = new ArrayList<>();

            // Tab labels use the list position, so unrecognised codes leave gaps: [1, 5, 2] gives
            // "QR Code 1" and "QR Code 3". Each handled case adds one tab and one fragment, so the
            // two counts stay equal.
            for (int i = 0; i < QRList.size(); i++) {
                switch (QRList.get(i)) {
                    case 1:
                        tabLayout.addTab(tabLayout.newTab().setText("QR Code " + (i + 1)));
                        QrCodeFragment qrCodeFragment1 = new QrCodeFragment();
                        fragments.add(qrCodeFragment1);
                        break;
                    case 3:
                        tabLayout.addTab(tabLayout.newTab().setText("QR Code " + (i + 1)));
                        // Only code 3 passes the vpa string to its fragment, as an argument.
                        Bundle arguments = new Bundle();
                        arguments.putString("vpa", vpa);
                        app.qr.QrCodeFragment qrCodeFragment2 = new app.qr.QrCodeFragment();
                        qrCodeFragment2.setArguments(arguments);
                        fragments.add(qrCodeFragment2);
                        break;
                    case 2:
                        tabLayout.addTab(tabLayout.newTab().setText("QR Code " + (i + 1)));
                        QrImageFragment qrImageFragment = new QrImageFragment();
                        fragments.add(qrImageFragment);
                        break;
                }
            }

            QrPagerAdapter qrPagerAdapter = new QrPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), fragments);
            viewPager.setAdapter(qrPagerAdapter);
            // Swiping updates the selected tab, and the listener below moves the pager when a tab
            // is tapped.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * Serves the prebuilt fragments by position; getCount returns the tab count, which equals the
     * fragment list size as built in onCreate.
     */
    public final class QrPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList<Fragment> fragments;

        public final int tabCount;

        public QrPagerAdapter(FragmentManager fm, int tabCount, ArrayList<Fragment> fragments) {
            super(fm);
            this.tabCount = tabCount;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
