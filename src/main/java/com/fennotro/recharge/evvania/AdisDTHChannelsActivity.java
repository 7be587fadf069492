/*
 * Shows a package's DTH channels as tabs, one per channel category, with a swipeable page per tab.
 * onCreate reads the package name and channel list from the launching Intent, adds a tab per
 * DTHChannel and installs ChannelsPagerAdapter. The adapter hands each page its channel's details
 * list through fragment arguments. Page swipes move the selected tab through
 * TabLayoutOnPageChangeListener, while tab taps go to ChannelTabSelectListener.
 */
package com.fennotro.recharge.evvania;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.srplus.R;

import java.util.ArrayList;

import app.evvania.ui.ChannelTabSelectListener;
import app.evvania.ui.DthChannelFragment;

public class AdisDTHChannelsActivity extends AppCompatActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthchannels);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent i = getIntent();
        // Both extras must be present; otherwise the screen keeps no tabs and its default title.
        if (i.hasExtra("PackageName") && i.hasExtra("channelList")) {
            String title = i.getStringExtra("PackageName");
            ArrayList<DTHChannel> channels = (ArrayList<DTHChannel>) i.getSerializableExtra("channelList");

            getSupportActionBar().setTitle(title);

            for (int j = 0; j < channels.size(); j++) {
                DTHChannel c = channels.get(j);
                tabLayout.addTab(tabLayout.newTab().setText(c.getCategory()));

                // The adapter is rebuilt on every pass with the tab count so far, so the one left
                // after the last pass counts channels.size() tabs; for 3 channels the passes set
                // counts 1, 2 and 3.
                AdisDTHChannelsActivity.ChannelsPagerAdapter pagerAdapter = new AdisDTHChannelsActivity.ChannelsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), channels);
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new ChannelTabSelectListener(this));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow acts as the back button, returning to the previous screen rather than to a
        // declared parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class ChannelsPagerAdapter extends FragmentPagerAdapter {
        public final int tabCount;
        public final ArrayList<DTHChannel> channels;

        public ChannelsPagerAdapter(FragmentManager fm, int tabCount, ArrayList e) {
            super(fm);
            this.tabCount = tabCount;
            channels = e;
        }

        @Override
        public final int getCount() {
            return tabCount;
        }

        @Override
        public final Fragment getItem(int position) {
            // Position matches the list index because tabs were added in list order, so page 2
            // shows the details of channels.get(2).
            Bundle bundle = new Bundle();
            bundle.putSerializable("channelDetailsList", channels.get(position).getDetailsList());

            Fragment frag = new DthChannelFragment();
            frag.setArguments(bundle);
            return frag;
        }
    }

}
