/*
 * Keeps the DTH channels screen's pager in step with its tabs: selecting a tab moves the
 * activity's view pager to the page at the same index.
 */
package app.evvania.ui;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.evvania.AdisDTHChannelsActivity;

public final class ChannelTabSelectListener implements TabLayout.OnTabSelectedListener {
    public final AdisDTHChannelsActivity activity;

    public ChannelTabSelectListener(AdisDTHChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab order must match page order. Unselect and reselect need no action, so those two
        // callbacks are left empty.
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
