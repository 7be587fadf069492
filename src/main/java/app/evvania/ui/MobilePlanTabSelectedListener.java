/*
 * Tab listener that moves the plan pager to the page whose index matches the selected tab.
 */
package app.evvania.ui;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.srplus.R;

/**
 * Keeps the mobile plan pager of AdisMobilePlansActivity in step with the tabs by showing the page
 * at the tab's position.
 */
public final class MobilePlanTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final Activity activity;

    public MobilePlanTabSelectedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The pager is looked up on every selection rather than kept. It must therefore exist in
        // the activity's current layout with id viewPager. Tab position 2 shows page 2.
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Only selection matters; unselect and reselect need no action.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
