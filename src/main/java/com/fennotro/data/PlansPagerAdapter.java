/*
 * Pager adapter that builds one plans fragment per tab from a list of MobilePlan entries, passing
 * each fragment its list and whether the service is dynamic. The tab count is fixed at
 * construction rather than taken from the list, so it must not exceed plans.size().
 */
package com.fennotro.data;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.recharge.dialogs.MobilePlansFragment;
import app.recharge.dialogs.MobilePlansFragment2;

import java.util.ArrayList;

public final class PlansPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public final int count;
    public final ArrayList<MobilePlan> plans;

    public final Boolean isDynamicService;

    /**
     * Sets isDynamicService to false. The raw list is stored as MobilePlan entries, so its
     * elements must be MobilePlan or getItem throws when it reads them.
     */
    public PlansPagerAdapter(FragmentManager fm, int count, ArrayList plans) {
        super(fm);
        this.count = count;
        this.plans = plans;
        this.isDynamicService = false;
    }

    public PlansPagerAdapter(FragmentManager fm, int count, ArrayList plans, Boolean isDynamicService) {
        super(fm);
        this.count = count;
        this.plans = plans;
        this.isDynamicService = isDynamicService;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mobilePlansFragment;
        Bundle bundle;

        // Plans flagged by getJio get MobilePlansFragment2 with the heading list. All others get
        // MobilePlansFragment with the details list, both under the key plansList.
        if(plans.get(position).getJio()) {
            bundle = new Bundle();
            bundle.putSerializable("plansList", plans.get(position).getHeadingList());
            bundle.putBoolean("IsDynamicService", isDynamicService);
            mobilePlansFragment = new MobilePlansFragment2();
            mobilePlansFragment.setArguments(bundle);
        } else {
            bundle = new Bundle();
            bundle.putSerializable("plansList", plans.get(position).getDetailsList());
            bundle.putBoolean("IsDynamicService", isDynamicService);
            mobilePlansFragment = new MobilePlansFragment();
            mobilePlansFragment.setArguments(bundle);
        }

        return mobilePlansFragment;
    }
}
