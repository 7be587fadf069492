/*
 * Loads DTH plans for an operator and zone from the server and shows them as tabs grouped by
 * package type. onCreate sends the encrypted operator ID and zone through ApiRequestTask, passing
 * this activity as the LoginResultCallback, and the response text arrives in navigateAfterLogin.
 * That method parses each plan into a DTHPlanDetails and collects them into one DTHPlan per
 * package type. It then installs PlansPagerAdapter, so each page gets its group's details list.
 * Tabs and groups share the same index order, which getItem relies on.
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
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.evvania.ui.DthPlansFragment;
import app.evvania.ui.PlanTabSelectListener;

public class AdisDTHPlansActivity extends AppCompatActivity implements LoginResultCallback {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // On an error result nothing is parsed and no tabs are added.
        if (!isError) {
            ArrayList<DTHPlan> plans = new ArrayList<>();
            try {
                JSONObject job = new JSONObject(result);
                // Any status other than "1" leaves plans empty, so no tabs appear.
                if (job.getString("status").equals("1")) {
                    JSONArray jArray = job.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject plan = jArray.getJSONObject(i);
                        String detail = plan.getString("packagename");
                        String amount = plan.getString("amount");
                        String amount3 = plan.getString("amount_3");
                        String amount6 = plan.getString("amount_6");
                        String amount12 = plan.getString("amount_12");
                        String description = plan.getString("description");
                        String packageType = plan.getString("package_type");
                        String packageLanguage = plan.getString("package_language");
                        String packageID = plan.getString("packageid");

                        // package_type is not stored in the details; it only decides which group
                        // the entry joins.
                        DTHPlanDetails dthPlanDetails = new DTHPlanDetails(detail, amount, amount3, amount6, amount12, description, packageLanguage, packageID);

                        // Find an existing group for this package type
                        int x = -1;
                        // Linear search by exact, case-sensitive match on package type; x stays -1
                        // when no group matches yet.
                        for (int j = 0; j < plans.size(); j++) {
                            DTHPlan plan2 = plans.get(j);
                            if (plan2.getPackage_type().equals(packageType)) {
                                x = j;
                                break;
                            }
                        }

                        if (x > -1) {
                            DTHPlan plan2 = plans.get(x);
                            ArrayList<DTHPlanDetails> detailsList = plan2.getDetailsList();
                            detailsList.add(dthPlanDetails);
                            plan2.setDetailsList(detailsList);
                            plans.set(x, plan2);
                        } else {
                            ArrayList<DTHPlanDetails> detailsList = new ArrayList<>();
                            detailsList.add(dthPlanDetails);
                            DTHPlan dthPlan = new DTHPlan(packageType, detailsList);

                            // COMBO packages are listed first
                            if (packageType.equalsIgnoreCase("COMBO")) {
                                // Grouping uses equals but this check ignores case, so "combo" and
                                // "COMBO" form two groups and each new one goes to index 0. For
                                // types SD, COMBO, SD in that order the list goes [SD], then
                                // [COMBO, SD], then the second SD joins the group at index 1.
                                plans.add(0, dthPlan);
                            } else {
                                plans.add(dthPlan);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure, such as a missing key, stops parsing; groups built before it
                // are kept and still shown as tabs.
                e.printStackTrace();
            }

            for (int i = 0; i < plans.size(); i++) {
                DTHPlan p = plans.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(p.getPackage_type()));

                // Rebuilt on each pass with the tab count so far; the final adapter's count equals
                // plans.size().
                PlansPagerAdapter pagerAdapter = new PlansPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans);
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new PlanTabSelectListener(this));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthplans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent i = getIntent();
        // Without both extras no request is sent and the tabs stay empty.
        if (i.hasExtra("OperatorID") && i.hasExtra("zone")) {
            String operatorID = i.getStringExtra("OperatorID");
            String zone = i.getStringExtra("zone");

            HashMap<String, String> request = new HashMap<>();
            // Values go through AppUtils.encryptAes before sending, not as plain text.
            request.put("operator_id", AppUtils.encryptAes(operatorID));
            request.put("zone", AppUtils.encryptAes(zone));
            new ApiRequestTask(this, this, ApiUrls.dthPlansUrl, request, this, true).sendRequest();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class PlansPagerAdapter extends FragmentPagerAdapter {
        public final int tabCount;
        public final ArrayList<DTHPlan> plans;

        public PlansPagerAdapter(FragmentManager fm, int no_of_tabs, ArrayList e) {
            super(fm);
            tabCount = no_of_tabs;
            plans = e;
        }

        @Override
        public final int getCount() {
            return tabCount;
        }

        @Override
        public final Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // The index matches the tab order set up in navigateAfterLogin, so tab n shows the
            // details of group n.
            bundle.putSerializable("plansList", plans.get(position).getDetailsList());

            Fragment frag = new DthPlansFragment();
            frag.setArguments(bundle);
            return frag;
        }
    }
}
