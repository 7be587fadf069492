/*
 * Keeps the view pager of MobilePlansActivity in step with its tabs. Selecting a tab moves the
 * pager to the page at that tab's position, so tab 2 shows page 2.
 */
package app.recharge.dialogs;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

public final class MobilePlanTabListener implements TabLayout.OnTabSelectedListener {
    public final MobilePlansActivity activity;
    public MobilePlanTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Reselecting a tab, or leaving one, needs no pager change, so these callbacks are empty.
     */
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
